/*
 * Computes one of three device values each time invoke runs, chosen by kind. Kind 0 gives the
 * largest FPS preset the default display can reach. Kind 1 gives a sorted, duplicate-free list of
 * frame-rate choices capped at host.getDefaultFps. Any other kind builds a short device label from
 * the model name and the android id. The display values are read through host.appContext and
 * display 0.
 */
package R;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class DisplayInfo implements Function0 {

    public final int kind;
    public final GamePrefs host;

    public DisplayInfo(GamePrefs host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: {
                // Highest refresh rate of the default display, 60 when it cannot be read.
                DisplayManager displayManager = host.appContext.getSystemService(DisplayManager.class);
                // A missing DisplayManager, display or mode list leaves maxRate at 60.
                Display display = displayManager != null ? displayManager.getDisplay(0) : null;
                float maxRate = 60.0F;
                if (display != null) {
                    Display.Mode[] modes = display.getSupportedModes();
                    if (modes != null && modes.length > 0) {
                        // The loop starts from the first mode and keeps the maximum, so modes of
                        // 60, 90 and 120 Hz give 120.
                        float rate = modes[0].getRefreshRate();
                        for (int i = 1; i < modes.length; i++) {
                            rate = Math.max(rate, modes[i].getRefreshRate());
                        }
                        maxRate = rate;
                    }
                }
                // Largest preset the display can reach, with a small tolerance.
                List<Object> reachable = new ArrayList<>();
                Iterator<?> presets = GamePrefs.fpsLimitOptions.iterator();
                while (presets.hasNext()) {
                    Object preset = presets.next();
                    // There is a 3% tolerance: with maxRate 59.94 the cap is about 61.74, so a
                    // preset of 60 still counts.
                    if (((Number) preset).intValue() <= 1.03F * maxRate) {
                        reachable.add(preset);
                    }
                }
                // This takes the largest reachable preset. An empty list leaves best null and the
                // result 60. The cast below requires the presets to be Integer values.
                Comparable best = null;
                for (Object candidate : reachable) {
                    Comparable value = (Comparable) candidate;
                    if (best == null || best.compareTo(value) < 0) {
                        best = value;
                    }
                }
                Integer fps = (Integer) best;
                return fps != null ? fps.intValue() : 60;
            }
            case 1: {
                DisplayManager displayManager = host.appContext.getSystemService(DisplayManager.class);
                List rates = null;
                Display display = displayManager != null ? displayManager.getDisplay(0) : null;
                if (display != null) {
                    Display.Mode[] modes = display.getSupportedModes();
                    if (modes != null) {
                        ArrayList rounded = new ArrayList<>(modes.length);
                        rates = rounded;
                        for (Display.Mode mode : modes) {
                            // Rates are rounded, so 59.94 Hz becomes 60.
                            rounded.add(Integer.valueOf(Math.round(mode.getRefreshRate())));
                        }
                    }
                }
                if (rates == null) {
                    rates = CollectionsKt.emptyList();
                }
                // Half of every supported rate is offered as well.
                ArrayList halves = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rates, 10));
                for (Object rate : rates) {
                    halves.add(Integer.valueOf(((Number) rate).intValue() / 2));
                }
                // getDefaultFps is appended itself, so it appears in the result whenever it is at
                // least 30.
                List all = CollectionsKt.plus(CollectionsKt.plus(rates, halves), host.getDefaultFps());
                ArrayList inRange = new ArrayList<>();
                for (Object o : all) {
                    int value = ((Number) o).intValue();
                    // Only values from 30 up to getDefaultFps, both inclusive, survive, so a 50 Hz
                    // display offers 50 but drops its half, 25.
                    if (30 <= value && value <= host.getDefaultFps()) {
                        inRange.add(o);
                    }
                }
                // For example, with modes of 60 and 120 and getDefaultFps 120, the candidates are
                // 60, 120, 30, 60 and 120, giving [30, 60, 120].
                return CollectionsKt.sortedWith(CollectionsKt.distinct(inRange), ComparisonsKt.naturalOrder());
            }
            default: {
                // Device label: model name cut to fit, followed by a 4-digit hex tag of the android id.
                String androidId = Settings.Secure.getString(host.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The lower 16 bits of the hash are formatted as exactly four uppercase hex
                // digits. A null id is treated as an empty string.
                String suffix = String.format("%04X",
                        (androidId == null ? "" : androidId).concat("/1").hashCode() & 0xffff);
                // room is 14 minus 4, which is 10, so the label is at most 10 characters, a space
                // and the 4-digit tag.
                int room = 14 - suffix.length();
                String model = Build.MODEL;
                String name = StringsKt.trim(model != null ? model : "").toString();
                // Leading words are dropped while the name is too long. For example, "Alpha Beta
                // Gamma" (16 characters) becomes "Beta Gamma" (10), which fits.
                while (name.length() > room && StringsKt.contains(name, ' ', false)) {
                    name = StringsKt.trim(StringsKt.substringAfter(name, ' ', name)).toString();
                }
                // take cuts a single long word to room characters. An empty model name leaves only
                // the tag after trimming.
                return StringsKt.trim(StringsKt.trim(StringsKt.take(name, room)).toString() + " " + suffix).toString();
            }
        }
    }
}
