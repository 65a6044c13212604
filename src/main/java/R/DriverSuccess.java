/*
 * Successful result of a package import, carrying the installed package.
 */
package R;

/** The package was imported and is installed under files/drivers. */
public final class DriverSuccess extends DriverResult {
    public final DriverPackage driverPackage;

    public DriverSuccess(DriverPackage driverPackage) {
        this.driverPackage = driverPackage;
    }
}
