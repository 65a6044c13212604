package R;

import android.os.SystemClock;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.Unit;

import java.util.LinkedHashMap;

public final class LapTracker extends FunctionReferenceImpl implements Function1 {
    public final LinkedHashMap laps;
    public final Ref.LongRef lastTime;

    public LapTracker(LinkedHashMap laps, Ref.LongRef lastTime) {
        super(1, LapTracker.class, "mark", "mark(Ljava/lang/String;)V", 0);
        this.laps = laps;
        this.lastTime = lastTime;
    }

    /** Ends the lap named name: the build's steps call it as each one finishes. */
    public final void mark(String name) {
        invoke(name);
    }

    // Adds the time since the previous lap to the named entry and starts the next lap.
    @Override
    public final Object invoke(Object p0) {
        String name = (String) p0;
        Intrinsics.checkNotNullParameter(name, "p0");
        // elapsedRealtime is monotonic, so wall clock changes never skew a lap.
        long now = SystemClock.elapsedRealtime();
        LinkedHashMap laps = this.laps;
        Long prior = (Long) laps.get(name);
        long base = prior != null ? prior.longValue() : 0L;
        Ref.LongRef lastTime = this.lastTime;
        // Repeated names add up: lastTime 1000, now 1250 and prior 100 store 350. Reinsertion
        // keeps the name's first position in the map.
        laps.put(name, now - lastTime.element + base);
        lastTime.element = now;
        return Unit.INSTANCE;
    }
}
