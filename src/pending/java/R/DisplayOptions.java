/*
 * Mutable display settings: two sorted sets of entries, one switched off and one animated, plus a
 * gold animation flag, with content-based equality, hashing and toString.
 */
package R;

import java.util.Set;
import java.util.TreeSet;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayOptions {
    public final Set off;
    public final Set animate;
    public boolean animateGold;

    public DisplayOptions() {
        // TreeSets keep elements sorted, so toString lists them in a stable order and any added
        // elements must be mutually comparable.
        TreeSet treeSet = new TreeSet();
        TreeSet treeSet2 = new TreeSet();
        this.off = treeSet;
        this.animate = treeSet2;
        this.animateGold = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DisplayOptions)) {
            return false;
        }
        DisplayOptions options = (DisplayOptions) obj;
        return Intrinsics.areEqual(this.off, options.off) && Intrinsics.areEqual(this.animate, options.animate) && this.animateGold == options.animateGold;
    }

    @Override
    public final int hashCode() {
        // Hash combines the same three fields that equals compares.
        return Boolean.hashCode(this.animateGold) + ((this.animate.hashCode() + (this.off.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Options(off=" + this.off + ", animate=" + this.animate + ", animateGold=" + this.animateGold + ")";
    }
}
