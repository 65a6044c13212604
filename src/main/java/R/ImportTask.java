/*
 * Wraps one deferred action as a Function0 whose behaviour is chosen by kind. Kinds 0 and 1 come
 * from the first constructor: they select a row in an OptionMenu and then step that row's value by
 * -1 or +1. The second constructor fixes kind to 2, which opens the URI at index through the
 * activity's content resolver and returns its full contents as a byte array. Every throwable
 * leaves invoke unchanged.
 */
package R;

import android.net.Uri;

import com.mw2.recomp.CamoPacksActivity;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.util.List;

public final class ImportTask implements Function0 {
    /**
     * For 0 and 1, invoke returns Unit after adjusting; every other value takes the byte-reading
     * branch.
     */
    public final int kind;
    /**
     * Depending on kind, owner is an OptionMenu or a CamoPacksActivity, and source is an OptionRow
     * or a URI list.
     */
    public final Object owner;
    public final Object source;
    public final int index;

    public ImportTask(OptionMenu menu, int index, OptionRow row, int kind) {
        this.kind = kind;
        this.owner = menu;
        this.index = index;
        this.source = row;
    }

    public ImportTask(CamoPacksActivity activity, List uris, int index) {
        kind = 2;
        this.owner = activity;
        this.source = uris;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        try {
            int index = this.index;
            Object owner = this.owner;
            switch (kind) {
                case 0: {
                    OptionMenu menu = (OptionMenu) owner;
                    // The row at index is selected before its value is moved down one step.
                    menu.selectItem(index);
                    menu.adjustValue((OptionRow) source, -1);
                    return Unit.INSTANCE;
                }
                case 1: {
                    OptionMenu menu = (OptionMenu) owner;
                    menu.selectItem(index);
                    menu.adjustValue((OptionRow) source, 1);
                    return Unit.INSTANCE;
                }
                default: {
                    int flags = CamoPacksActivity.FLAGS;
                    // Reads the whole stream into memory, so the returned array is as large as the
                    // file.
                    InputStream stream = ((CamoPacksActivity) owner).getContentResolver().openInputStream((Uri) ((List) source).get(index));
                    Intrinsics.checkNotNull(stream);
                    byte[] bytes;
                    try {
                        bytes = ByteStreamsKt.readBytes(stream);
                    } catch (Throwable readFailure) {
                        CloseableKt.closeFinally(stream, readFailure);
                        throw readFailure;
                    }
                    // The stream is closed on both paths, and a close failure is attached to a
                    // read failure instead of replacing it.
                    CloseableKt.closeFinally(stream, null);
                    return bytes;
                }
            }
        } catch (Throwable failure) {
            // Checked exceptions, such as an IOException from openInputStream, pass through
            // unwrapped; the throw keyword only lets the method end without a return.
            throw sneakyThrow(failure);
        }
    }

    // Rethrows a checked exception unchanged through a method that declares none.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
