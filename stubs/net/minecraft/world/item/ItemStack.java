// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }

    public int getCount() { return count; }

    public boolean isEmpty() { return item == null || count <= 0; }

    public void shrink(int amount) { count -= amount; }

    public Component getHoverName() { return Component.literal(String.valueOf(item)); }
}
