/*
 * Immutable value holding a process id, a string id and a framed flag, with data-class style
 * equality, hashing and text form over all three fields.
 */
package R;

public final class DriverRun {
    public DriverRun(int pid, String id, boolean framed) { this.pid = pid; this.id = id; this.framed = framed; }
    public final int pid; public final String id; public final boolean framed;
    /**
     * Runs are equal only when pid, id and framed all match. id is compared with areEqual, which
     * accepts nulls.
     */
    @Override public final boolean equals(Object o) { if (this == o) return true; if (!(o instanceof DriverRun)) return false; DriverRun _other = (DriverRun) o; if (this.pid != _other.pid) return false; if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, _other.id)) return false; if (this.framed != _other.framed) return false; return true; }
    /**
     * id is hashed without a null check, so hashCode needs a non-null id.
     */
    @Override public final int hashCode() { int result = Integer.hashCode(pid) * 31; result = (this.id.hashCode() + result) * 31; return Boolean.hashCode(this.framed) + result; }
    @Override public final String toString() { return "DriverRun(pid=" + this.pid + ", id=" + this.id + ", framed=" + this.framed + ")"; }
}
