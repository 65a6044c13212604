/*
 * Immutable value object for five integer graphics settings, with equality and hashing over all
 * five fields so equal settings act as one key in hash-based collections.
 */
package R;

public final class GraphicsSettings {
    public final int resolution;
    public final int fpsLimit;
    public final int sunShadows;
    public final int renderScale;
    public final int scene;

    public GraphicsSettings(int resolution, int fpsLimit, int sunShadows, int renderScale, int scene) {
        this.resolution = resolution;
        this.fpsLimit = fpsLimit;
        this.sunShadows = sunShadows;
        this.renderScale = renderScale;
        this.scene = scene;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GraphicsSettings)) {
            return false;
        }
        GraphicsSettings other = (GraphicsSettings) obj;
        if (resolution != other.resolution) {
            return false;
        }
        if (fpsLimit != other.fpsLimit) {
            return false;
        }
        if (sunShadows != other.sunShadows) {
            return false;
        }
        if (renderScale != other.renderScale) {
            return false;
        }
        return scene == other.scene;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier hash in field order, since Integer.hashCode(v) is v; with every
        // field 1 it gives 954305, and large values wrap on int overflow without error.
        int i = Integer.hashCode(resolution) * 31;
        int i2 = (Integer.hashCode(fpsLimit) + i) * 31;
        int i3 = (Integer.hashCode(sunShadows) + i2) * 31;
        int i4 = (Integer.hashCode(renderScale) + i3) * 31;
        return Integer.hashCode(scene) + i4;
    }

    @Override
    public final String toString() {
        // For 1920, 60, 1, 100, 0 this prints Values(resolution=1920, fpsLimit=60, sunShadows=1,
        // renderScale=100, scene=0); the label is Values, not the class name.
        return "Values(resolution=" + resolution + ", fpsLimit=" + fpsLimit + ", sunShadows=" + sunShadows
                + ", renderScale=" + renderScale + ", scene=" + scene + ")";
    }
}
