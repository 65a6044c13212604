package R;

/** What a chosen install source holds (GameInstaller.classify). */
public enum InstallKind {
    /** A disc image, or a folder with the game's files. */
    IMAGE,
    /**
     * Install content: a content package, or a folder laid out as
     * content/0000000000000000/41560914/00000002.
     */
    INSTALL
}
