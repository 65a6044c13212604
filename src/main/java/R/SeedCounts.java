/*
 * Holds four ints (magic, version, shaders and pipelines) as a value type with field-wise equals,
 * hashCode and toString.
 */
package R;

public final class SeedCounts {
    public final int magic;
    public final int version;
    public final int shaders;
    public final int pipelines;

    public SeedCounts(int i, int i2, int i3, int i4) {
        this.magic = i;
        this.version = i2;
        this.shaders = i3;
        this.pipelines = i4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeedCounts)) {
            return false;
        }
        SeedCounts seedCounts = (SeedCounts) obj;
        return this.magic == seedCounts.magic && this.version == seedCounts.version && this.shaders == seedCounts.shaders && this.pipelines == seedCounts.pipelines;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so for magic 1, version 2, shaders 3 and
        // pipelines 4 this gives ((1*31+2)*31+3)*31+4 = 31810. Large counts overflow and wrap
        // silently, which does no harm to hashing.
        return Integer.hashCode(this.pipelines) + ((Integer.hashCode(this.shaders) + ((Integer.hashCode(this.version) + (Integer.hashCode(this.magic) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        int i = this.magic;
        int i2 = this.version;
        int i3 = this.shaders;
        int i4 = this.pipelines;
        StringBuilder sb = new StringBuilder("SeedCounts(magic=");
        sb.append(i);
        sb.append(", version=");
        sb.append(i2);
        sb.append(", shaders=");
        sb.append(i3);
        sb.append(", pipelines=");
        sb.append(i4);
        sb.append(")");
        return sb.toString();
    }
}
