/*
 * Tests one device's key against a single pattern string, by exact match or by prefix.
 */
package R;

/**
 * One device rule of the driver list: a chip ("sm8250"), a code name ("kona"), a prefix ending in
 * '*' ("sm8*"), or "*" for every device.
 */
public final class RuleMatch {
    public final String pattern;

    public RuleMatch(String pattern) {
        this.pattern = pattern;
    }

    public final boolean matches(DeviceKey key) {
        if (pattern.endsWith("*")) {
            // Prefix rules test only the chip: "sm8*" matches soc "sm8250". "*" leaves an empty
            // prefix that every soc starts with.
            return key.soc.startsWith(pattern.substring(0, pattern.length() - 1));
        }
        return pattern.equals(key.soc) || !key.codename.isEmpty() && pattern.equals(key.codename);
    }
}
