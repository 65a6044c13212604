package R;

import java.util.Locale;

import kotlin.text.MatchResult;

/** The device as the driver list knows it: its chip (e.g. "sm8250") and the chip's code name. */
public final class DeviceKey {
    public final String soc;
    public final String codename;

    public DeviceKey(String soc, String codename) {
        this.soc = soc;
        this.codename = codename;
    }

    /** From the name the system gives the chip: "SM8250" gives soc "sm8250", "kona" the code name. */
    public static DeviceKey parse(String name) {
        String lower = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        MatchResult model = SocPatterns.SOC_PATTERN.find(lower, 0);
        String codename = SocPatterns.KNOWN_SOCS.contains(lower) ? lower : "";
        return new DeviceKey(model != null ? model.getValue() : lower, codename);
    }
}
