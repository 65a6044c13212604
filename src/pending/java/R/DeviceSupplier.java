/*
 * a() computes one of two device-derived values from prefs.context, chosen by type. Type 0 returns
 * the highest entry of GamePrefs.fpsChoices that the default display's fastest mode can show, with
 * 60 as the fallback. Other types build a short device label from the model name and a four-digit
 * hexadecimal suffix derived from the Android ID.
 */
package R;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class DeviceSupplier implements d0.a_2 {
    public final int type;
    public final GamePrefs prefs;

    public DeviceSupplier(GamePrefs prefs, int type) {
        this.type = type;
        this.prefs = prefs;
    }

    @Override // d0.a_2
    public final Object a() {
        Float maxRate;
        switch (this.type) {
            case 0:
                DisplayManager displayManager = (DisplayManager) this.prefs.context.getSystemService(DisplayManager.class);
                // 60 is the rate used when there is no DisplayManager, no display 0, or a null or
                // empty mode array. Display 0 is Display.DEFAULT_DISPLAY.
                float displayRate = 60.0f;
                Display display = displayManager != null ? displayManager.getDisplay(0) : null;
                if (display != null) {
                    Display.Mode[] supportedModes = display.getSupportedModes();
                    if (supportedModes != null) {
                        if (supportedModes.length == 0) {
                            maxRate = null;
                        } else {
                            // Takes the highest refresh rate over all supported modes, so modes at
                            // 60, 90 and 120 Hz give 120.
                            float refreshRate = supportedModes[0].getRefreshRate();
                            int lastIndex = supportedModes.length - 1;
                            if (1 <= lastIndex) {
                                int i = 1;
                                while (true) {
                                    refreshRate = Math.max(refreshRate, supportedModes[i].getRefreshRate());
                                    if (i == lastIndex) {
                                        break;
                                    }
                                    i++;
                                }
                            }
                            maxRate = Float.valueOf(refreshRate);
                        }
                        displayRate = maxRate != null ? maxRate.floatValue() : 60.0f;
                    }
                }
                float rateLimit = displayRate;
                // Highest frame rate choice the display can show, with a little tolerance.
                ArrayList supportedChoices = new ArrayList();
                for (Object choice : GamePrefs.fpsChoices) {
                    // A 3 percent tolerance applies. At 59.94 Hz the limit is about 61.7, so a
                    // choice of 60 still qualifies.
                    if (((Number) choice).intValue() <= 1.03f * rateLimit) {
                        supportedChoices.add(choice);
                    }
                }
                Iterator it = supportedChoices.iterator();
                // Takes the maximum of the kept choices. If none were kept, best stays null and 60
                // is returned.
                Comparable best = null;
                if (it.hasNext()) {
                    best = (Comparable) it.next();
                    while (it.hasNext()) {
                        Comparable candidate = (Comparable) it.next();
                        if (best.compareTo(candidate) < 0) {
                            best = candidate;
                        }
                    }
                }
                Integer num = (Integer) best;
                if (num == null) {
                    return 60;
                }
                return Integer.valueOf(num.intValue());
            default:
                String androidId = Settings.Secure.getString(this.prefs.context.getContentResolver(), "android_id");
                if (androidId == null) {
                    androidId = "";
                }
                // The hashCode of the Android ID plus "/1" is masked to 16 bits and formatted as
                // four uppercase hex digits, 0000 to FFFF. For the same Android ID the suffix is
                // always the same.
                String suffix = String.format("%04X", Arrays.copyOf(new Object[]{Integer.valueOf((androidId + "/1").hashCode() & 65535)}, 1));
                // The suffix always has four characters, so maxModelLength is always 10.
                int maxModelLength = 14 - suffix.length();
                String model = Build.MODEL;
                String name;
                // Drop trailing words of the model name until it fits beside the suffix.
                for (name = m0.i_2.l0(model != null ? model : "").toString(); name.length() > maxModelLength
                        && m0.i_2.P(name, ' ', 0, false, 2) >= 0; name = m0.i_2.l0(m0.i_2.e0(name, ' ', name)).toString()) {
                }
                return m0.i_2.l0(m0.i_2.l0(m0.i_2.j0(name, maxModelLength)).toString() + " " + suffix).toString();
        }
    }
}
