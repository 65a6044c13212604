package R;

import e0.SocRegex;
import T.SetBuilders;

import java.util.Set;

public abstract class SocPatterns {
    /**
     * Matches one of the listed prefixes, then 3 or 4 digits, then optional lowercase letters,
     * e.g. "sm8250" or "sdm845a".
     */
    public static final SocRegex SOC_PATTERN = new SocRegex("(msm|sdm|sm|apq|sda|qcs|qcm)\\d{3,4}[a-z]*");
    /**
     * A fixed set of names for exact-match lookups.
     */
    public static final Set KNOWN_SOCS = SetBuilders.setOf(new String[]{"msmnile", "kona", "lahaina", "lito", "atoll", "sdmmagpie", "trinket", "bengal", "holi", "taro"});
}
