/*
 * Keeps one process-wide locator holding objects built by module classes named in manifest
 * metadata. registerModules collects every metadata key whose value equals a marker string and
 * whose class implements b_2, then resolves each class. resolve creates the module through its
 * no-argument constructor, resolves the classes returned by its a() first, then stores the result
 * of b(appContext) keyed by the module class. A set of classes still in progress turns a
 * dependency cycle into an exception, and failures during creation are wrapped in c_2.
 */
package app.di;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Lightweight service locator that builds singletons on demand from modules listed in the
 * manifest. Acyclic only, resolution detects cycles explicitly via a {@link HashSet}.
 */
public final class ServiceLocator {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    public static volatile ServiceLocator instance;
    public static final Object LOCK = new Object();

    public final Context appContext;  // Application Context for registration reads
    public final HashSet<Class<?>> moduleClasses;
    public final HashMap<Class<?>, Object> instances;

    public ServiceLocator(Context context) {
        // Keeps the application context, so the process-wide singleton does not hold on to the
        // context that was passed in.
        this.appContext = context.getApplicationContext();
        this.moduleClasses = new HashSet<>();
        this.instances = new HashMap<>();
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static ServiceLocator getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ServiceLocator(context);
                }
            }
        }
        return instance;
    }

    /**
     * Scans the given manifest metadata for entries carrying the DI marker value pointing at {@link
     * b_2} implementations, registers them and initializes them.
     */
    public final void registerModules(Bundle metadata) {
        String marker = appContext.getString(2131689507);
        if (metadata != null) {
            try {
                // One in-progress set is shared by every module resolved in this call.
                HashSet<Class<?>> resolving = new HashSet<>();
                for (String key : metadata.keySet()) {
                    if (marker.equals(metadata.getString(key))) {
                        Class<?> declared = Class.forName(key);
                        // Ensure cast-safety
                        if (b_2.class.isAssignableFrom(declared)) {
                            moduleClasses.add(declared);
                        }
                    }
                }
                // A module already built as another module's dependency is not created again,
                // because resolve checks instances first.
                for (Class<?> module : moduleClasses) {
                    resolve(module, resolving);
                }
            } catch (ClassNotFoundException caught) {
                throw new c_2(caught);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final Object resolve(Class<?> target, HashSet<Class<?>> resolving) {
        boolean tracing = A.b_2.x();
        try {
            if (tracing) {
                A.b_2.f(target.getSimpleName());
            }
            // Example: if A depends on B and B depends on A, resolving A adds A to the set and
            // resolves B; B's dependency A is still in the set, so this throws.
            if (resolving.contains(target)) {
                throw new IllegalStateException(
                    "Cannot initialize " + target.getName() + ". Cycle detected."
                );
            }
            if (!instances.containsKey(target)) {
                resolving.add(target);
                try {
                    // Needs an accessible no-argument constructor; any reflective failure is
                    // caught below and wrapped in c_2.
                    b_2 service = (b_2) target.getDeclaredConstructor().newInstance();
                    List<Class<?>> deps = service.a();
                    if (!deps.isEmpty()) {
                        for (Class<?> dep : deps) {
                            if (!instances.containsKey(dep)) {
                                resolve(dep, resolving);
                            }
                        }
                    }
                    Object created = service.b(appContext);
                    resolving.remove(target);
                    instances.put(target, created);
                } catch (Throwable caught) {
                    // Also catches exceptions from nested resolve calls, including the cycle
                    // IllegalStateException, so they reach the caller wrapped in c_2, once for
                    // each level.
                    throw new c_2(caught);
                }
            }
            // A module whose b() returned null is still counted as built, because containsKey then
            // holds and this returns null.
            return instances.get(target);
        } finally {
            // Runs on every exit path, including when an exception is thrown.
            Trace.endSection();
        }
    }
}
