/*
 * Pairs how a run ended with the driver library blamed for it. classifyVerdict leaves the library
 * empty for every end except DRIVER_CRASH. Equality and hashing use both fields, so two verdicts
 * compare by value.
 */
package R;

public final class Verdict {
    public final EndKind end;
    public final String library;

    public Verdict(EndKind end, String library) {
        this.end = end;
        this.library = library;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Verdict)) {
            return false;
        }
        Verdict verdict = (Verdict) object;
        if (this.end != verdict.end) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.library, verdict.library)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int n = this.end.hashCode() * 31;
        return this.library.hashCode() + n;
    }

    @Override
    public final String toString() {
        return "Verdict(end=" + this.end + ", library=" + this.library + ")";
    }
}
