// Stand-in for Fabric API, written from the calls of the BuildFlow mod; not the real library.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() { }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        MAPPINGS.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> registered() { return MAPPINGS; }

    /** The host's side: one press of the key reaches each mapping bound to it; false when none is. */
    public static boolean press(int keyCode) {
        boolean bound = false;
        for (KeyMapping mapping : MAPPINGS) bound |= mapping.press(keyCode);
        return bound;
    }
}
