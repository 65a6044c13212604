/*
 * Turns a checked radio-button id back into its network mode name by searching the id map, then
 * saves that name under the networkMode key through the settings activity's GamePrefs.
 */
package R;

import android.widget.RadioGroup;

import com.mw2.recomp.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;

/** Stores the network mode whose radio button id was checked. */
public final class NetworkModeListener implements RadioGroup.OnCheckedChangeListener {
    public final Object modeIds;
    public final SettingsActivity activity;

    public NetworkModeListener(Map map, SettingsActivity settingsActivity) {
        this.modeIds = map;
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        Map.Entry entry;
        int i2 = SettingsActivity.DEFAULT_INDEX;
        // Linear scan of the map; if two modes share an id, the first one in the map's iteration
        // order wins.
        Iterator it = ((Map) this.modeIds).entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry next = (Map.Entry) it.next();
                if (((Number) next.getValue()).intValue() != i) {
                    continue;
                } else {
                    entry = next;
                    break;
                }
            } else {
                entry = null;
                break;
            }
        }
        // An id with no mode, such as -1 when the group is cleared, writes nothing.
        if (entry != null) {
            GamePrefs appPrefs = this.activity.prefs;
            // prefs must be set before the first check change; otherwise a Kotlin
            // UninitializedPropertyAccessException is thrown.
            if (appPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            String str = (String) entry.getKey();
            Intrinsics.checkNotNullParameter(str, "value");
            appPrefs.getPrefs().edit().putString("networkMode", str).apply();
        }
    }
}
