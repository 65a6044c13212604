/*
 * Holds the two identifiers that the driver catalogue's rules match a device against.
 */
package R;

/** The device as the driver list knows it: its chip (e.g. "sm8250") and the chip's code name. */
public final class DeviceKey {
    public final String soc;
    public final String codename;

    public DeviceKey(String soc, String codename) {
        this.soc = soc;
        this.codename = codename;
    }
}
