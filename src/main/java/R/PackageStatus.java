package R;

/** Why a package file cannot be used (PackageInfo.status; null means it can). */
public enum PackageStatus {
    /** Its header or a data block does not match its hash. */
    DAMAGED,
    /** It is shorter than its header says. */
    INCOMPLETE,
    /** It belongs to another game (PackageInfo.foundGameId). */
    OTHER_GAME,
    /** It is neither add-on content nor, where allowed, a title update. */
    OTHER_KIND,
    /** It is no LIVE or PIRS package at all. */
    NOT_A_PACKAGE
}
