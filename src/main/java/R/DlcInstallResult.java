/*
 * Reports the outcome of adding add-on packages: which were copied, how many were already present,
 * and what went wrong. All three fields are fixed when the result is created.
 */
package R;

import java.util.ArrayList;

/** What adding packages did (PackageLister.installFromSources). */
public final class DlcInstallResult {
    /** The names of the packages copied in. */
    public final ArrayList<String> installed;
    /** How many were already there with the same size. */
    public final int skipped;
    /** One message for each package that could not be used. */
    public final ArrayList<String> errors;

    public DlcInstallResult(ArrayList<String> installed, int skipped, ArrayList<String> errors) {
        this.installed = installed;
        this.skipped = skipped;
        this.errors = errors;
    }
}
