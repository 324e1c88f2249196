// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    /**
     * Container 0 is the player's own inventory menu, whose slots 9-35 carry the inventory's
     * numbers. A SWAP there trades that slot with hotbar slot button (0-8).
     */
    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType clickType, LocalPlayer player) {
        if (containerId != 0 || clickType != ClickType.SWAP || slot < 9 || slot > 35 || button < 0 || button > 8) return;
        Inventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(button);
        inventory.setItem(button, inventory.getItem(slot));
        inventory.setItem(slot, held);
    }
}
