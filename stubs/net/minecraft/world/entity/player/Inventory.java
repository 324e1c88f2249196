// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * Slots 0-8 are the hotbar, 9-35 the main inventory, 36-40 armour and offhand.
 */
public class Inventory {
    public int selected;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public int getContainerSize() { return items.length; }
}
