/*
 * Builds a two-column screen of buttons that toggle or cycle BuildFlow options through static
 * BuildFlowClient calls, then relabel the pressed button from the newly read setting. Buttons are
 * added and relabeled by reflectively finding addRenderableWidget and setMessage by name on the
 * class chain. Closing the screen passes the stored parent back to
 * BuildFlowClient.setClientScreen.
 */
package dev.velvovel.buildflow;

import java.lang.reflect.Method;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BuildFlowSettingsScreen extends Screen {
    /**
     * Held as Object and handed back untouched on close, so this screen never calls into it.
     */
    private final Object parent;

    public BuildFlowSettingsScreen(Object parent) {
        super(Component.literal("BuildFlow Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Columns are 150 wide with a 10-pixel gap around the centre; for width 400 the left
        // column spans 45 to 195 and the right 205 to 355.
        int centerX = this.width / 2;
        int leftX = centerX - 155;
        int rightX = centerX + 5;
        // Rows start halfway up minus 100 but never above 48; with height 240 that gives 20, so 48
        // is used.
        int y = Math.max(48, this.height / 2 - 100);

        // Each handler toggles first and then rebuilds the label, because the label methods read
        // the setting as it stands when called.
        addButton(leftX, y, 150, autoLabel(), b -> {
            BuildFlowClient.settingsToggleAutoRefill();
            setButtonMessage(b, autoLabel());
        });
        addButton(rightX, y, 150, smartLabel(), b -> {
            BuildFlowClient.settingsToggleSmartPreRefill();
            setButtonMessage(b, smartLabel());
        });
        // A 24-pixel step leaves a 4-pixel gap under each 20-pixel button.
        y += 24;

        addButton(leftX, y, 150, hudLabel(), b -> {
            BuildFlowClient.settingsToggleHud();
            setButtonMessage(b, hudLabel());
        });
        addButton(rightX, y, 150, paletteLabel(), b -> {
            BuildFlowClient.settingsTogglePalette();
            setButtonMessage(b, paletteLabel());
        });
        y += 24;

        addButton(leftX, y, 150, compactLabel(), b -> {
            BuildFlowClient.settingsToggleCompactHud();
            setButtonMessage(b, compactLabel());
        });
        addButton(rightX, y, 150, anchorLabel(), b -> {
            BuildFlowClient.settingsCycleHudAnchor();
            setButtonMessage(b, anchorLabel());
        });
        y += 24;

        addButton(leftX, y, 150, smartThresholdLabel(), b -> {
            BuildFlowClient.settingsCycleSmartThreshold();
            setButtonMessage(b, smartThresholdLabel());
        });
        addButton(rightX, y, 150, lowThresholdLabel(), b -> {
            BuildFlowClient.settingsCycleLowThreshold();
            setButtonMessage(b, lowThresholdLabel());
        });
        // A wider 30-pixel step sets the action row apart from the option rows.
        y += 30;

        addButton(leftX, y, 150, "Reset session stats", b -> {
            BuildFlowClient.settingsResetSessionStats();
            // The text stays "Stats reset!" until init runs again and rebuilds the buttons.
            setButtonMessage(b, "Stats reset!");
        });
        addButton(rightX, y, 150, "Done", b -> onClose());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Text is drawn after the superclass pass so it sits on top of what that pass draws.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int centerX = this.width / 2;
        graphics.text(this.font, "BuildFlow 1.3.0", centerX - 48, 18, 0xFF55FFAA, true);
        graphics.text(this.font, "Release Candidate settings", centerX - 69, 31, 0xFFAAAAAA, true);
        // The tip is kept at least at y 205 so it stays below the button block on short windows.
        graphics.text(this.font, "Tip: every option saves instantly to config/buildflow.properties", centerX - 171, Math.max(205, this.height / 2 + 104), 0xFF999999, true);
    }

    @Override
    public void onClose() {
        BuildFlowClient.setClientScreen(parent);
    }

    /**
     * Every button is 20 pixels tall; only position, width, text and handler vary.
     */
    private void addButton(int x, int y, int width, String text, Button.OnPress onPress) {
        addRenderableReflective(Button.builder(Component.literal(text), onPress)
            .bounds(x, y, width, 20)
            .build());
    }

    // Looks up addRenderableWidget by name so the call works across mappings
    private void addRenderableReflective(Object widget) {
        // Searching starts at the runtime class and walks up the superclasses; the first declared
        // one-argument method with that name wins, and any thrown error is swallowed, so the
        // widget is simply not added if nothing matches.
        try {
            Class<?> c = getClass();
            while (c != null) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals("addRenderableWidget") && m.getParameterCount() == 1) {
                        m.setAccessible(true);
                        m.invoke(this, widget);
                        return;
                    }
                }
                c = c.getSuperclass();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the same superclass walk as addRenderableReflective, wrapping the text in a literal
     * Component before invoking.
     */
    private static void setButtonMessage(Object button, String text) {
        try {
            Class<?> c = button.getClass();
            while (c != null) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals("setMessage") && m.getParameterCount() == 1) {
                        m.setAccessible(true);
                        m.invoke(button, Component.literal(text));
                        return;
                    }
                }
                c = c.getSuperclass();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each label method reads the current value from BuildFlowClient, so calling it again after a
     * change yields the new text.
     */
    private static String autoLabel() { return "Auto-Refill: " + onOff(BuildFlowClient.settingAutoRefill()); }
    private static String smartLabel() { return "Smart Pre-Refill: " + onOff(BuildFlowClient.settingSmartPreRefill()); }
    private static String hudLabel() { return "HUD: " + onOff(BuildFlowClient.settingHud()); }
    private static String paletteLabel() { return "Recent Palette: " + onOff(BuildFlowClient.settingPalette()); }
    private static String compactLabel() { return "Compact HUD: " + onOff(BuildFlowClient.settingCompactHud()); }
    private static String anchorLabel() { return "HUD Position: " + BuildFlowClient.prettyAnchor(BuildFlowClient.settingHudAnchor()); }
    private static String smartThresholdLabel() { return "Pre-Refill At: " + BuildFlowClient.settingSmartThreshold(); }
    private static String lowThresholdLabel() { return "Low Warning At: " + BuildFlowClient.settingLowThreshold(); }
    private static String onOff(boolean value) { return value ? "ON" : "OFF"; }
}
