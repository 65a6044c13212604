package R;

/**
 * Data of the installer that its callers read before calling GameInstaller, only so that this
 * class is initialised first. It is empty.
 */
public final class InstallerData {
    public static final byte[] bytes = new byte[0];

    private InstallerData() {
    }
}
