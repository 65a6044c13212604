/*
 * A single comparator class whose constructor value picks the element type and the key to order
 * by. compare casts both arguments to that type, so a comparator must only be given elements of
 * its own kind or it throws ClassCastException. Every case delegates to Kotlin's compareValues,
 * which orders null before non-null and otherwise uses compareTo. Several kinds order files by
 * lowercased name; others use the exact name, the path or the size.
 */
package R;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;

public final class SortKeyComparator implements Comparator {
    public final int kind;

    public SortKeyComparator(int v) {
        this.kind = v;
    }

    @Override
    public final int compare(Object left, Object right) {
        String name;
        String lowerCase;
        String lowerCase2;
        switch (this.kind) {
            case 0:
                // This is case-sensitive: compareTo puts "Zeta" before "alpha" because uppercase
                // code points are lower.
                return ComparisonsKt.compareValues(((File) left).getName(), ((File) right).getName());
            case 1:
                return ComparisonsKt.compareValues(((SortItem) left).key, ((SortItem) right).key);
            case 2:
                return ComparisonsKt.compareValues(((CamoFolder) ((Map.Entry) left).getValue()).folderName, ((CamoFolder) ((Map.Entry) right).getValue()).folderName);
            case 3:
                return ComparisonsKt.compareValues((Integer) ((Pair) left).getFirst(), (Integer) ((Pair) right).getFirst());
            case 4:
                // false sorts before true, so the string equal to pack.json goes last; under a
                // stable sort the other strings keep their order.
                return ComparisonsKt.compareValues(Intrinsics.areEqual((String) left, "pack.json"), Intrinsics.areEqual((String) right, "pack.json"));
            case 5:
                String name2 = ((ZipEntry) left).getName();
                Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                // Any entry whose name ends with pack.json, in any folder and with exact case,
                // sorts after the rest, so "a/b.png" comes before "a/pack.json".
                Boolean leftIsPack = StringsKt.endsWith(name2, "pack.json", false);
                String name3 = ((ZipEntry) right).getName();
                Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
                return ComparisonsKt.compareValues(leftIsPack, StringsKt.endsWith(name3, "pack.json", false));
            case 6:
                // Largest file first.
                return ComparisonsKt.compareValues(Long.valueOf(((File) right).length()), Long.valueOf(((File) left).length()));
            case 7:
                // Locale.ROOT makes the lowercasing independent of the device language.
                lowerCase = ((DriverPackage) left).name.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                lowerCase2 = ((DriverPackage) right).name.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            case 8:
                // Kinds 8, 9 and any unlisted value all compare file names ignoring case, so
                // "Beta" and "alpha" sort as alpha, then Beta.
                name = ((File) left).getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                Locale locale = Locale.ROOT;
                String lowerCase3 = name.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                String name4 = ((File) right).getName();
                Intrinsics.checkNotNullExpressionValue(name4, "getName(...)");
                String lowerCase4 = name4.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase3, lowerCase4);
            case 9:
                name = ((File) left).getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                Locale locale2 = Locale.ROOT;
                String lowerCase5 = name.toLowerCase(locale2);
                Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                String name5 = ((File) right).getName();
                Intrinsics.checkNotNullExpressionValue(name5, "getName(...)");
                String lowerCase6 = name5.toLowerCase(locale2);
                Intrinsics.checkNotNullExpressionValue(lowerCase6, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase5, lowerCase6);
            case 10:
                // Compares the whole path string case-sensitively, so "/a/z" comes before "/b/a".
                return ComparisonsKt.compareValues(((File) left).getPath(), ((File) right).getPath());
            default:
                name = ((File) left).getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                Locale locale3 = Locale.ROOT;
                lowerCase = name.toLowerCase(locale3);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                name = ((File) right).getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                lowerCase2 = name.toLowerCase(locale3);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
        }
    }
}
