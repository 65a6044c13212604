package R;

/** Graphics presets by number: 0 automatic, 1 battery saver, 2 balanced, 3 best looking. */
public final class DriverCatalog {

    private DriverCatalog() {
    }

    /**
     * Preset 0 holds each setting at the value GamePrefs reads when none is stored (70 %
     * resolution, FPS and sun shadows automatic, 1x, the scene following the load), so a fresh
     * install reads as automatic. The code holds no values for presets 1 to 3: null, and
     * applyGraphicsPreset then stores the preset number alone.
     */
    public static GraphicsSettings presetSettings(int preset) {
        return preset == 0 ? new GraphicsSettings(70, 0, 0, 1, 0) : null;
    }

    /**
     * Whether the game folder still waits for the second disc's install content: only a game with
     * install content (GameVariant.contentLayout) does, until a second disc image is chosen and its
     * content lies in the folder.
     */
    public static boolean matchesDisc(String gameDirectory, String installDiscImage) {
        return core.GameVariant.contentLayout && (installDiscImage.isEmpty()
                || !new java.io.File(gameDirectory, "content/0000000000000000/41560914/00000002").isDirectory());
    }

    /** The id the app keeps the driver in use under: its folder's name, or "system" for none. */
    public static String driverId(GamePrefs prefs) {
        String directory = prefs.getDriverDirectory();
        return directory.length() == 0 ? "system" : new java.io.File(directory).getName();
    }

    /** The chip's name as the system gives it, lower case: its model from Android 12, else the board. */
    public static String socName(android.content.Context context) {
        String model = android.os.Build.VERSION.SDK_INT >= 31 ? android.os.Build.SOC_MODEL : "";
        if (model == null || model.length() == 0 || model.equalsIgnoreCase(android.os.Build.UNKNOWN)) {
            model = android.os.Build.BOARD;
        }
        return model == null ? "" : model.toLowerCase(java.util.Locale.ROOT);
    }

    /** The device and driver lines a report starts with. */
    public static java.util.List<String> reportLines(android.content.Context context) {
        GamePrefs prefs = new GamePrefs(context);
        String directory = prefs.getDriverDirectory();
        return java.util.Arrays.asList(
                "device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android "
                        + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")",
                "chip: " + socName(context),
                "driver: " + (directory.length() == 0 ? "the system's" : directory + "/" + prefs.getDriverLibrary())
                        + (prefs.isDriverChoiceMade() ? " (chosen)" : " (the app's choice)"));
    }
}
