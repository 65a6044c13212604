package R;

import android.content.DialogInterface;
import android.content.Intent;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.SettingsActivity;

import java.io.File;

/**
 * Runs one main-menu dialog action picked by kind; which button was pressed is never read.
 */
public final class MainMenuClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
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
                S.b_2 names = LogFileNames.DEFAULT;
                try {
                    // The result of delete and any exception are ignored, so a missing log file is
                    // no error.
                    new File(mainActivity.getFilesDir(), LogFileNames.currentName()).delete();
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
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) BuildActivity.class));
                break;
            }
            case 4: {
                int requestCode = MainActivity.REQUEST_CODE;
                Intent intent = new Intent(mainActivity, (Class<?>) SettingsActivity.class);
                intent.putExtra("mw2.tab", 4);
                mainActivity.startActivity(intent);
                break;
            }
            case 5: {
                String sessionTail = "";
                // The native log tail is fetched only while a game is attached; otherwise, or if
                // the call throws, the report has no session section.
                if (mainActivity.gameAttached) {
                    try {
                        sessionTail = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable ignored) {
                    }
                }
                // Kind 5 shows the same report as the default, at a text scale of 10.
                float f = 10.0f;
                mainActivity.showTextScaled(CrashReport.buildReport(mainActivity, sessionTail), f);
                break;
            }
            default: {
                String sessionTail = "";
                if (mainActivity.gameAttached) {
                    try {
                        sessionTail = NativeBridge.INSTANCE.nativeLogTail();
                    } catch (Throwable ignored) {
                    }
                }
                mainActivity.showText(CrashReport.buildReport(mainActivity, sessionTail));
                break;
            }
        }
    }
}
