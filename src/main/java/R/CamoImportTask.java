/*
 * Imports camo packs in one pass and reports every result in a single log. Each index in
 * selectedIndices names a zip: its URI is copied to a scratch file in the cache directory, opened
 * as a ZipFile, read by readPackEntries and given to importPack under its own name. The indices in
 * inlineIndices are instead gathered into one pack named defaultName, each entry pairing a
 * lowercased name with an ImportTask that reads that URI's bytes. A failed zip adds a line to the
 * log and the loop moves on. The finished log goes to LogDialogTask on the UI thread, together
 * with the dialog.
 */
package R;

import android.net.Uri;

import com.mw2.recomp.CamoPacksActivity;

import kotlin.collections.CollectionsKt;
import androidx.appcompat.app.AlertDialog;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

public final class CamoImportTask implements Runnable {
    public final CamoPacksActivity activity;
    /**
     * Indices into uris and names whose files become entries of one combined pack instead of being
     * opened as zips.
     */
    public final ArrayList inlineIndices;
    public final String defaultName;
    public final AlertDialog callback;
    /**
     * Display names, read at the same index as uris, so the two lists must stay parallel.
     */
    public final ArrayList names;
    public final List uris;
    /**
     * Indices of URIs to open as zip archives, each imported as its own pack.
     */
    public final ArrayList selectedIndices;

    public CamoImportTask(CamoPacksActivity activity, ArrayList selectedIndices, List uris, ArrayList names, ArrayList inlineIndices, String defaultName, AlertDialog callback) {
        this.activity = activity;
        this.selectedIndices = selectedIndices;
        this.uris = uris;
        this.names = names;
        this.inlineIndices = inlineIndices;
        this.defaultName = defaultName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CamoPacksActivity activity = this.activity;
        String defaultName = this.defaultName;
        int flags = CamoPacksActivity.FLAGS;
        // The bundled pack list; any failure to read it leaves it empty.
        String sumsText;
        try {
            InputStream stream = activity.getAssets().open("camo-packs.json");
            String text;
            try {
                Intrinsics.checkNotNull(stream);
                text = new String(ByteStreamsKt.readBytes(stream), Charsets.UTF_8);
            } catch (Throwable readFailure) {
                // Closes the asset stream before rethrowing, and attaches any close error to the
                // read failure.
                CloseableKt.closeFinally(stream, readFailure);
                throw readFailure;
            }
            CloseableKt.closeFinally(stream, null);
            sumsText = text;
        } catch (Throwable ignored) {
            sumsText = "";
        }
        StringBuilder log = new StringBuilder();
        for (Object selected : this.selectedIndices) {
            int index = ((Number) selected).intValue();
            // The same scratch path is reused for every zip, which is why it is deleted after each
            // one, on success and on failure alike.
            File scratch = new File(activity.getCacheDir(), "camo-import.zip");
            try {
                // The URI is copied to a real file first because ZipFile opens a file, not a
                // stream.
                InputStream input = activity.getContentResolver().openInputStream((Uri) this.uris.get(index));
                Intrinsics.checkNotNull(input);
                try {
                    FileOutputStream output = new FileOutputStream(scratch);
                    try {
                        // 8192 is the copy buffer size in bytes.
                        ByteStreamsKt.copyTo(input, output, 8192);
                    } catch (Throwable copyFailure) {
                        CloseableKt.closeFinally(output, copyFailure);
                        throw copyFailure;
                    }
                    CloseableKt.closeFinally(output, null);
                } catch (Throwable writeFailure) {
                    CloseableKt.closeFinally(input, writeFailure);
                    throw writeFailure;
                }
                CloseableKt.closeFinally(input, null);
                // Opened only after the output stream is closed, so the zip sees the whole copied
                // file.
                ZipFile zip = new ZipFile(scratch);
                try {
                    String name = (String) this.names.get(index);
                    // Zip packs pass an empty last argument to importPack, while the inline group
                    // below passes defaultName there.
                    log.append(activity.importPack(CamoPacksActivity.readPackEntries(zip), name, sumsText, ""));
                    log.append('\n');
                } catch (Throwable importFailure) {
                    CloseableKt.closeFinally(zip, importFailure);
                    throw importFailure;
                }
                CloseableKt.closeFinally(zip, null);
                // Deleted only after the ZipFile is closed.
                scratch.delete();
            } catch (Throwable failure) {
                try {
                    Object name = this.names.get(index);
                    String reason = failure.getMessage();
                    // An exception with no message is reported by its class name, e.g. a bare
                    // NullPointerException shows as NullPointerException.
                    if (reason == null) reason = failure.getClass().getSimpleName();
                    // Logs one line per failed zip with its name and reason, then the loop
                    // continues with the next index.
                    log.append(activity.getString(2131689585, name, reason));
                    log.append('\n');
                }
                finally { scratch.delete(); }
            }
        }

        // Skipped when there are no inline indices, so no empty pack named defaultName is created.
        if (!this.inlineIndices.isEmpty()) {
            // collectionSizeOrDefault only presizes the list to the number of indices.
            ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.inlineIndices, 10));
            for (Object inline : this.inlineIndices) {
                int index = ((Number) inline).intValue();
                String name = ((String) this.names.get(index)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(name, "toLowerCase(...)");
                // The ImportTask reads this URI's bytes only when it is invoked; here it is just
                // stored beside its name.
                entries.add(new ActionEntry(name, new ImportTask(activity, this.uris, index)));
            }
            String sidecar;
            try {
                // The inline group succeeds or fails as one unit: any throwable yields a single
                // log line under defaultName.
                sidecar = activity.importPack(entries, defaultName, sumsText, defaultName);
            } catch (Throwable failure) {
                String reason = failure.getMessage();
                sidecar = activity.getString(2131689585, defaultName, reason != null ? reason : failure.getClass().getSimpleName());
            }
            log.append(sidecar);
            log.append('\n');
        }
        // The log is handed on only after every import has finished.
        LogDialogTask task = new LogDialogTask(this.callback, activity, log, 0);
        activity.runOnUiThread(task);
    }
}
