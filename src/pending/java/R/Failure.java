/*
 * BuildState carrying a non-null failure message; a null message throws at construction.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

public final class Failure extends BuildState {
    public final String message;

    public Failure(String message) {
        Intrinsics.checkNotNullParameter((Object) message, "message");
        this.message = message;
    }
}
