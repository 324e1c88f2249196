// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
package net.minecraft.client.gui;

/**
 * The renderer's stand-in: prints each fill, outline and text with its position and colour.
 */
public class GuiGraphicsExtractor {
    public void fill(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("fill %d,%d to %d,%d #%08X%n", x1, y1, x2, y2, color);
    }

    public void outline(int x, int y, int width, int height, int color) {
        System.out.printf("outline %d,%d %dx%d #%08X%n", x, y, width, height, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        System.out.printf("text %d,%d #%08X %s%n", x, y, color, text);
    }
}
