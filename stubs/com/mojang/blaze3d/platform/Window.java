// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package com.mojang.blaze3d.platform;

/**
 * An 854 by 480 window at GUI scale 2.
 */
public final class Window {
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
}
