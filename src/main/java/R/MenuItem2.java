package R;

/** An item of a MenuPage; label() is the text of its row. */
public interface MenuItem2 extends LabelProvider {
}
