/*
 * Sends many settings-screen callbacks through one class. The constructor fixes a kind code, and
 * both the Function1 entry point and the activity-result entry point switch on it. As a Function1,
 * most kinds take a Boolean, Integer or Float from a control and store it under a fixed key in the
 * activity's GamePrefs, while kinds 7, 10 and 25 turn the argument into a display string instead.
 * As an ActivityResultCallback, kinds 20 and 21 handle a picked path or document, and every other
 * kind treats the result as a permission answer. The branches that write preferences need the
 * activity's prefs field to be set first.
 */
package R;

import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.SwitchCompat;

import app.launcher.AppUtils;
import app.launcher.TaskRunnable;
import com.mw2.recomp.SettingsActivity;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class SettingsCallback implements Function1, ActivityResultCallback {
    /**
     * Chooses the branch in both entry points, and the same number means different things in each:
     * 20 calls onPathPicked for a result but falls to the audio default in invoke.
     */
    public final int kind;
    public final SettingsActivity activity;

    public SettingsCallback(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object input) {
        switch (this.kind) {
            case 20:
                this.onPathPicked((ActivityResult) input);
                break;
            case 21:
                this.onDocumentPicked((ActivityResult) input);
                break;
            default:
                this.onPermissionResult((Boolean) input);
                break;
        }
    }

    @Override
    public Object invoke(Object param) {
        switch (this.kind) {
            case 0: {
                // Boolean toggle stored through AppUtils.setBooleanPref under the key shown. Each
                // later Boolean case has the same shape and differs only in its key.
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                // If the activity has not set prefs yet, the Kotlin helper throws
                // UninitializedPropertyAccessException naming prefs, so the throw null after it is
                // never reached.
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "lanAccept", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 1: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "multisampling", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 2: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "liveSignIn", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 3: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "voiceChat", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Only turning voice chat on checks the permission. checkSelfPermission returns 0
                // (PERMISSION_GRANTED) when access is already granted, so the request is launched
                // only when it is missing. Turning the switch off never revokes anything.
                if (value) {
                    SettingsActivity settings = this.activity;
                    if (settings.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                        // The permission name goes to the activity's cacheFilePicker launcher, and
                        // the answer arrives later through that launcher's callback. The
                        // preference has already been written as true before the user replies.
                        settings.cacheFilePicker.launch("android.permission.RECORD_AUDIO");
                    }
                }
                break;
            }

            case 4: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "voicePushToTalk", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 5: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "vibration", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 6: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "lookInvert", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 7: {
                // Formats a label instead of setting a value: the Float is the only format
                // argument of a string resource, and the formatted text is returned in place of
                // Unit. Nothing is written to prefs.
                Object[] args = new Object[1];
                Float value = (Float) param;
                args[0] = value;
                // The floatValue() call's result is discarded, but it still unboxes, so a null
                // param throws NullPointerException here before getString runs.
                value.floatValue();
                int i = SettingsActivity.DEFAULT_TAB;
                SettingsActivity settings = this.activity;
                String str = settings.getString(2131689703, args);
                Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                return str;
            }

            case 8: {
                // Float setter that passes the value through c0.a_2.j with the arguments 0.2 and
                // 4.0 and stores the result under lookX. It writes SharedPreferences directly
                // instead of going through AppUtils.
                float value = (Float) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    final android.content.SharedPreferences rawPrefs = gamePrefs.getPrefs();
                    android.content.SharedPreferences.Editor delegate = rawPrefs.edit();
                    float clamped = c0.a_2.j(value, 0.2f, 4.0f);
                    // apply() updates the in-memory map at once and writes to disk in the
                    // background, so a read straight after this sees the new value.
                    delegate.putFloat("lookX", clamped).apply();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 9: {
                // Stores any int unchanged under matchJump, negatives included; no range is
                // enforced here.
                int chunkSize = (int) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    final android.content.SharedPreferences prefs = gamePrefs.getPrefs();
                    android.content.SharedPreferences.Editor delegate = prefs.edit();
                    delegate.putInt("matchJump", chunkSize).apply();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 10: {
                // Same as kind 7 but with a different string resource.
                Object[] args = new Object[1];
                Float value = (Float) param;
                args[0] = value;
                value.floatValue();
                int i = SettingsActivity.DEFAULT_TAB;
                SettingsActivity settings = this.activity;
                String str = settings.getString(2131689704, args);
                Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                return str;
            }

            case 11: {
                // Same as kind 8 but for the lookY key, with the same 0.2 and 4.0 arguments to
                // c0.a_2.j.
                float value = (Float) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    android.content.SharedPreferences prefs = gamePrefs.getPrefs();
                    android.content.SharedPreferences.Editor delegate = prefs.edit();
                    float clamped = c0.a_2.j(value, 0.2f, 4.0f);
                    delegate.putFloat("lookY", clamped).apply();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 12: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "prewarmAllShaders", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 13: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "asyncPipelines", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 14: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "matchUnlimitedSprint", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 15: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "persistPipelineCache", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 16: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "botsAgainstPlayers", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 17: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "unlockAllItems", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 18: {
                // Stores the int unchanged under matchGravity.
                int chunkSize = (int) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    android.content.SharedPreferences prefs = gamePrefs.getPrefs();
                    android.content.SharedPreferences.Editor delegate = prefs.edit();
                    delegate.putInt("matchGravity", chunkSize).apply();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 19: {
                // Stores the int unchanged under matchSpeed. invoke has no cases 20 to 22, so
                // those kinds reach the audio default when called as a Function1.
                int speed = (int) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    final android.content.SharedPreferences rawPrefs = gamePrefs.getPrefs();
                    android.content.SharedPreferences.Editor delegate = rawPrefs.edit();
                    delegate.putInt("matchSpeed", speed).apply();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 23: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "matchFallDamage", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 24: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "mapVote", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 25: {
                // Builds a two-argument label from a Pair of a String and a byte count. For
                // example, a Pair of a name and 2048 gives args of the name and the locale's
                // readable size for 2048 bytes.
                Object[] args = new Object[2];
                Pair entry = (Pair) param;
                int i = SettingsActivity.DEFAULT_TAB;
                // The Pair and its first component must both be non-null. The second component
                // must be a Number and is read as a long.
                Intrinsics.checkNotNullParameter(entry, "<destruct>");
                Object first = entry.component1();
                Intrinsics.checkNotNullExpressionValue(first, "component1(...)");
                String first2 = (String) first;
                args[0] = first2;
                long second = ((Number) entry.component2()).longValue();
                SettingsActivity settings = this.activity;
                // formatFileSize picks units and decimals to suit the activity's locale, so the
                // resulting text depends on the device settings.
                String formatted = Formatter.formatFileSize(settings, second);
                args[1] = formatted;
                Intrinsics.checkNotNullExpressionValue(formatted, "formatFileSize(...)");
                String str = settings.getString(2131689842, args);
                Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                return str;
            }

            case 26: {
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "showStats", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            case 27: {
                boolean isChecked = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "fillScreen", isChecked);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }

            default: {
                // Catches every kind without its own case, including 20, 21 and 22, and writes the
                // audio preference. A non-Boolean param throws ClassCastException.
                boolean value = (boolean) param;
                GamePrefs gamePrefs = this.activity.prefs;
                if (gamePrefs != null) {
                    AppUtils.setBooleanPref(gamePrefs, "audio", value);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                break;
            }
        }
        // Reached by every setter branch; the formatting kinds return their String earlier.
        return Unit.INSTANCE;
    }

    /**
     * A result code of -1 is Activity.RESULT_OK. A cancelled pick, a missing Intent or a missing
     * "path" string extra leaves everything unchanged.
     */
    private final void onPathPicked(ActivityResult level) {
        int i = SettingsActivity.DEFAULT_TAB;
        Intrinsics.checkNotNullParameter(level, "result");
        if (level.getResultCode() == -1) {
            Intent intent = level.getData();
            String path = intent != null ? intent.getStringExtra("path") : null;
            if (path != null) {
                // TaskRunnable, given the argument 6 and the picked File, runs on a new thread
                // that is neither kept nor joined, so this callback returns at once to the
                // caller's thread.
                Thread thread = new Thread(new TaskRunnable(this.activity, 6,
                new File(path)));
                thread.start();
            }
        }
    }

    /**
     * Uses the same RESULT_OK and null checks as onPathPicked, but reads the document's Uri from
     * the Intent's data. It passes a SettingsTask with argument 5 to the activity's
     * runWithProgress instead of starting its own thread.
     */
    private final void onDocumentPicked(ActivityResult level) {
        int i = SettingsActivity.DEFAULT_TAB;
        Intrinsics.checkNotNullParameter(level, "result");
        if (level.getResultCode() == -1) {
            Intent intent = level.getData();
            Uri uri = intent != null ? intent.getData() : null;
            if (uri != null) {
                this.activity.runWithProgress(new SettingsTask(this.activity, 5, uri));
            }
        }
    }

    /**
     * Handles the Boolean answer to a permission request. On denial it unchecks the switch with
     * the given view id and shows a long toast; on a grant nothing changes. A null granted throws
     * NullPointerException when unboxed.
     */
    private final void onPermissionResult(Boolean granted) {
        int i = SettingsActivity.DEFAULT_TAB;
        if (!granted) {
            SettingsActivity settings = this.activity;
            SwitchCompat voiceSwitch = settings.findViewById(2131296574);
            // setChecked notifies any checked-change listener on that switch when the state
            // actually changes, so unchecking it here can start that listener's own handling.
            voiceSwitch.setChecked(false);
            Toast toast = Toast.makeText(settings, 2131689885, 1);
            toast.show();
        }
    }
}
