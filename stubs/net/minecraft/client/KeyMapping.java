// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final int keyCode;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.keyCode = keyCode;
    }

    /** True once for each press not yet consumed. */
    public boolean consumeClick() {
        if (clicks <= 0) return false;
        clicks--;
        return true;
    }

    /** The host's side: counts a press when the key is this mapping's; false otherwise. */
    public boolean press(int keyCode) {
        if (keyCode != this.keyCode) return false;
        clicks++;
        return true;
    }

    public static final class Category {
        public static Category register(Identifier id) { return new Category(); }
    }
}
