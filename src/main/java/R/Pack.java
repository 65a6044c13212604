/*
 * Describes a pack: an id, three display strings, a camo list, previews and two flags, with value
 * equality over all eight fields. The constructor keeps the references it is given, so later
 * changes to the passed camo list or preview list show through equals, hashCode and toString.
 * previews is declared as Object but is filled from a List, so equality compares it through the
 * List's equals.
 */
package R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only id goes through Intrinsics.checkNotNullParameter here.
 */
public final class Pack {
    public final String packId;
    public final String name;
    public final String author;
    public final String url;
    public final ArrayList camos;
    public final Object previews;
    public final boolean hasGold;
    public final boolean bundled;

    public Pack(String str, String str2, String str3, String str4, ArrayList arrayList, List list, boolean z, boolean z2) {
        Intrinsics.checkNotNullParameter(str, "id");
        this.packId = str;
        this.name = str2;
        this.author = str3;
        this.url = str4;
        this.camos = arrayList;
        // Stored as Object, so a caller must cast it back to List to read the elements.
        this.previews = list;
        this.hasGold = z;
        this.bundled = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pack)) {
            return false;
        }
        Pack pack = (Pack) obj;
        // packId is compared with Intrinsics.areEqual, but the other fields call equals and hashCode directly. A
        // null name, author, url, camos or previews therefore makes equals and hashCode throw.
        return Intrinsics.areEqual(this.packId, pack.packId) && this.name.equals(pack.name) && this.author.equals(pack.author) && this.url.equals(pack.url) && this.camos.equals(pack.camos) && this.previews.equals(pack.previews) && this.hasGold == pack.hasGold && this.bundled == pack.bundled;
    }

    @Override
    public final int hashCode() {
        // Starts from packId's hash times 31 and adds the remaining fields in the same order that
        // equals compares them: name, author and url through ValueHash.step, then camos and
        // previews, then hasGold and bundled, each step multiplied by 31.
        return Boolean.hashCode(this.bundled) + ((Boolean.hashCode(this.hasGold) + ((this.previews.hashCode() + ((this.camos.hashCode() + ValueHash.step(this.url, ValueHash.step(this.author, ValueHash.step(this.name, this.packId.hashCode() * 31, 31), 31), 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String str = this.packId;
        String str2 = this.name;
        String str3 = this.author;
        String str4 = this.url;
        ArrayList arrayList = this.camos;
        Object obj = this.previews;
        boolean z = this.hasGold;
        boolean z2 = this.bundled;
        // The label for packId is "id", which matches the constructor's parameter name rather than
        // the field name.
        StringBuilder m = new StringBuilder("Pack(id=");
        m.append(str);
        m.append(", name=");
        m.append(str2);
        m.append(", author=");
        m.append(str3);
        m.append(", url=");
        m.append(str4);
        m.append(", camos=");
        m.append(arrayList);
        m.append(", previews=");
        m.append(obj);
        m.append(", hasGold=");
        m.append(z);
        m.append(", bundled=");
        m.append(z2);
        m.append(")");
        return m.toString();
    }
}
