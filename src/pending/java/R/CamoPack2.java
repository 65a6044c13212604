/*
 * Value type for a camo pack with id, name, author, URL, camo list, previews and two flags, with
 * field-by-field equality, hashing and a readable toString. The constructor null-checks only id.
 * previews is typed Object but the constructor accepts a List, so equality defers to that list's
 * equals.
 */
package R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CamoPack2 {
    public final String id;
    public final String name;
    public final String author;
    public final String url;
    public final ArrayList camos;
    public final Object previews;
    public final boolean hasGold;
    public final boolean bundled;

    public CamoPack2(String str, String str2, String str3, String str4, ArrayList arrayList, List list, boolean z, boolean z2) {
        Intrinsics.checkNotNullParameter((Object) str, "id");
        this.id = str;
        this.name = str2;
        this.author = str3;
        this.url = str4;
        this.camos = arrayList;
        this.previews = list;
        this.hasGold = z;
        this.bundled = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CamoPack2)) {
            return false;
        }
        CamoPack2 camoPack = (CamoPack2) obj;
        // Equality requires all eight fields to match; id uses the null-tolerant
        // Intrinsics.areEqual.
        return Intrinsics.areEqual(this.id, camoPack.id) && this.name.equals(camoPack.name) && this.author.equals(camoPack.author) && this.url.equals(camoPack.url) && this.camos.equals(camoPack.camos) && this.previews.equals(camoPack.previews) && this.hasGold == camoPack.hasGold && this.bundled == camoPack.bundled;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier hash over the same eight fields in declaration order, keeping it
        // consistent with equals.
        return Boolean.hashCode(this.bundled) + ((Boolean.hashCode(this.hasGold) + ((this.previews.hashCode() + ((this.camos.hashCode() + ((this.url.hashCode() + ((this.author.hashCode() + ((this.name.hashCode() + ((this.id.hashCode() + 0) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The label printed is Pack, not the class name.
        return "Pack(id=" + this.id + ", name=" + this.name + ", author=" + this.author + ", url=" + this.url
                + ", camos=" + this.camos + ", previews=" + this.previews + ", hasGold=" + this.hasGold
                + ", bundled=" + this.bundled + ")";
    }
}
