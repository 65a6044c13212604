/*
 * Turns the driver picker's result into an import. The URI and a display name are read on the
 * calling thread, then a thread named driver-import opens the document and hands the stream to the
 * activity's store. The DriverSuccess or DriverError it gets is posted back with runOnUiThread.
 * There a success selects the new package, and an error shows a dialog and reloads the driver
 * list.
 */
package handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.R;

import java.io.InputStream;

import R.DriverError;
import R.DriverResult;
import R.DriverSuccess;

/**
 * The picker's answer for the driver import (kind 3): the chosen zip is imported on a worker,
 * then the new driver is selected, or the reason it was refused is shown.
 */
public final class ImportResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final DriverActivity activity;

    public ImportResultCallback(int kind, DriverActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        final Uri uri = data != null ? data.getData() : null;
        // A cancelled picker changes nothing.
        if (result.getResultCode() != Activity.RESULT_OK || uri == null) {
            return;
        }
        // The name is worked out before the worker starts, so the worker needs only the final uri
        // and name.
        final String name = displayName(uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DriverResult outcome;
                try {
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    // openInputStream can return null when the provider opens nothing; that case
                    // becomes a not-found error, not an exception.
                    outcome = in == null ? new DriverError(activity.getString(R.string.imper_meta_not_found))
                            : activity.store.importDriver(in, name);
                } catch (Exception e) {
                    // Any failure in opening or importing becomes an error result, and valueOf
                    // turns a null message into the text "null".
                    outcome = new DriverError(String.valueOf(e.getMessage()));
                }
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals, and outcome is assigned in more than one place.
                final DriverResult done = outcome;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The import can end after the screen has closed, and a dialog on a
                        // finishing or destroyed activity could throw, so the result is dropped.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        if (done instanceof DriverSuccess) {
                            activity.selectDriver(((DriverSuccess) done).driverPackage);
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.drivers_title)
                                    .setMessage(activity.getString(R.string.driver_import_failed, ((DriverError) done).message))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            // The list is reloaded after a refusal too, so it shows what the store
                            // now holds.
                            activity.refreshDrivers();
                        }
                    }
                });
            }
        }, "driver-import").start();
    }

    /** The document's name without ".zip": the package's name when its meta.json has none. */
    private String displayName(Uri uri) {
        // Without a name from the provider, the last part of the address is used.
        String name = core.FileScanner.documentName(activity, uri);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return "driver";
        }
        // The suffix test ignores case, so "driver.ZIP" becomes "driver", while a name without the
        // suffix is kept whole.
        return name.toLowerCase(java.util.Locale.ROOT).endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }
}
