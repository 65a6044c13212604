/*
 * Works out where first-run setup stands and how to show its progress. getStatus combines the
 * folder, disc-image, library and preference checks into a SetupStage. The percent and text
 * helpers turn a StatusInfo phase and its done/total counts into one progress value from 0 to 98
 * and a label. Each check reads fresh GamePrefs from the given Context, so calls share only the
 * static enabled flag and the static GameVariant and PathChecks data.
 */
package R;

import android.content.Context;
import android.content.ContextWrapper;

import core.FileScanner;
import core.GameVariant;
import core.PathChecks;
import core.SetupStage;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GameStatus {
    /**
     * True only when a game variant is available and AppFlags.disabled is false. It is computed
     * once, when the class loads.
     */
    public static final boolean enabled;

    static {
        boolean z;
        if (GameVariant.available) {
            String label = AppFlags.label;
            if (!AppFlags.disabled) {
                z = true;
            } else {
                z = false;
            }
        } else {
            z = false;
        }
        enabled = z;
    }

    /**
     * Returns true when PathChecks is off or there are no variants. Otherwise it returns true only
     * if PathChecks.isValid accepts every variant's name, and it stops at the first name it
     * rejects.
     */
    public static boolean librariesBuilt(Context context) {
        if (PathChecks.enabled) {
            List all = GameVariant.variants;
            if (!all.isEmpty()) {
                Iterator iterator = all.iterator();
                GameVariant flavor;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }
                    flavor = (GameVariant) iterator.next();
                    boolean checksEnabled = PathChecks.enabled;
                } while (PathChecks.isValid(context, flavor.name()));
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every variant matches the game folder, it waits for no second disc's content
     * (DriverCatalog.awaitsSecondDisc), and no path was passed in. A non-null str always gives false.
     */
    public static boolean gameFilesReady(Context context, String str) {
        GamePrefs gamePrefs = new GamePrefs(context);
        if (gameFolderMatches(context)) {
            String gameDirectory = gamePrefs.getGameDirectory();
            String installDiscImage = gamePrefs.getInstallDiscImage();
            if (!DriverCatalog.awaitsSecondDisc(gameDirectory, installDiscImage) && str == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty variant list counts as a match. Otherwise every variant must accept the saved game
     * directory, and the loop ends at the first one that does not.
     */
    public static boolean gameFolderMatches(Context context) {
        String gameDirectory = new GamePrefs(context).getGameDirectory();
        List all = GameVariant.variants;
        boolean allMatch = true;
        if (!all.isEmpty()) {
            Iterator iterator = all.iterator();
            do {
                if (!iterator.hasNext()) {
                    return allMatch;
                }
            } while (((GameVariant) iterator.next()).matchesPath(gameDirectory));
            allMatch = false;
        }
        return allMatch;
    }

    /**
     * Maps four fixed codes to string resources. A null code or any other value yields null, not a
     * fallback label.
     */
    public static String getLabelForCode(Context context, Long l) {
        Integer valueOf;
        if (l != null && l.longValue() == 1096157207L) {
            valueOf = Integer.valueOf(2131689794);
        } else if (l != null && l.longValue() == 1096157387L) {
            valueOf = Integer.valueOf(2131689795);
        } else if (l != null && l.longValue() == 1096157158L) {
            valueOf = Integer.valueOf(2131689783);
        } else if (l == null || l.longValue() != 1096157460L) {
            valueOf = null;
        } else {
            valueOf = Integer.valueOf(2131689782);
        }
        if (valueOf != null) {
            return context.getString(valueOf.intValue());
        }
        return null;
    }

    public static String getDefaultLabel(Context context) {
        // Looks up the label for GameVariant.titleId, so the result is null whenever that id is
        // not one of the four known codes.
        return getLabelForCode(context, GameVariant.titleId);
    }

    // Returns the first non-empty image path for which resolvePath gives null.
    public static String findMissingImage(Context context) {
        // The disc image is checked before the install disc image, so it is reported first when
        // both are missing. Empty paths are skipped, and null comes back when none is missing.
        String[] paths = new String[2];
        GamePrefs gamePrefs = new GamePrefs(context);
        paths[0] = gamePrefs.getDiscImage();
        paths[1] = gamePrefs.getInstallDiscImage();
        Iterator iterator = CollectionsKt.listOf(paths).iterator();
        while (true) {
            Object o;
            if (iterator.hasNext()) {
                o = iterator.next();
                String str = (String) o;
                if (str.length() <= 0) {
                    continue;
                }
                byte[] bytes = InstallerData.bytes;
                String str2 = FileScanner.resolvePath(context, str);
                GameInstaller.validatePath(str2);
                if (str2 != null) {
                    continue;
                }
            } else {
                o = null;
            }
            return (String) o;
        }
    }

    /**
     * Ordinals 0 and 1 become stage 1, ordinal 2 becomes stage 2, and ordinals 3 and 4 become
     * stage 3. Any other ordinal throws.
     */
    public static int getStageIndex(SetupStage setupStep) {
        switch (setupStep.ordinal()) {
            case 0:
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
            case 4:
                return 3;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Each phase maps to a fixed band: ordinal 2 fills 0–8, 1 fills 8–12, 3 fills 12–22, 4 fills
     * 22–97, and 5 sits at 98. For example, ordinal 4 with 50 of 100 done gives 22 + 50*75/100 =
     * 59.
     */
    public static int getOverallPercent(StatusInfo statusInfo) {
        switch (statusInfo.phase.ordinal()) {
            case 0:
                return 0;
            case 1:
                // Without a known total this phase shows 0, not the band start of 8 that
                // scaleProgress would return.
                if (statusInfo.total > 0) {
                    return scaleProgress(statusInfo, 8, 12);
                }
                return 0;
            case 2:
                return scaleProgress(statusInfo, 0, 8);
            case 3:
                return scaleProgress(statusInfo, 12, 22);
            case 4:
                return scaleProgress(statusInfo, 22, 97);
            case 5:
                return 98;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Maps done/total linearly onto [i, i2]. done is first clamped into 0..total, and multiplying
     * before the integer division keeps precision: 3 of 4 in the 0–8 band gives 0 + 3*8/4 = 6. A
     * total of zero or less returns i, which also avoids dividing by zero.
     */
    public static final int scaleProgress(StatusInfo statusInfo, int i, int i2) {
        int total = statusInfo.total;
        if (total > 0) {
            return i + RangesKt.coerceIn(statusInfo.done, 0, total) * (i2 - i) / statusInfo.total;
        }
        return i;
    }

    public static String getProgressText(ContextWrapper wrapper, StatusInfo statusInfo) {
        String string;
        switch (statusInfo.phase.ordinal()) {
            case 0:
                string = wrapper.getString(2131690062);
                break;
            case 1:
            case 3:
                string = wrapper.getString(2131690057);
                break;
            case 2:
                // This phase shows the raw done and total counts instead of a percent.
                return wrapper.getString(2131690063, Integer.valueOf(statusInfo.done), Integer.valueOf(statusInfo.total));
            case 4:
                String string2 = wrapper.getString(2131690056, Integer.valueOf(getOverallPercent(statusInfo)));
                long etaSeconds = statusInfo.etaSeconds;
                // A negative ETA counts as unknown and gets its own text. An ETA under 90 seconds
                // gets a fixed short text.
                if (etaSeconds < 0) {
                    string = wrapper.getString(2131690053);
                } else if (etaSeconds < 90) {
                    string = wrapper.getString(2131690052);
                } else {
                    // Adding 30 before dividing rounds to the nearest minute: 150 s gives 180/60 =
                    // 3, and 90 s gives 2.
                    string = wrapper.getString(2131690051, Long.valueOf((etaSeconds + 30) / 60));
                }
                return string2 + " " + string;
            case 5:
                string = wrapper.getString(2131690046);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return string;
    }

    public static SetupStage getStatus(Context context) {
        GamePrefs gamePrefs = new GamePrefs(context);
        // A missing image that is not the disc image, such as the install disc image, passes the
        // first test. gameFilesReady then returns false for it, so setup lands on SECOND_DISC.
        String missingImage = findMissingImage(context);
        // The checks run in order and the first one that fails picks the step. DISC comes unless
        // the game folder matches and the found path is not the disc image. After that come
        // SECOND_DISC, then BUILD if a library is not built, then DLC until "setupFinished" is set,
        // and finally DONE.
        return gameFolderMatches(context) && (missingImage == null || !missingImage.equals(gamePrefs.getDiscImage())) ? !gameFilesReady(context, missingImage) ? SetupStage.SECOND_DISC : !librariesBuilt(context) ? SetupStage.BUILD : !gamePrefs.getPrefs().getBoolean("setupFinished", false) ? SetupStage.DLC : SetupStage.DONE : SetupStage.DISC;
    }
}
