/*
 * Wraps one recommended driver; a null group stands for the system driver.
 */
package R;

/** A driver the list recommends for the device: a group, or null for the system driver. */
public final class Candidate {
    public final DriverGroup group;

    public Candidate(DriverGroup group) {
        this.group = group;
    }

    public final String groupId() {
        // A null group maps to the fixed id "system", the same id that candidates looks for in its
        // excluded set.
        return group != null ? group.id : "system";
    }
}
