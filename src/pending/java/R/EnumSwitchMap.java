/*
 * Builds a table from Variant ordinals to case labels 1 to 5, sized to the number of Variant
 * constants.
 */
package R;

/**
 * Maps {@link Variant} ordinals to switch case labels.
 */
public abstract class EnumSwitchMap {

    public static final int[] $SwitchMap$R$Variant;

    static {
        // Ordinal 3 maps to 1, 4 to 2, 1 to 3, 2 to 4 and 0 to 5. Any ordinal past 4 keeps 0,
        // which matches no label.
        int[] map = new int[Variant.values().length];
        try {
            map[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[0] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$R$Variant = map;
    }
}
