/*
 * Stateless BuildState for a successful build, shared through one static instance.
 */
package R;

public final class Success extends BuildState {
    public static final Success instance = new Success();
}
