package R;

/** An entry shown by its label (NamedTask). */
public interface LabeledEntry {
    String getLabel();
}
