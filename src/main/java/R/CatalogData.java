/*
 * Loads the driver catalogue from JSON and ranks drivers for a device. read parses the groups and
 * system entries into DriverGroup and SystemRule objects, with their RuleMatch patterns and
 * GpuReport entries. candidates then keeps the groups that fit the device, the Android level and
 * the exclusions, and that carry no matching bad report. It also places the system driver at its
 * entry's rank. The game field is static shared state, and callers pass it in as the game
 * argument.
 */
package R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver list: the drivers (groups) and the system driver's entries, each with the devices it
 * is for and the players' reports. Read from files/driver-catalog.json, which the app keeps:
 * {"groups": [{"id", "name", "version", "vendor", "description", "notes", "size", "minApi",
 * "gpus": [rule], "reports": [report]}], "system": [{"gpus", "rank", "reports", "note"}]}, a
 * report being {"gpus", "game", "good", "driver", "source"} and a rule a RuleMatch pattern.
 */
public final class CatalogData {
    /** This app's game, as the reports name it ("*" in a report is every game). */
    public static String game = "";

    /**
     * Holds DriverGroup objects in catalogue order, and that order becomes the recommendation
     * order.
     */
    public final List groups;
    /**
     * Holds SystemRule objects; only the first entry whose patterns fit the device is used.
     */
    public final List systemEntries;

    public CatalogData(List groups, List systemEntries) {
        this.groups = groups;
        this.systemEntries = systemEntries;
    }

    /** A missing or broken file is an empty list. */
    public static CatalogData read(File file) {
        ArrayList groups = new ArrayList();
        ArrayList system = new ArrayList();
        // A missing file skips parsing and yields two empty lists.
        if (file.isFile()) {
            try {
                JSONObject json = new JSONObject(kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8));
                JSONArray list = json.optJSONArray("groups");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject g = list.getJSONObject(i);
                    // The id is required, because getString throws on a missing one, and that
                    // failure empties the whole catalogue. The name falls back to the id.
                    groups.add(new DriverGroup(g.getString("id"), g.optString("name", g.getString("id")),
                            g.optString("version", ""), g.optString("vendor", ""), g.optString("description", ""),
                            g.optString("notes", ""), g.optLong("size", 0L), g.optInt("minApi", 0),
                            rules(g.optJSONArray("gpus")), reports(g.optJSONArray("reports"))));
                }
                list = json.optJSONArray("system");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject s = list.getJSONObject(i);
                    system.add(new SystemRule(rules(s.optJSONArray("gpus")), s.optInt("rank", 0),
                            reports(s.optJSONArray("reports")), s.optString("note", "")));
                }
            } catch (Exception e) {
                // Any parse failure throws away the entries already read, so a catalogue is either
                // complete or empty, never partial.
                return new CatalogData(new ArrayList(), new ArrayList());
            }
        }
        return new CatalogData(groups, system);
    }

    private static ArrayList rules(JSONArray list) throws JSONException {
        ArrayList rules = new ArrayList();
        for (int i = 0; list != null && i < list.length(); i++) {
            rules.add(new RuleMatch(list.getString(i)));
        }
        return rules;
    }

    private static ArrayList reports(JSONArray list) throws JSONException {
        ArrayList reports = new ArrayList();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            // A report defaults to every game ("*") and to good=false, so a report with no "good"
            // key counts as a broken report.
            reports.add(new GpuReport(rules(r.optJSONArray("gpus")), r.optString("game", "*"), r.optBoolean("good", false),
                    r.optString("driver", ""), r.optString("source", "")));
        }
        return reports;
    }

    private static boolean fits(List matchers, DeviceKey key) {
        // An empty pattern list matches every device.
        if (matchers.isEmpty()) {
            return true;
        }
        for (Object rule : matchers) {
            if (((RuleMatch) rule).matches(key)) {
                return true;
            }
        }
        return false;
    }

    /** True when a report that is not good applies to this device and game. */
    private static boolean broken(List reports, DeviceKey key, String game, List matchers, String soc) {
        // Only bad reports count. The owner's patterns and the chip are passed along, so a report
        // can narrow or inherit the owner's device match.
        for (Object report : reports) {
            if (!((GpuReport) report).good && ((GpuReport) report).matches(key, game, matchers, soc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The drivers the list recommends for the device, best first: the groups for it in the list's
     * order, none reported broken, none of the excluded ids, none needing a newer Android than sdk;
     * the system driver among them at its entry's rank, unless it is excluded or reported broken.
     */
    public static List candidates(CatalogData catalog, DeviceKey key, int sdk, String game, String soc, Set excluded) {
        ArrayList result = new ArrayList();
        for (Object each : catalog.groups) {
            DriverGroup group = (DriverGroup) each;
            // A group must pass four checks: it is not excluded, its minApi is not above sdk, one
            // of its patterns fits the device (or it has none), and no bad report applies to it.
            if (!excluded.contains(group.id) && group.minApi <= sdk && fits(group.matchers, key)
                    && !broken(group.reports, key, game, group.matchers, soc)) {
                result.add(new Candidate(group));
            }
        }
        if (!excluded.contains("system")) {
            SystemRule entry = null;
            for (Object each : catalog.systemEntries) {
                // System entries with no patterns are skipped here, unlike groups, and the first
                // entry that fits wins.
                if (!((SystemRule) each).gpus.isEmpty() && fits(((SystemRule) each).gpus, key)) {
                    entry = (SystemRule) each;
                    break;
                }
            }
            if (entry == null) {
                // With no matching entry, the system driver is added last, after every group.
                result.add(new Candidate(null));
            } else if (!broken(entry.reports, key, game, entry.gpus, soc)) {
                // The rank is clamped into the list. With three groups, rank 1 puts the system
                // driver second, rank 9 puts it last, and a negative rank puts it first. A
                // matching entry that has a bad report leaves it out.
                result.add(Math.max(0, Math.min(entry.rank, result.size())), new Candidate(null));
            }
        }
        return result;
    }
}
