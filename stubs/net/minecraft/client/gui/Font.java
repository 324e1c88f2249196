// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.client.gui;

public class Font { }
