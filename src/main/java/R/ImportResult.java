package R;

/** The outcome of applying a driver on the driver screen: success, or message saying why not. */
public final class ImportResult {
    public final boolean success;
    public final String message;

    public ImportResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
