// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width;
    public int height;
    protected Font font;
    private final Component title;
    private final List<Button> buttons = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    protected void init() { }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Button button : buttons) button.extractRenderState(graphics, font);
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        buttons.add(widget);
        return widget;
    }

    /** The host's side: sizes the screen, drops the buttons of an earlier opening and builds it anew. */
    public final void open(Font font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;
        buttons.clear();
        init();
    }

    /** The host's side: presses the first button whose label starts with the text; false when none does. */
    public final boolean click(String text) {
        for (Button button : buttons) {
            if (button.getMessage().getString().startsWith(text)) {
                button.onPress();
                return true;
            }
        }
        return false;
    }
}
