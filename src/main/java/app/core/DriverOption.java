/*
 * Copies from one DriverScanner entry what the picker compares and shows: the folder name as id,
 * the display name, the folder's absolute path and the library name.
 */
package app.core;

import common.DriverScanner;

/** An installed driver package the game can be switched to. */
public final class DriverOption {
    /** The id runs and verdicts are recorded under: the package's folder name. */
    public final String id;
    public final String label;
    public final String directory;
    public final String library;

    public DriverOption(DriverScanner.Entry driver) {
        this.id = driver.getFile().getName();
        this.label = driver.getDisplayName();
        this.directory = driver.getFile().getAbsolutePath();
        this.library = driver.getLibraryName();
    }
}
