// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button {
    private final OnPress onPress;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    private Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void setMessage(Component message) { this.message = message; }

    public Component getMessage() { return message; }

    public void onPress() { onPress.onPress(this); }

    /** Draws the button's frame and its label. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        // Draws an outline and a left-set label, where Minecraft draws a sprite and centres the
        // text.
        graphics.outline(x, y, width, height, 0xFFA0A0A0);
        graphics.text(font, message.getString(), x + 4, y + 6, 0xFFFFFFFF, true);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        /**
         * These stay 0 when bounds is never called, while Minecraft's builder defaults to 150 by
         * 20.
         */
        private int width;
        private int height;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() { return new Button(message, onPress, x, y, width, height); }
    }
}
