package app.core;

import R.DriverPackage;

/** An installed driver package the game can be switched to. */
public final class DriverOption {
    /** The id runs and verdicts are recorded under: the package's folder name. */
    public final String id;
    public final String label;
    public final String directory;
    public final String library;

    public DriverOption(DriverPackage driver) {
        this.id = driver.directory.getName();
        this.label = driver.label;
        this.directory = driver.directory.getAbsolutePath();
        this.library = driver.libraryName;
    }
}
