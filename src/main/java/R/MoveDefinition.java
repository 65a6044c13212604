/*
 * Holds a move's id, name, target, attribute and weapon maps and frame list; the constructor fills
 * in empty defaults for weapons and frames based on bit flags.
 */
package R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MoveDefinition {

    public final String id;
    public final String name;
    public final String target;
    public final Map attributes;
    public final Map weapons;
    public final List frames;

    public MoveDefinition(String id, String name, String target, Map attributes, Map weapons, ArrayList arrayList, int mask) {
        List frames = arrayList;
        // Bits of the mask select default values for omitted arguments
        if ((mask & 0x10) != 0) {
            weapons = MapsKt.emptyMap();
        }
        if ((mask & 0x20) != 0) {
            frames = CollectionsKt.emptyList();
        }
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(weapons, "weapons");
        Intrinsics.checkNotNullParameter(frames, "frames");
        this.id = id;
        this.name = name;
        this.target = target;
        this.attributes = attributes;
        this.weapons = weapons;
        this.frames = frames;
    }
}
