package R;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A reference to one of SaveTools' edits, as MenuAction hands it to BackgroundTask: kind 0
 * maxRank, 1 unlockEverything, any other prestigeUp. The argument is the saves folder.
 */
public final class MethodRef extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public MethodRef(int arity, Object receiver, Class owner, String name, String signature, int kind) {
        super(arity, receiver, owner, name, signature, 0);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object saves) {
        SaveTools tools = (SaveTools) this.receiver;
        switch (kind) {
            case 0:
                return tools.maxRank((File) saves);
            case 1:
                return tools.unlockEverything((File) saves);
            default:
                return tools.prestigeUp((File) saves);
        }
    }
}
