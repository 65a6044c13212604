/*
 * Holds two sorted sets, off and animate, plus an animateGold flag, as a value type with
 * field-wise equals, hashCode and toString.
 */
package R;

import java.util.Set;
import java.util.TreeSet;

import kotlin.jvm.internal.Intrinsics;

public final class Options {
    public final Set off;
    public final Set animate;
    public boolean animateGold;

    public Options() {
        // TreeSet keeps its elements in natural order, so toString lists them sorted and the
        // elements must be mutually Comparable. The sets stay mutable even though the fields are
        // final.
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
        if (!(obj instanceof Options)) {
            return false;
        }
        Options options = (Options) obj;
        return Intrinsics.areEqual(this.off, options.off) && Intrinsics.areEqual(this.animate, options.animate) && this.animateGold == options.animateGold;
    }

    @Override
    public final int hashCode() {
        // Folds off, then animate, then the flag, multiplying the running total by 31 at each
        // step. For example, with off hash 1, animate hash 2 and animateGold false
        // (Boolean.hashCode gives 1237), the result is (1*31+2)*31+1237 = 2260. Changing a set
        // after using the object as a hash key changes this value.
        return Boolean.hashCode(this.animateGold) + ((this.animate.hashCode() + (this.off.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        Set set = this.off;
        Set set2 = this.animate;
        boolean z = this.animateGold;
        StringBuilder sb = new StringBuilder("Options(off=");
        sb.append(set);
        sb.append(", animate=");
        sb.append(set2);
        sb.append(", animateGold=");
        sb.append(z);
        sb.append(")");
        return sb.toString();
    }
}
