/*
 * Immutable description of one installed package, as DriverInstaller.readDriverMeta returns it.
 * DriverCatalog uses directory and libraryName to point the prefs and the engine at the library.
 */
package R;

import java.io.File;

/** An installed driver package: its folder under files/drivers and what its meta.json says. */
public final class DriverPackage {
    public final File directory;
    public final String name;
    public final String description;
    public final String author;
    public final String driverVersion;
    /** The driver library's file name in directory. */
    public final String libraryName;
    public final String vendor;
    public final int minApi;
    /** The name shown for the package: its name and, when it has one, its version. */
    public final String label;

    public DriverPackage(File directory, String name, String description, String author, String driverVersion,
            String libraryName, String vendor, int minApi) {
        this.directory = directory;
        this.name = name;
        this.description = description;
        this.author = author;
        this.driverVersion = driverVersion;
        this.libraryName = libraryName;
        this.vendor = vendor;
        this.minApi = minApi;
        // driverVersion must not be null. An empty version shows the name alone, as
        // DriverGroup.label does.
        this.label = driverVersion.isEmpty() ? name : name + " " + driverVersion;
    }
}
