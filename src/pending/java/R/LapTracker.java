package R;

import android.os.SystemClock;

import functions.Action1;
import runtime.Checks;
import runtime.LapRunner;
import runtime.LongHolder;
import runtime.MethodRef;
import storage.CoroutineSignals;

import java.util.LinkedHashMap;

public final class LapTracker extends MethodRef implements Action1 {
    public final LinkedHashMap laps;
    public final LongHolder lastTime;

    public LapTracker(LinkedHashMap laps, LongHolder lastTime) {
        super(LapRunner.class, "lap", "run$lap(Ljava/util/LinkedHashMap;Lkotlin/jvm/internal/Ref$LongRef;Ljava/lang/String;)V");
        this.laps = laps;
        this.lastTime = lastTime;
    }

    // Adds the time since the previous lap to the named entry and starts the next lap.
    @Override
    public final Object invoke(Object p0) {
        String name = (String) p0;
        Checks.checkParameterNotNull(name, "p0");
        // elapsedRealtime is monotonic, so wall clock changes never skew a lap.
        long now = SystemClock.elapsedRealtime();
        LinkedHashMap laps = this.laps;
        Long prior = (Long) laps.get(name);
        long base = prior != null ? prior.longValue() : 0L;
        LongHolder lastTime = this.lastTime;
        // Repeated names add up: lastTime 1000, now 1250 and prior 100 store 350. Reinsertion
        // keeps the name's first position in the map.
        laps.put(name, now - lastTime.value + base);
        lastTime.value = now;
        return CoroutineSignals.DONE;
    }
}
