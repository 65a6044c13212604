/*
 * FileFilter accepting files whose name starts with the prefix followed by a dot,
 * case-sensitively; with prefix "game", "game.log" passes while "gamelog" and "game" do not.
 */
package R;

import com.mw2.recomp.SettingsActivity;

import java.io.File;
import java.io.FileFilter;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class PrefixFileFilter implements FileFilter {
    public final String prefix;

    public PrefixFileFilter(String str) {
        this.prefix = str;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return StringsKt.startsWith(name, prefix + ".", false);
    }
}
