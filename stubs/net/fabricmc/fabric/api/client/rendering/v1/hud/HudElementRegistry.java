// Stand-in for Fabric API, written from the calls of the BuildFlow mod; not the real library.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() { }

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.add(element); }

    /** The host's side: the elements in drawing order. */
    public static List<HudElement> elements() { return ELEMENTS; }
}
