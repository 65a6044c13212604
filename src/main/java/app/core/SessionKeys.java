/*
 * A fixed, ordered list of key names built once with listOf; the private constructor means the
 * class is only a holder for it.
 */
package app.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The keys the session recorder writes into current.txt after the library's own, in that order;
 * they replace a library entry of the same name.
 */
public final class SessionKeys {
    public static final List KEYS = CollectionsKt.listOf(new String[]{"game", "game_version", "mode", "preset",
            "scene_scale", "shadows", "fps_limit", "multiplier", "thermal"});

    private SessionKeys() {
    }
}
