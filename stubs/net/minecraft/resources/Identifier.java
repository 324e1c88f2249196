// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.resources;

public final class Identifier {
    private Identifier() { }

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(); }
}
