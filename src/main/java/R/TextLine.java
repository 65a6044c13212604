/*
 * Value object for one line of text, holding its kind, its text and an int level. Equality and
 * hashing use all three fields.
 */
package R;

public final class TextLine {

    public final LineKind kind;

    public final String text;

    public final int level;

    public TextLine(LineKind kind, String text, int level) {
        this.kind = kind;
        this.text = text;
        this.level = level;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextLine)) {
            return false;
        }
        TextLine line = (TextLine) obj;
        if (this.kind != line.kind) {
            return false;
        }
        String str = this.text;
        String otherText = line.text;
        // Texts are compared null-safely: two null texts are equal, while a null and a non-null
        // text are not.
        if (str == null ? otherText == null : str.equals(otherText)) {
            return this.level == line.level;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is (kind*31 + text)*31 + level, with a null text counting as 0, so equal lines
        // always get equal hashes.
        int hash = this.kind.hashCode() * 31;
        String str = this.text;
        return Integer.hashCode(this.level) + ((hash + (str != null ? str.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "Line(kind=" + this.kind + ", text=" + this.text + ", level=" + this.level + ")";
    }
}
