/*
 * Maps each game variant to the name the app shows for it.
 */
package R;

import core.GameVariant;

/** The names the app shows for the game variants, e.g. in the settings' result dialogs. */
public final class FlavorLabels {
    /** Both variants of this build have a name of their own. */
    public static final boolean enabled = true;

    private FlavorLabels() {
    }

    public static String label(GameVariant variant) {
        // Any variant other than CAMPAIGN shows as Multiplayer.
        return variant == GameVariant.CAMPAIGN ? "Campaign" : "Multiplayer";
    }
}
