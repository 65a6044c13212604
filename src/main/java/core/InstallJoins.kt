package core

/*
 * Names the setup and install code uses for classes that exist under another name.
 */

/** The setup step (GameStatus.getStatus). */
typealias DiscStage = SetupStage

/** Where the setup step is worked out: GameStatus.getStatus. */
typealias StageStore = R.GameStatus
