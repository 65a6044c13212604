/*
 * Holds one compatibility report and decides whether it applies to a device. A report matches when
 * its game is "*" or equals the given game, some GPU rule fits the device key, and its driver
 * text, if any, appears in the given driver string. equals, hashCode and toString cover all five
 * fields.
 */
package R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GpuReport {
    public final ArrayList gpus;
    public final String game;
    public final boolean good;
    public final String driver;
    public final String source;

    public GpuReport(ArrayList arrayList, String str, boolean z, String str2, String str3) {
        this.gpus = arrayList;
        this.game = str;
        this.good = z;
        this.driver = str2;
        this.source = str3;
    }

    /**
     * The report's own gpus list is used when it is non-empty. Otherwise the caller's own list
     * stands in, and if that is empty too the result is false. The first rule whose matches
     * accepts the device key ends the search.
     */
    public final boolean matches(DeviceKey deviceKey, String game, List own, String str2) {
        String str3 = this.game;
        boolean equals = str3.equals("*");
        boolean z = false;
        if (equals || str3.equals(game)) {
            ArrayList arrayList = this.gpus;
            if (arrayList.isEmpty()) {
                if (own.isEmpty()) {
                    return z;
                }
                Iterator it = own.iterator();
                do {
                    if (!it.hasNext()) {
                        return z;
                    }
                } while (!((RuleMatch) it.next()).matches(deviceKey));
            } else {
                if (arrayList.isEmpty()) {
                    return z;
                }
                Iterator it2 = arrayList.iterator();
                do {
                    if (!it2.hasNext()) {
                        return z;
                    }
                } while (!((RuleMatch) it2.next()).matches(deviceKey));
            }
            // Reached only after some rule matched. good and source play no part in the result.
            String str4 = this.driver;
            // The containment test is case-sensitive, and an empty driver accepts any driver
            // string.
            if (str4.length() == 0 || kotlin.text.StringsKt.contains(str2, str4, false)) {
                z = true;
            }
        }
        return z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GpuReport)) {
            return false;
        }
        GpuReport gpuReport = (GpuReport) obj;
        if (!this.gpus.equals(gpuReport.gpus)) {
            return false;
        }
        if (!this.game.equals(gpuReport.game)) {
            return false;
        }
        if (this.good != gpuReport.good) {
            return false;
        }
        if (!this.driver.equals(gpuReport.driver)) {
            return false;
        }
        if (!this.source.equals(gpuReport.source)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = this.gpus.hashCode() * 31;
        int i1 = (this.game.hashCode() + i) * 31;
        int i2 = (Boolean.hashCode(this.good) + i1) * 31;
        int i3 = (this.driver.hashCode() + i2) * 31;
        return this.source.hashCode() + i3;
    }

    @Override
    public final String toString() {
        return "Report(gpus=" + this.gpus + ", game=" + this.game + ", good=" + this.good + ", driver=" + this.driver + ", source=" + this.source + ")";
    }
}
