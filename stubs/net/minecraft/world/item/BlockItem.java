// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.world.item;

/** An item that places a block. */
public class BlockItem extends Item {
    public BlockItem(String name) {
        super(name);
    }
}
