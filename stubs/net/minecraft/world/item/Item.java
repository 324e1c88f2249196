// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.world.item;

public class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
