package R

/**
 * The build stopped before it was done, because it was cancelled: paused by the player, or halted
 * by the app, in which case GameBuilder.waitReason says why.
 */
class BuildStoppedException : Exception("the build was stopped")
