/*
 * Dialog button handler whose fields are read according to type. Type 0 takes first as GamePrefs,
 * callback as the name EditText and second as a Function0: it saves the typed name, sets
 * playerNameAsked and then runs the function. Other types take first as an install path, callback
 * as MainActivity and second as a URL string: a non-empty path is downloaded or waits behind the
 * install-permission screen, and an empty one opens second.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mw2.recomp.MainActivity;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object first;
    public final KeyEvent.Callback callback;
    public final Object second;

    public DialogConfirmListener(Object first, KeyEvent.Callback callback, Object second, int type) {
        this.type = type;
        this.first = first;
        this.callback = callback;
        this.second = second;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                String name = ((EditText) this.callback).getText().toString();
                GamePrefs gamePrefs = (GamePrefs) this.first;
                gamePrefs.setPlayerName(name);
                // playerNameAsked is set only when a name is confirmed through this button.
                gamePrefs.getPrefs().edit().putBoolean("playerNameAsked", true).apply();
                ((kotlin.jvm.functions.Function0) this.second).invoke();
                return;
            default:
                String path = (String) this.first;
                int flags = MainActivity.flags;
                // An empty path skips the install steps and goes straight to openUrl with second.
                if (path.length() > 0) {
                    MainActivity mainActivity = (MainActivity) this.callback;
                    // Without install permission, the path is kept in pendingInstallUrl and the
                    // unknown-sources settings screen is opened. If that screen cannot start,
                    // pendingInstallUrl is cleared so no install stays pending.
                    if (!mainActivity.getPackageManager().canRequestPackageInstalls()) {
                        mainActivity.setPendingInstallUrl(path);
                        try {
                            mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName())));
                            return;
                        } catch (Throwable unused) {
                            mainActivity.setPendingInstallUrl(null);
                            return;
                        }
                    }
                    // If install permission is already granted, the download starts at once.
                    mainActivity.downloadUpdate(path);
                    return;
                }
                ((MainActivity) this.callback).openUrl((String) this.second);
                return;
        }
    }
}
