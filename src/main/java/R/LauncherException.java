/*
 * Checked exception carrying only a message, for launcher errors that callers must handle.
 */
package R;

public final class LauncherException extends Exception {
    public LauncherException(String message) {
        super(message);
    }
}
