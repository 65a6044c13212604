package R;

import java.util.List;

/**
 * One page of the in-game menu: a title, its items (MenuItem2: OptionRow or OptionItem) and a
 * footer that OptionMenu shows as the subtitle (an empty one hides its line).
 */
public class MenuPage {
    public final String title;
    public final List items;
    public final String subtitle;

    public MenuPage(String title, List items, String subtitle) {
        this.title = title;
        this.items = items;
        this.subtitle = subtitle;
    }
}
