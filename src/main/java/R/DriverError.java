/*
 * Failed result of a package import, carrying the reason to show.
 */
package R;

/** The package was refused; message says why. */
public final class DriverError extends DriverResult {
    public final String message;

    public DriverError(String message) {
        this.message = message;
    }
}
