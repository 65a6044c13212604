/*
 * Carries out the player's answer to a driver rescue offer on a worker thread. Choice 0 takes the
 * recommended driver. It records the current one as failed with the offer's detail, clears the
 * driver choice, streak and picked driver, and posts a MainActivityRunnable to the UI thread. Any
 * other choice keeps the current driver by storing the offer's keep key, which makes buildOffer
 * return null for that same key, and then resets the streak. Both choices write a "driver: " line
 * to the debug log and, when it is loaded, to the native log.
 */
package R;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;

public final class DriverRescueAction
implements kotlin.jvm.functions.Function0 {
    public final int choice;
    public final MainActivity activity;
    public final DriverOffer offer;

    public DriverRescueAction(MainActivity activity, DriverOffer offer, int choice) {
        this.choice = choice;
        this.activity = activity;
        this.offer = offer;
    }

    @Override
    public final Object invoke() {
        DriverOffer offer = this.offer;
        MainActivity mainActivity = this.activity;
        switch (this.choice) {
            case 0: {
                GamePrefs prefs = mainActivity.prefs;
                String detail = offer.detail;
                String note = "fail: " + detail;
                String id = offer.id;
                prefs.recordVerdict(id, note);
                prefs.setDriverChoiceMade(false);
                prefs.setDriverStreak("");
                prefs.setDriverPicked("");
                prefs.flushPrefs();
                String text = "the player takes the recommended " + offer.groupName + " over " + id + ", which " + detail;
                core.DebugLog.log(mainActivity, "driver: ".concat(text));
                NativeBridge bridge = NativeBridge.INSTANCE;
                // Native logging is best effort: any Throwable is swallowed, so the preference
                // changes above stand even if it fails.
                if (bridge.isLoaded()) {
                    try {
                        bridge.nativeLog(false, "driver: ".concat(text));
                    }
                    catch (Throwable ignored) {}
                }
                mainActivity.runOnUiThread(new MainActivityRunnable(mainActivity, 2));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                GamePrefs prefs = mainActivity.prefs;
                String keepKey = offer.keepKey;
                // commit writes the key synchronously; buildOffer compares against this key on
                // later checks.
                prefs.getPrefs().edit().putString("driverRescueKept", keepKey).commit();
                prefs.setDriverStreak("");
                prefs.flushPrefs();
                String text = "the player keeps " + offer.id + " (" + offer.detail + "); not asked again for this version";
                core.DebugLog.log(mainActivity, "driver: ".concat(text));
                NativeBridge bridge = NativeBridge.INSTANCE;
                if (bridge.isLoaded()) {
                    try {
                        bridge.nativeLog(false, "driver: ".concat(text));
                    }
                    catch (Throwable ignored) {}
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
