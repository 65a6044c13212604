package R;

/**
 * Data of the installer that its callers read before calling GameInstaller, only so that this
 * class is initialised first. The code holds no contents for it.
 */
public final class InstallerData {
    public static final byte[] bytes = new byte[0];

    private InstallerData() {
    }
}
