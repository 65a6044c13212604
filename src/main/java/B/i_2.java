package B;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

/** Formats one item of a joined list; kind 16: a byte as two lower-case hex digits. */
public final class i_2 implements Function1 {
    public final int kind;

    public i_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object item) {
        switch (kind) {
            case 16:
                return String.format(Locale.ROOT, "%02x", ((Byte) item) & 0xff);
            default:
                return String.valueOf(item);
        }
    }
}
