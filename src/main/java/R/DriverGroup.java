/*
 * Immutable record of one driver-list entry; the constructor copies its arguments and derives
 * label.
 */
package R;

import java.util.List;

/** A driver of the driver list, with the devices it is for and what is reported about it. */
public final class DriverGroup {
    public final String id;
    public final String name;
    public final String version;
    public final String vendor;
    public final String description;
    public final String notes;
    public final long sizeBytes;
    public final int minApi;
    /** The devices it is for (RuleMatch); empty for every device. */
    public final List matchers;
    /** What players reported (GpuReport). */
    public final List reports;
    /** Name and version, as shown. */
    public final String label;

    public DriverGroup(String id, String name, String version, String vendor, String description, String notes,
            long sizeBytes, int minApi, List matchers, List reports) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.vendor = vendor;
        this.description = description;
        this.notes = notes;
        this.sizeBytes = sizeBytes;
        this.minApi = minApi;
        this.matchers = matchers;
        this.reports = reports;
        // version must not be null. Example: name "A" and version "2" give "A 2"; an empty version
        // gives "A".
        this.label = version.isEmpty() ? name : name + " " + version;
    }
}
