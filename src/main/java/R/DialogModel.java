package R;

import java.util.List;

/** The name MenuAction gives a menu page. */
public final class DialogModel extends MenuPage {
    public DialogModel(String title, List rows, String footer) {
        super(title, rows, footer);
    }
}
