package R;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * The one-line forms of the driver records that GamePrefs keeps, and of the game session's
 * statistics (current.txt). kind picks the operation: 15 reads a run, 16 writes one, 17 keeps a
 * non-blank line, 18 shows a check line, 19 reads a verdict, 20 writes one; 12 reads a session's
 * "key=value" line, 14 writes one.
 */
public final class LineMapper implements Function1 {
    public final int kind;

    public LineMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 15: {
                // "pid framed id": the id comes last, so it may hold spaces.
                List parts = StringsKt.split((String) obj, new char[]{' '}, false, 3);
                Integer pid = StringsKt.toIntOrNull((String) parts.get(0));
                return new DriverRun(pid != null ? pid : 0, parts.size() > 2 ? (String) parts.get(2) : "",
                        parts.size() > 1 && parts.get(1).equals("true"));
            }
            case 16: {
                DriverRun run = (DriverRun) obj;
                return run.pid + " " + run.framed + " " + run.id;
            }
            case 17:
                return !StringsKt.isBlank((String) obj);
            case 18:
                return StringsKt.trim((String) obj).toString();
            case 12: // a "key=value" line of the game's session statistics
            case 19: {
                // "id=verdict": the verdict may hold '=', the driver id does not.
                String line = (String) obj;
                return new Pair(StringsKt.substringBefore(line, '=', line), StringsKt.substringAfter(line, '=', ""));
            }
            default: {
                Map.Entry entry = (Map.Entry) obj;
                return entry.getKey() + "=" + entry.getValue();
            }
        }
    }
}
