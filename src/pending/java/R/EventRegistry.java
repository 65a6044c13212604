/*
 * Stores a listener list together with a host object, a kind code and an enabled flag. A
 * FragmentManager host gets kind 2 with enabled false, and an activity host gets the caller's kind
 * with enabled true; no constructor sets handler.
 */
package R;

import java.util.concurrent.CopyOnWriteArrayList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public final class EventRegistry {

    public final CopyOnWriteArrayList listeners;
    public e0.d_2 handler;
    public int kind;
    public Object host;
    public boolean enabled;

    public EventRegistry(boolean recomposeScope) {
        this.enabled = recomposeScope;
        this.listeners = new CopyOnWriteArrayList();
    }

    public EventRegistry(FragmentManager fragmentManager) {
        this(false);
        this.kind = 2;
        this.host = fragmentManager;
    }

    public EventRegistry(AppCompatActivity activity, int kind) {
        this(true);
        this.kind = kind;
        this.host = activity;
    }
}
