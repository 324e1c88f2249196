// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** Null while no world is joined, like gameMode. */
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Font font = new Font();
    private final Window window = new Window();

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    /** Opens the screen over the game, sized to the window, or closes the open one when given null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.open(font, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
