/*
 * Carries no data or behaviour; each constant only names a point in setup that GameStatus returns
 * and callers compare against.
 */
package core;

/**
 * The step the guided setup has reached, in order (GameStatus.getStatus): the disc image, the
 * second disc, the build of the game libraries, the add-ons, done. GameStatus.getStageIndex folds
 * them into the three stages the home screen counts.
 */
public enum SetupStage {
    DISC,
    SECOND_DISC,
    BUILD,
    DLC,
    DONE
}
