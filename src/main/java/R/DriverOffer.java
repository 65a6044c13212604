/*
 * Plain holder of one offer's texts and keys; the constructor only copies its arguments.
 */
package R;

/**
 * What the home screen offers after runs failed with a driver: keep it (keepKey stops the asking
 * for this driver version) or switch to groupName (null when nothing is recommended).
 */
public final class DriverOffer {
    public final String id;
    public final String name;
    public final String message;
    public final String detail;
    public final String groupName;
    public final String keepKey;

    public DriverOffer(String id, String currentName, String message, String detail, String groupName, String keepKey) {
        this.id = id;
        // currentName is stored as name: the name of the driver the failed runs used.
        this.name = currentName;
        this.message = message;
        this.detail = detail;
        this.groupName = groupName;
        this.keepKey = keepKey;
    }
}
