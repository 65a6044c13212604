/*
 * Click handler for the home screen's dialogs. Each instance is built with a kind, plus a payload
 * for kinds 7 to 10, and onClick runs that kind's action on the MainActivity. The actions open
 * pages, delete crash logs, start the build or settings screen, show the crash report, share or
 * copy the shown text, or start a picked screen or level.
 */
package core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.util.List;

import R.CrashReport;
import R.LogSharer;
import R.MainActivityCallable;
import R.NamedText;
import kotlin.Pair;

/**
 * Runs one main-menu dialog action picked by kind; only the list kinds (9, 10) read the row picked.
 */
public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    /** Kinds 7 to 10: the Uri, report task, screens or levels the dialog offers. */
    public final Object payload;

    /**
     * For the kinds that carry no payload.
     */
    public MainDialogListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
        this.payload = null;
    }

    public MainDialogListener(MainActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int requestCode = MainActivity.REQUEST_CODE;
                mainActivity.openUrl("https://downloads.example/releases");
                break;
            }
            case 1: {
                int requestCode = MainActivity.REQUEST_CODE;
                // Kind 1 removes both crash files: the launcher's, named by DebugLog, and the
                // game's.
                String names = DebugLog.launcherCrashFile();
                try {
                    // The result of delete and any exception are ignored, so a missing log file is
                    // no error.
                    new File(mainActivity.getFilesDir(), names).delete();
                    new File(mainActivity.getFilesDir(), "last-crash-game.txt").delete();
                } catch (Throwable ignored) {
                }
                break;
            }
            case 2: {
                int requestCode = MainActivity.REQUEST_CODE;
                mainActivity.openUrl(MainActivity.getReleaseUrl());
                break;
            }
            case 3: {
                int requestCode = MainActivity.REQUEST_CODE;
                // Kind 3 opens the game build screen.
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) BuildActivity.class));
                break;
            }
            case 4: {
                int requestCode = MainActivity.REQUEST_CODE;
                Intent intent = new Intent(mainActivity, (Class<?>) SettingsActivity.class);
                // Tab 4 is the settings tab the screen opens at.
                intent.putExtra("mw2.tab", 4);
                mainActivity.startActivity(intent);
                break;
            }
            case 5: {
                String sessionTail = "";
                // The native log tail is fetched only while a game is attached; otherwise, or if
                // the call throws, the report has no session section.
                if (mainActivity.nativeReady) {
                    try {
                        sessionTail = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable ignored) {
                    }
                }
                // Kind 5 shows the same report as the default, at a text scale of 10.
                float f = 10.0f;
                mainActivity.showTextDialog(CrashReport.buildReport(mainActivity, sessionTail), f);
                break;
            }
            case 7: {
                // The bug report page.
                mainActivity.openUrl(((Uri) this.payload).toString());
                break;
            }
            case 8: {
                // Share or copy the log report the task builds.
                LogSharer.INSTANCE.showShareDialog(mainActivity, (String) ((MainActivityCallable) this.payload).invoke());
                break;
            }
            case 9: {
                // The repair list: the screen of the picked row.
                Class<?> screen = (Class<?>) ((Pair<?, ?>) ((List<?>) this.payload).get(i)).getSecond();
                mainActivity.startActivity(new Intent(mainActivity, screen));
                break;
            }
            case 10: {
                // The pack levels list: the campaign starts the picked level.
                NamedText level = (NamedText) ((List<?>) this.payload).get(i);
                // The row's key is passed as the level, with an empty mode.
                mainActivity.launchVariant(GameVariant.CAMPAIGN, level.key, "");
                break;
            }
            case 11: {
                // Kinds 11 and 12 copy or share whatever text the screen shows at that moment.
                LogSharer.INSTANCE.copyToClipboard(mainActivity, mainActivity.getShownText());
                break;
            }
            case 12: {
                LogSharer.INSTANCE.shareLog(mainActivity, mainActivity.getShownText());
                break;
            }
            // Kind 6 and any kind not listed land here and show the crash report at a text scale
            // of 11.
            default: {
                String sessionTail = "";
                if (mainActivity.nativeReady) {
                    try {
                        sessionTail = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable ignored) {
                    }
                }
                mainActivity.showTextDialog(CrashReport.buildReport(mainActivity, sessionTail), 11.0f);
                break;
            }
        }
    }
}
