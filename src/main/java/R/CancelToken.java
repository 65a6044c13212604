/*
 * Lets a long copy be stopped between chunks by a check the caller supplies.
 */
package R;

/** Asked before each chunk of a copy whether to stop. */
public interface CancelToken {
    boolean isCancelled();
}
