/*
 * Holds a regex matching one of the listed prefixes, three or four digits and optional lowercase
 * letters (e.g. "sdm845"), plus a fixed name set.
 */
package R;

import kotlin.text.Regex;
import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class SocPatterns {
    public static final Regex SOC_PATTERN = new Regex("(msm|sdm|sm|apq|sda|qcs|qcm)\\d{3,4}[a-z]*");
    public static final Set KNOWN_SOCS = SetsKt.setOf(new String[]{"msmnile", "kona", "lahaina", "lito", "atoll", "sdmmagpie", "trinket", "bengal", "holi", "taro"});
}
