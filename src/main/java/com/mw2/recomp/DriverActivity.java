/*
 * Lets the user pick, clear or import a driver package. onCreate builds the preference store and
 * installer, wires the import button and list clicks, then calls refreshDrivers. refreshDrivers
 * scans the installer's drivers directory for subfolders with readable metadata, sorts them and
 * shows which one matches the saved directory. selectDriver and clearDriver write the choice into
 * GamePrefs, pass it to the native side when its library is loaded, and then refresh the screen.
 * progressDialog is shared state: hideProgress dismisses and forgets it, while showError reports a
 * failure in a separate dialog.
 */
package com.mw2.recomp;

import app.backdrop.DriverInstaller;

import handlers.ImportResultCallback;

import R.ClickRouter;
import core.DriverItemClickListener;
import core.DriverItemLongClickListener;
import core.DriverListAdapter;
import R.DriverPackage;
import R.GamePrefs;
import R.SortKeyComparator;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.jvm.internal.Intrinsics;

import app.launcher.AppUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DriverActivity extends AppCompatActivity {
    public TextView currentText;
    public ListView listView;
    public GamePrefs prefs;
    public DriverInstaller store;
    /**
     * Sorted driver packages from the last refreshDrivers call; it starts empty, so anything
     * reading it before onCreate sees no entries.
     */
    public List drivers;
    public final ActivityResultLauncher importLauncher;
    /** Read by R.ClickRouter before it opens the picker; it only makes sure this class is set up. */
    public static int DEFAULT_FLAGS;

    public DriverActivity() {
        this.drivers = CollectionsKt.emptyList();
        // Registered at construction because the activity result API requires registration before
        // the activity reaches the started state; the callback receives this activity.
        this.importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImportResultCallback(3, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_drivers);
        this.prefs = new GamePrefs(this);
        this.store = new DriverInstaller(12, this);
        setTitle(getString(2131689662));

        this.currentText = findViewById(R.id.current);
        this.listView = findViewById(R.id.list);

        Button importButton = findViewById(R.id.import_button);
        importButton.setOnClickListener(new ClickRouter(0, this));

        ListView list = this.listView;
        // These checks throw if the field was never assigned, for example when the layout lacks
        // the view.
        if (list == null) { Intrinsics.throwUninitializedPropertyAccessException("list"); throw null; }
        list.setOnItemClickListener(new DriverItemClickListener(this, 0));

        ListView list2 = this.listView;
        if (list2 == null) { Intrinsics.throwUninitializedPropertyAccessException("list"); throw null; }
        list2.setOnItemLongClickListener(new DriverItemLongClickListener(this));

        // Fills the list and the current-driver text for the first time.
        refreshDrivers();
    }

    public final void selectDriver(DriverPackage driver) {
        GamePrefs prefs = this.prefs;
        if (prefs == null) { Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null; }
        // Records that the user made an explicit choice; clearDriver sets the same flag.
        AppUtils.putBoolean(prefs, "driverChoiceMade", true);

        GamePrefs prefs2 = this.prefs;
        if (prefs2 == null) { Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null; }
        prefs2.setDriverDirectory(driver.directory.getAbsolutePath());

        GamePrefs prefs3 = this.prefs;
        if (prefs3 == null) { Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null; }
        String library = driver.libraryName;
        prefs3.setDriverLibrary(library);

        // The running native code is told at once only when its library is loaded; otherwise the
        // change lives only in the saved preferences.
        NativeBridge bridge = NativeBridge.INSTANCE;
        if (bridge.isLoaded()) {
            String absolutePath = driver.directory.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
            bridge.nativeSelectDriver(absolutePath, library);
        }
        refreshDrivers();
    }

    public final void clearDriver() {
        GamePrefs prefs = this.prefs;
        if (prefs == null) { Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null; }
        AppUtils.putBoolean(prefs, "driverChoiceMade", true);

        GamePrefs prefs2 = this.prefs;
        if (prefs2 == null) { Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null; }
        // Empty strings mean no driver, because refreshDrivers treats an empty saved directory as
        // none.
        prefs2.setDriverDirectory("");

        GamePrefs prefs3 = this.prefs;
        if (prefs3 == null) { Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null; }
        prefs3.setDriverLibrary("");

        NativeBridge bridge = NativeBridge.INSTANCE;
        if (bridge.isLoaded()) {
            bridge.nativeSelectDriver("", "");
        }
        refreshDrivers();
    }

    public final void refreshDrivers() {
        DriverInstaller installer = this.store;
        if (installer == null) { Intrinsics.throwUninitializedPropertyAccessException("store"); throw null; }

        // listFiles returns null when the directory is missing or cannot be listed, which yields
        // an empty list rather than an error.
        File[] driversDir = installer.getDriversDir().listFiles();
        List sortedDrivers;
        if (driversDir == null) {
            sortedDrivers = CollectionsKt.emptyList();
        } else {
            List directories = new ArrayList();
            for (File file : driversDir) {
                if (file.isDirectory()) {
                    directories.add(file);
                }
            }

            List driverPackages = new ArrayList();
            for (Object directory : (Iterable)directories) {
                Intrinsics.checkNotNull((File)directory);
                // Folders whose metadata reads as null are skipped, so they never appear in the
                // list.
                DriverPackage pkgMetadata = DriverInstaller.readDriverMeta((File)directory);
                if (pkgMetadata!=null) {
                    driverPackages.add(pkgMetadata);
                }
            }
            sortedDrivers = CollectionsKt.sortedWith((Iterable)driverPackages, new SortKeyComparator(7));
        }

        drivers = sortedDrivers;
        TextView textView = this.currentText;
        if (textView == null) { Intrinsics.throwUninitializedPropertyAccessException("current"); throw null; }

        String currentPath;
        GamePrefs prefs = this.prefs;
        if (prefs == null) { Intrinsics.throwUninitializedPropertyAccessException("prefs"); throw null; }
        String savedPath = prefs.getDriverDirectory();

        // Matching is by absolute path. For example, a saved path whose folder has since been
        // deleted finds no entry, and the text falls back to the none string, the same as an empty
        // path.
        if (savedPath.length() != 0) {
            Iterable driverList = (Iterable) this.drivers;
            Object found = null;

            Iterator iterator = driverList.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Object candidate = iterator.next();
                if (Intrinsics.areEqual(((DriverPackage)candidate).directory.getAbsolutePath(), savedPath)) {
                    found = candidate;
                    break;
                }
            }

            DriverPackage driverPackage = (DriverPackage)found;
            if (driverPackage != null) {
                currentPath = driverPackage.label;
            } else {
                currentPath = getString(R.string.driver_none);
                Intrinsics.checkNotNullExpressionValue(currentPath, "getString(...)");
            }
        } else {
            currentPath = getString(R.string.driver_none);
            Intrinsics.checkNotNullExpressionValue(currentPath, "getString(...)");
        }

        textView.setText(getString(R.string.driver_current_format, currentPath));

        ListView list = this.listView;
        if (list == null) { Intrinsics.throwUninitializedPropertyAccessException("list"); throw null; }

        // A fresh adapter is set on every refresh rather than updating the old one.
        DriverListAdapter adapter = new DriverListAdapter(this, 1);
        list.setAdapter(adapter);
    }

    /** The dialog shown while a driver is applied; R.ActionCallback closes it. Null when none is up. */
    public AlertDialog progressDialog;

    public final void hideProgress() {
        AlertDialog dialog = this.progressDialog;
        // The field is cleared before dismissing, so a second call finds null and does nothing.
        this.progressDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Shows why a driver could not be applied, with an OK button. */
    public final void showError(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.drivers_title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.dialog_ok, null);
        dialog.show();
    }
}
