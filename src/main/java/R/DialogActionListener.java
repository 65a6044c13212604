/*
 * Routes a dialog button press to one of four actions chosen by kind, casting target and payload
 * to the types that action needs. Kind 0 deletes a camo pack's folder and its selection state.
 * Kind 1 deletes a driver package. Kind 2 joins the LAN peer at the tapped list position. Any
 * other kind starts removing copies on a new thread. The casts are unchecked, so a listener built
 * with a given kind must receive the matching target and payload.
 */
package R;

import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.backdrop.DriverInstaller;
import kotlin.io.FilesKt;
import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import java.io.File;
import java.util.List;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object payload;
    /**
     * Selects the branch in onClick; every value other than 0, 1 and 2 takes the install branch.
     */
    public final int kind;

    public DialogActionListener(Object target, int kind, Object payload) { this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
     case 0: {
   // Uninstall a camo pack and forget its state.
   CamoPacksActivity activity = (CamoPacksActivity) target;
   String gameDirectory = activity.gameDirectory;
   // gameDirectory is a late-initialized property, and reading it while unset throws
   // UninitializedPropertyAccessException.
   if (gameDirectory == null) {
   Intrinsics.throwUninitializedPropertyAccessException("gameDirectory"); throw null;
   }

   String id = ((Pack) payload).packId;
   Intrinsics.checkNotNullParameter(id, "id");
   // The pack lives in a folder named by its id under the camo directory of the game directory.
   File packDirectory = new File(BuildState.camoDirectory(gameDirectory), id);
   FilesKt.deleteRecursively(packDirectory);
   // The id is dropped from both selection sets before saving, so the saved selection does not
   // name a deleted pack.
   activity.selection.off.remove(id);
   activity.selection.animate.remove(id);
   String saveDirectory = activity.gameDirectory;
   if (saveDirectory == null) {
   Intrinsics.throwUninitializedPropertyAccessException("gameDirectory"); throw null;
   }

   GameInstaller.saveSelection(saveDirectory, activity.selection);
   activity.refreshList();
   return;
  }
     case 1: {
   // Delete a driver, clearing it first when it is the one in use.
   DriverActivity activity = (DriverActivity) target;
   GamePrefs prefs = activity.prefs;
   if (prefs == null) {
   Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null;
   }

   String driverDirectory = prefs.getDriverDirectory();
   DriverPackage driver = (DriverPackage) payload;
   // The active driver is cleared before deletion so prefs are left pointing at no removed folder;
   // the match is an exact string comparison of the two paths.
   if (driverDirectory.equals(driver.directory.getAbsolutePath())) {
   activity.clearDriver();
  }

   DriverInstaller store = activity.store;
   if (store == null) {
   Intrinsics.throwUninitializedPropertyAccessException("store"); throw null;
   }

   store.deleteOldDriver(driver);
   Toast.makeText(activity, com.mw2.recomp.R.string.driver_deleted, Toast.LENGTH_SHORT).show(); activity.refreshDrivers();
   return;
  }
     case 2: {
   dialog.dismiss();
   // which is the tapped row and indexes the peer list; each peer is a Pair whose first value is
   // the id given to the native join. Any failure, including a bad index, is swallowed, and
   // onPeerChosen still runs.
   try {
   Object peer = ((List) target).get(which);
   NativeBridge.INSTANCE.nativeLanJoinPeer(((Number) ((Pair) peer).getFirst()).longValue());
  }
   catch (Throwable ignored) {}

   ((GameActivity) payload).onPeerChosen();
   return;
  }
     default: {
   int flags = InstallActivity.FLAGS;
   InstallActivity activity = (InstallActivity) target;
   // The activity is marked busy with an indeterminate bar before the worker starts.
   activity.setBusy(true);
   ProgressBar progress = activity.progress;
   if (progress == null) {
   Intrinsics.throwUninitializedPropertyAccessException("progress"); throw null;
   }

   progress.setIndeterminate(true);
   File copies = (File) payload;
   // Starts a non-daemon thread named remove-copies at default priority, running SettingsTask kind
   // 2 on the payload folder.
   ThreadsKt.thread(true, false, null, "remove-copies", -1, new SettingsTask(activity, 2, copies));
  }
  }
    }
}
