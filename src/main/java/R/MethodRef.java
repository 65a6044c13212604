package R;

import java.io.File;

import app.backdrop.MiscFunctions;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * field picks the MiscFunctions argument: 0 uses 14, 1 uses 13 and any other value uses 12. The
 * argument must be a File or the cast throws.
 */
public final class MethodRef extends FunctionReferenceImpl implements Function1 {
    public final int field;

    public MethodRef(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, 0);
        this.field = i2;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.field) {
            case 0:
                return invokeFirst((File) object);
            case 1:
                return invokeSecond((File) object);
            default:
                return invokeDefault((File) object);
        }
    }

    /**
     * The getClass call throws NullPointerException when receiver is null, though process is called
     * statically.
     */
    private final Object invokeFirst(File file) {
        Intrinsics.checkNotNullParameter(file, "p0");
        ((SaveTools) this.receiver).getClass();
        return SaveTools.process(file, new MiscFunctions(14));
    }

    private final Object invokeSecond(File file) {
        Intrinsics.checkNotNullParameter(file, "p0");
        ((SaveTools) this.receiver).getClass();
        return SaveTools.process(file, new MiscFunctions(13));
    }

    private final Object invokeDefault(File file) {
        Intrinsics.checkNotNullParameter(file, "p0");
        ((SaveTools) this.receiver).getClass();
        return SaveTools.process(file, new MiscFunctions(12));
    }
}
