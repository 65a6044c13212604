/*
 * Holds a rule's GPU list, rank, reports and note in final fields, and gives equality, hash code
 * and text over all four fields.
 */
package R;

import java.util.ArrayList;

public final class SystemRule {
    public final ArrayList gpus;
    public final int rank;
    public final ArrayList reports;
    public final String note;

    public SystemRule(ArrayList arrayList, int i, ArrayList arrayList2, String str) {
        this.gpus = arrayList;
        this.rank = i;
        this.reports = arrayList2;
        this.note = str;
    }

    /**
     * Two rules are equal only when all four fields are equal. The list fields compare element by
     * element through ArrayList.equals.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemRule)) {
            return false;
        }
        SystemRule systemRule = (SystemRule) obj;
        if (!this.gpus.equals(systemRule.gpus)) {
            return false;
        }
        if (this.rank != systemRule.rank) {
            return false;
        }
        if (!this.reports.equals(systemRule.reports)) {
            return false;
        }
        if (!this.note.equals(systemRule.note)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with the factor 31, so equal rules always give
        // equal hashes.
        int i = this.gpus.hashCode() * 31;
        int i1 = (Integer.hashCode(this.rank) + i) * 31;
        int i2 = (this.reports.hashCode() + i1) * 31;
        return this.note.hashCode() + i2;
    }

    @Override
    public final String toString() {
        return "SystemRule(gpus=" + this.gpus + ", rank=" + this.rank + ", reports=" + this.reports + ", note=" + this.note + ")";
    }
}
