/*
 * Implements Kotlin's Function1 so that one class can serve as several lambdas. The kind given at
 * construction picks the behaviour, and each branch casts its argument to the type that kind
 * expects.
 */
package app.ops;

import android.view.Display;

import java.util.Locale;

import R.PendingFile;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * One-argument functions chosen by kind: 19 and 20 are the sort keys of the DLC packages
 * (PackageLister: the package name without case, then the file name), 27 the confirmed answer of
 * MenuAction 8's dialog, 28 a display mode as "WxH@Hz" (performance report), 29 whether a report
 * line is worth logging (not blank).
 */
public final class FunctionDispatcher implements Function1 {
    public final int kind;

    public FunctionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 19:
                // Locale.ROOT keeps the lowercasing the same whatever the device language is, so
                // the sort order does not change with it.
                return ((PendingFile) obj).owner.name.toLowerCase(Locale.ROOT);
            case 20:
                return ((PendingFile) obj).file.getName();
            case 28: {
                Display.Mode mode = (Display.Mode) obj;
                // Locale.US fixes the digits, and the rate is rounded to whole hertz: 1080 by 2400
                // at 120.0 gives "1080x2400@120".
                return String.format(Locale.US, "%dx%d@%.0f", mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
            }
            case 29:
                // A line of spaces or tabs only counts as blank and is not logged.
                return !StringsKt.isBlank((String) obj);
            default:
                // Kind 27, the confirmed answer of MenuAction 8's dialog, does nothing; no menu
                // page offers that dialog.
                return Unit.INSTANCE;
        }
    }
}
