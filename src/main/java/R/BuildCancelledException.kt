package R

/** A build tool run was cut short because the build was cancelled (GameBuilder.cancelBuilds). */
class BuildCancelledException : Exception("the build was cancelled")
