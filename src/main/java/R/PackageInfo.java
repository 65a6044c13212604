/*
 * Holds, as immutable public fields, everything a package's header yields, from its usability and
 * display name to its keep priority, block count, implied length and title id. The full
 * constructor stores its arguments as given, except that a null name becomes "". The short
 * constructor routes through it with zeros for a package that is only described.
 */
package R;

/**
 * What a package's header says (PackageLister.parseHeader): whether it can be used (status null),
 * its display name, and the figures its copy is checked against.
 */
public final class PackageInfo {
    /** Null for a usable package, else why it cannot be used. */
    public final PackageStatus status;
    /** The display name in the header; "" when there is none. */
    public final String name;
    /** A title update (the header's alternative kind), which NamedFlag carries as enabled. */
    public final boolean enabled;
    /** A title update adds no content ids, so it takes no part in the id check. */
    public final boolean ignored;
    /** The header's field at 856: of two packages with the same id, the higher one is kept. */
    public final int priority;
    /** Data blocks, each hashed in the package's hash tables. */
    public final int blockCount;
    /** The file's length that the header implies. */
    public final long expectedBytes;
    /** The title id in the header. */
    public final int foundGameId;

    public PackageInfo(PackageStatus status, String name, boolean enabled, int priority, int blockCount,
                       long expectedBytes, int foundGameId) {
        this.status = status;
        this.name = name == null ? "" : name;
        this.enabled = enabled;
        // A title update is both carried as enabled and left out of the id check, so the two flags
        // are always equal.
        this.ignored = enabled;
        this.priority = priority;
        this.blockCount = blockCount;
        this.expectedBytes = expectedBytes;
        this.foundGameId = foundGameId;
    }

    /**
     * A package that is only described: defaults is a mask of the arguments of the full form that
     * take their default, name (bit 1) as "" and foundGameId (bit 6) as 0; the figures in between
     * are always 0.
     */
    public PackageInfo(PackageStatus status, String name, int foundGameId, int defaults) {
        // Example: defaults 66 (2 | 64) stores name "" and foundGameId 0, while defaults 0 keeps
        // both. Either way enabled, and so ignored, is false.
        this(status, (defaults & 2) != 0 ? "" : name, false, 0, 0, 0L, (defaults & 64) != 0 ? 0 : foundGameId);
    }
}
