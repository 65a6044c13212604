package R

/** A build step failed; the message is the one shown to the player. */
class BuildFailedException(message: String) : Exception(message)
