package R;

import java.io.File;

/** The installed driver in use: its package, and the SHA-256 of its library. */
public final class InstalledDriver {
    public final String name;
    public final String version;
    public final String checksum;
    public final File directory;
    public final String library;

    public InstalledDriver(String name, String version, String checksum, File directory, String library) {
        this.name = name;
        this.version = version;
        this.checksum = checksum;
        this.directory = directory;
        this.library = library;
    }
}
