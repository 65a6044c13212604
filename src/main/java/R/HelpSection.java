/*
 * Groups a title, a raw List of lines and a note into one value.
 */
package R;

import java.util.List;

public final class HelpSection {

    public final String title;

    public final List lines;

    public final String note;

    public HelpSection(String title, List lines, String note) {
        // Only note is checked: a null note throws here, while title and lines may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(note, "note");
        this.title = title;
        this.lines = lines;
        this.note = note;
    }
}
