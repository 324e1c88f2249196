// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package com.mojang.blaze3d.platform;

/**
 * Key codes are the keyboard's: a letter key's code is its upper-case character.
 */
public final class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_G = 71;
    public static final int KEY_H = 72;
    public static final int KEY_O = 79;
    public static final int KEY_P = 80;
    public static final int KEY_R = 82;
    public static final int KEY_V = 86;

    private InputConstants() { }

    public enum Type { KEYSYM }
}
