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
}
