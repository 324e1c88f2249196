/*
 * Tracks the block item in the selected hotbar slot, counts it across the whole inventory and
 * swaps a fuller stack from main storage into the hotbar when the held stack runs out or runs low.
 * Most game access goes through reflection helpers that search fields and methods up the class
 * chain under several candidate names. A failure sets a compatibility flag that the HUD shows
 * instead of throwing. All state is static: every end-of-tick callback counts down cooldowns,
 * drains key presses, refreshes palette counts and runs refill logic, and the HUD callback reads
 * the same fields to draw its panel. Settings are kept in a properties file in the Fabric config
 * directory and change through keys or through package-level accessors.
 */
package dev.velvovel.buildflow;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Client entry point and the only holder of mod state; every field is static, so each callback and
 * accessor shares one copy.
 */
public final class BuildFlowClient implements ClientModInitializer {
    public static final String MOD_ID = "buildflow";

    private static final int DEFAULT_LOW_THRESHOLD = 16;
    private static final int PALETTE_SIZE = 5;
    private static final int DEFAULT_SMART_REFILL_THRESHOLD = 8;
    /**
     * Sixty seconds in nanoseconds. Placement timestamps older than this are purged, so the queue
     * size reads directly as blocks per minute.
     */
    private static final long RATE_WINDOW_NANOS = 60_000_000_000L;

    /**
     * Array order sets the cycling order used by the settings accessors, and normalizeAnchor
     * accepts only these four strings.
     */
    private static final String[] HUD_ANCHORS = {"TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT"};
    /**
     * nextValue steps through these arrays. A loaded value outside an array, such as a low
     * threshold of 20, makes the next cycle jump to the first element.
     */
    private static final int[] SMART_THRESHOLDS = {4, 8, 16, 32};
    private static final int[] LOW_THRESHOLDS = {8, 16, 32, 64};

    /**
     * Item object of the held block, compared by identity everywhere. Null means nothing is
     * tracked, and it can stay set while the held slot is empty.
     */
    private static Object trackedBlockItem;
    private static String trackedName = "";
    private static int trackedTotal;
    /**
     * Last hotbar slot seen by the tick handler. A value of -1 makes the next readable slot count
     * as a selection change.
     */
    private static int selectedSlot = -1;
    /**
     * The counters from here down are decremented once per tick in onEndTick and gate refills, the
     * refill flash, notices, palette recounts and manual actions.
     */
    private static int refillCooldown;
    private static int refillFlashTicks;
    private static int noticeTicks;
    private static String noticeText = "";
    private static int paletteRefreshCooldown;
    /**
     * Set by any caught failure. Only a successful track clears it.
     */
    private static boolean compatibilityIssue;
    /**
     * Lets the tick handler reset the session once, on the tick the player disappears, rather than
     * on every tick without a player.
     */
    private static boolean hadPlayer;
    private static int quickActionCooldown;

    /**
     * Baseline for usage detection: the item and its inventory total at the last observation. A
     * total of -1 means no baseline, so the next observation only records one.
     */
    private static Object lastObservedItem;
    private static int lastObservedTotal = -1;
    private static int sessionMaterialsUsed;
    private static int sessionRefills;
    private static int sessionQuickRestocks;
    private static int sessionPeakRate;
    /**
     * One nanoTime entry per block consumed, appended in time order so purging only needs to
     * inspect the head.
     */
    private static final Deque<Long> PLACEMENT_TIMES = new ArrayDeque<>();

    private static boolean autoRefillEnabled = true;
    private static boolean hudEnabled = true;
    private static boolean paletteExpanded = true;
    private static boolean smartPreRefillEnabled = true;
    private static int lowThreshold = DEFAULT_LOW_THRESHOLD;
    private static int smartRefillThreshold = DEFAULT_SMART_REFILL_THRESHOLD;
    private static boolean compactHud;
    private static String hudAnchor = "TOP_LEFT";

    /**
     * A pinned item overrides the tracked one in the HUD. It is kept independently of the palette
     * because it can fall out of the five-entry list.
     */
    private static Object pinnedItem;
    private static String pinnedName = "";
    private static int pinnedTotal;

    private static KeyMapping toggleRefillKey;
    private static KeyMapping toggleHudKey;
    private static KeyMapping togglePaletteKey;
    private static KeyMapping quickRestockKey;
    private static KeyMapping cyclePaletteKey;
    private static KeyMapping pinMaterialKey;
    private static KeyMapping settingsKey;

    /**
     * Recent block materials, most recent first, capped at PALETTE_SIZE entries.
     */
    private static final Deque<MaterialEntry> RECENT = new ArrayDeque<>();

    @Override
    public void onInitializeClient() {
        // Settings are loaded before registration so the first tick and the first HUD frame
        // already use the saved values.
        loadConfig();

        // Keys, the tick hook and the HUD hook each have their own try block, so one failing
        // registration does not stop the others. A key that fails to register stays null, and
        // handleKeys skips it.
        try {
            // All seven keys share one category registered under the mod id. The defaults are B,
            // H, P, R, V, G and O.
            KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, MOD_ID));
            toggleRefillKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.buildflow.toggle_refill", InputConstants.Type.KEYSYM, InputConstants.KEY_B, category));
            toggleHudKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.buildflow.toggle_hud", InputConstants.Type.KEYSYM, InputConstants.KEY_H, category));
            togglePaletteKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.buildflow.toggle_palette", InputConstants.Type.KEYSYM, InputConstants.KEY_P, category));
            quickRestockKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.buildflow.quick_restock", InputConstants.Type.KEYSYM, InputConstants.KEY_R, category));
            cyclePaletteKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.buildflow.cycle_palette", InputConstants.Type.KEYSYM, InputConstants.KEY_V, category));
            pinMaterialKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.buildflow.pin_material", InputConstants.Type.KEYSYM, InputConstants.KEY_G, category));
            settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.buildflow.settings", InputConstants.Type.KEYSYM, InputConstants.KEY_O, category));
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }

        try {
            ClientTickEvents.END_CLIENT_TICK.register(BuildFlowClient::onEndTick);
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
        try {
            HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "buildflow_hud"), BuildFlowClient::renderHud);
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * Order matters: cooldowns and the rate window age first, then queued key presses run, then
     * game state is read and refill logic may act at most once per tick.
     */
    private static void onEndTick(Minecraft client) {
        if (refillCooldown > 0) refillCooldown--;
        if (refillFlashTicks > 0) refillFlashTicks--;
        if (noticeTicks > 0) noticeTicks--;
        if (paletteRefreshCooldown > 0) paletteRefreshCooldown--;
        if (quickActionCooldown > 0) quickActionCooldown--;
        // Purging every tick lets the displayed rate fall back to zero while nothing is being
        // placed.
        purgePlacementTimes();

        handleKeys(client);

        try {
            Object player = getFieldValueOrNull(client, "player");
            // No player means the client is not in a world. Session stats and the palette are
            // cleared only on the transition; tracked state and cooldowns are cleared on every
            // tick without a player.
            if (player == null) {
                if (hadPlayer) {
                    resetSession();
                }
                hadPlayer = false;
                clearTrackedState();
                return;
            }
            hadPlayer = true;

            Object inventory = invokeNoArg(player, "getInventory");
            if (inventory == null) {
                compatibilityIssue = true;
                return;
            }

            // Palette totals are recounted at most every 10 ticks, because each count scans the
            // whole inventory through reflection. The pinned item's count is kept on its own as well,
            // since the pin may drop out of the palette.
            if (paletteRefreshCooldown <= 0) {
                refreshPaletteTotals(inventory);
                if (pinnedItem != null) {
                    pinnedTotal = countItem(inventory, pinnedItem);
                    updatePaletteTotal(pinnedItem, pinnedTotal);
                }
                paletteRefreshCooldown = 10;
            }

            // An unreadable slot comes back as -1 and is skipped here, as is anything outside the
            // nine hotbar slots.
            int slot = readSelectedSlot(inventory);
            if (slot < 0 || slot > 8) return;

            Object heldStack = invokeIntArg(inventory, "getItem", slot);
            boolean heldEmpty = isEmpty(heldStack);

            // On a slot change the new block is tracked with selectionChanged set, which
            // rebaselines usage so switching between items is never counted as placement.
            // Returning here delays any refill to the next tick.
            if (slot != selectedSlot) {
                selectedSlot = slot;
                if (!heldEmpty && isBlockStack(heldStack)) {
                    track(heldStack, inventory, true);
                } else {
                    stopTrackingCurrent();
                }
                return;
            }

            // Held slot not empty. A held block is observed for usage and may be pre-refilled. A
            // non-block item ends tracking unless a pin exists, in which case tracking is kept.
            if (!heldEmpty) {
                if (isBlockStack(heldStack)) {
                    track(heldStack, inventory, false);
                    if (autoRefillEnabled && smartPreRefillEnabled && refillCooldown <= 0 && !isScreenOpen(client)) {
                        int currentCount = getCount(heldStack);
                        // Example: threshold 8, held stack 5, fullest main-storage stack 40 at
                        // index 20. The swap puts 40 in the hand and moves the 5 into index 20,
                        // then blocks refills for 5 ticks.
                        if (currentCount > 0 && currentCount <= smartRefillThreshold) {
                            StackLocation best = findBestMainInventoryStack(inventory, invokeNoArg(heldStack, "getItem"));
                            // An index of 9 or more means a stack was found in main storage (the
                            // helper reports -1 for none). Requiring a strictly larger count stops
                            // two equal stacks from being swapped back and forth.
                            if (best.index >= 9 && best.count > currentCount) {
                                Object interactionManager = getFieldValueOrNull(client, "gameMode");
                                if (interactionManager != null && swapIntoHotbar(interactionManager, player, best.index, slot)) {
                                    refillCooldown = 5;
                                    refillFlashTicks = 28;
                                    sessionRefills++;
                                    showNotice("Smart refill: " + best.count + " ready");
                                }
                            }
                        }
                    }
                } else if (pinnedItem == null) {
                    stopTrackingCurrent();
                }
                return;
            }

            // Held slot empty: the tracked item survives from when the last block of that stack
            // was placed, and it selects which material to pull back in.
            if (trackedBlockItem == null) return;

            // Recounting here also records the final placement that emptied the slot, and keeps
            // the palette entry's total current.
            updateTrackedTotal(inventory, trackedBlockItem);
            // A total of zero means none of the item is left anywhere, so there is nothing to
            // refill from.
            if (!autoRefillEnabled || trackedTotal <= 0 || refillCooldown > 0) return;
            if (isScreenOpen(client)) return;

            StackLocation best = findBestMainInventoryStack(inventory, trackedBlockItem);
            // Only indices 9 to 35 are searched. Copies left only in other hotbar slots (or
            // nowhere) give an index below 9, and no swap is made.
            if (best.index < 9) return;

            Object interactionManager = getFieldValueOrNull(client, "gameMode");
            if (interactionManager == null) return;

            if (swapIntoHotbar(interactionManager, player, best.index, slot)) {
                refillCooldown = 4;
                refillFlashTicks = 28;
                sessionRefills++;
                showNotice("Hotbar refilled");
            }
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * Each loop drains every press queued since the last tick. Toggles flip once per press and
     * save the config each time, so two presses in one tick cancel out.
     */
    private static void handleKeys(Minecraft client) {
        try {
            if (toggleRefillKey != null) {
                while (toggleRefillKey.consumeClick()) {
                    autoRefillEnabled = !autoRefillEnabled;
                    showNotice("Auto-refill " + (autoRefillEnabled ? "ON" : "OFF"));
                    saveConfig();
                }
            }
            if (toggleHudKey != null) {
                while (toggleHudKey.consumeClick()) {
                    hudEnabled = !hudEnabled;
                    showNotice("HUD " + (hudEnabled ? "ON" : "OFF"));
                    saveConfig();
                }
            }
            if (togglePaletteKey != null) {
                while (togglePaletteKey.consumeClick()) {
                    paletteExpanded = !paletteExpanded;
                    showNotice("Palette " + (paletteExpanded ? "ON" : "OFF"));
                    saveConfig();
                }
            }
            if (quickRestockKey != null) {
                while (quickRestockKey.consumeClick()) {
                    quickRestock(client);
                }
            }
            if (cyclePaletteKey != null) {
                while (cyclePaletteKey.consumeClick()) {
                    cycleRecentPalette(client);
                }
            }
            if (pinMaterialKey != null) {
                while (pinMaterialKey.consumeClick()) {
                    togglePinnedMaterial(client);
                }
            }
            if (settingsKey != null) {
                while (settingsKey.consumeClick()) {
                    openSettingsScreen(client);
                }
            }
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * Manual refill of the held block. Unlike smart refill, it ignores the auto-refill flag and
     * the pre-refill threshold, but it still needs a strictly larger main-storage stack. Setting
     * both cooldowns keeps auto-refill from swapping again straight after.
     */
    private static void quickRestock(Minecraft client) {
        if (quickActionCooldown > 0 || client == null || isScreenOpen(client)) return;
        try {
            Object player = getFieldValueOrNull(client, "player");
            if (player == null) return;
            Object inventory = invokeNoArg(player, "getInventory");
            int slot = readSelectedSlot(inventory);
            if (slot < 0 || slot > 8) return;
            Object heldStack = invokeIntArg(inventory, "getItem", slot);
            if (heldStack == null || isEmpty(heldStack) || !isBlockStack(heldStack)) {
                showNotice("Hold a building block first");
                return;
            }
            Object item = invokeNoArg(heldStack, "getItem");
            int current = getCount(heldStack);
            StackLocation best = findBestMainInventoryStack(inventory, item);
            if (best.index >= 9 && best.count > current) {
                Object interactionManager = getFieldValueOrNull(client, "gameMode");
                if (interactionManager != null && swapIntoHotbar(interactionManager, player, best.index, slot)) {
                    quickActionCooldown = 5;
                    refillCooldown = 5;
                    refillFlashTicks = 28;
                    sessionRefills++;
                    sessionQuickRestocks++;
                    showNotice("Quick restock: " + best.count + " blocks");
                }
            } else {
                showNotice("Already using the fullest stack");
            }
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * With a pin present, any press removes it regardless of what is held. Otherwise the held
     * block is pinned and its total is counted right away rather than waiting for the ten-tick
     * refresh.
     */
    private static void togglePinnedMaterial(Minecraft client) {
        try {
            if (pinnedItem != null) {
                pinnedItem = null;
                pinnedName = "";
                showNotice("Material unpinned");
                return;
            }
            if (client == null) return;
            Object player = getFieldValueOrNull(client, "player");
            if (player == null) return;
            Object inventory = invokeNoArg(player, "getInventory");
            int slot = readSelectedSlot(inventory);
            if (slot < 0 || slot > 8) return;
            Object heldStack = invokeIntArg(inventory, "getItem", slot);
            if (heldStack == null || isEmpty(heldStack) || !isBlockStack(heldStack)) {
                showNotice("Hold a block to pin it");
                return;
            }
            pinnedItem = invokeNoArg(heldStack, "getItem");
            pinnedName = stackDisplayName(heldStack);
            pinnedTotal = countItem(inventory, pinnedItem);
            showNotice("Pinned: " + trim(pinnedName, 24));
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * Moves to the next palette material after the held one. It prefers selecting a hotbar slot
     * that already holds that material, and otherwise swaps the fullest main-storage stack into
     * the current slot.
     */
    private static void cycleRecentPalette(Minecraft client) {
        if (quickActionCooldown > 0 || client == null || RECENT.isEmpty() || isScreenOpen(client)) return;
        try {
            Object player = getFieldValueOrNull(client, "player");
            if (player == null) return;
            Object inventory = invokeNoArg(player, "getInventory");
            int slot = readSelectedSlot(inventory);
            if (slot < 0 || slot > 8) return;
            Object current = null;
            Object heldStack = invokeIntArg(inventory, "getItem", slot);
            if (heldStack != null && !isEmpty(heldStack)) current = invokeNoArg(heldStack, "getItem");

            List<MaterialEntry> entries = new ArrayList<>(RECENT);
            if (entries.size() < 2) {
                showNotice("Use more block types to build a palette");
                return;
            }
            // If the held item is not in the palette, the index stays -1, so the first offset
            // lands on entry 0, the most recent material.
            int currentIndex = -1;
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).item == current) {
                    currentIndex = i;
                    break;
                }
            }
            // Example with entries [A, B, C] while holding B (index 1): the loop tries C, then A,
            // then B. The last attempt is always the held material itself, so a full pass ends
            // back on it.
            for (int offset = 1; offset <= entries.size(); offset++) {
                MaterialEntry entry = entries.get((currentIndex + offset + entries.size()) % entries.size());
                int hotbarSlot = findHotbarStack(inventory, entry.item);
                // The selected slot is changed by writing the inventory's int field directly. If
                // that write fails, the same material can still be brought in by the swap below.
                if (hotbarSlot >= 0 && writeSelectedSlot(inventory, hotbarSlot)) {
                    quickActionCooldown = 3;
                    showNotice("Palette: " + trim(entry.name, 24));
                    return;
                }
                StackLocation location = findBestMainInventoryStack(inventory, entry.item);
                if (location.index >= 9) {
                    Object interactionManager = getFieldValueOrNull(client, "gameMode");
                    if (interactionManager != null && swapIntoHotbar(interactionManager, player, location.index, slot)) {
                        quickActionCooldown = 5;
                        refillCooldown = 5;
                        showNotice("Palette: " + trim(entry.name, 24));
                        return;
                    }
                }
            }
            showNotice("Palette materials are out of stock");
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * Updates the tracked item, name and total and moves the material to the front of the palette.
     * A new selection, a different item or a missing baseline only records a baseline, so a lower
     * total after switching items is never counted as placement.
     */
    private static void track(Object stack, Object inventory, boolean selectionChanged) throws Exception {
        Object item = invokeNoArg(stack, "getItem");
        if (item == null) return;

        String name = stackDisplayName(stack);
        int total = countItem(inventory, item);
        boolean sameItem = trackedBlockItem == item;
        trackedBlockItem = item;
        trackedName = name;
        trackedTotal = total;
        rememberMaterial(item, name, total);

        if (selectionChanged || !sameItem || lastObservedItem != item || lastObservedTotal < 0) {
            lastObservedItem = item;
            lastObservedTotal = total;
        } else {
            observeUsage(item, total);
        }
        // A successful track proves that the reflective lookups work, so the compatibility warning
        // is cleared here and only here.
        compatibilityIssue = false;
    }

    /**
     * Used while the held slot is empty. The recount feeds usage tracking and the matching palette
     * entry in one pass.
     */
    private static void updateTrackedTotal(Object inventory, Object item) throws Exception {
        int total = countItem(inventory, item);
        trackedTotal = total;
        observeUsage(item, total);
        updatePaletteTotal(item, total);
    }

    /**
     * Counts drops in the item's total as placed blocks. Example: baseline 40, new total 37 gives
     * a delta of 3, so 3 is added to the used count and three timestamps are queued.
     */
    private static void observeUsage(Object item, int total) {
        if (lastObservedItem != item || lastObservedTotal < 0) {
            lastObservedItem = item;
            lastObservedTotal = total;
            return;
        }
        int delta = lastObservedTotal - total;
        // Gains (negative delta) and drops over 64 at once are not counted, but the baseline below
        // still moves to the new total, so they never distort later deltas.
        if (delta > 0 && delta <= 64) {
            sessionMaterialsUsed += delta;
            long now = System.nanoTime();
            for (int i = 0; i < delta; i++) {
                PLACEMENT_TIMES.addLast(now);
            }
            purgePlacementTimes();
            // The window is purged before the peak is taken, so the peak is the highest number of
            // blocks placed within any 60-second span, counted as soon as the blocks are.
            sessionPeakRate = Math.max(sessionPeakRate, PLACEMENT_TIMES.size());
        }
        lastObservedTotal = total;
    }

    /**
     * Move-to-front by item identity. An existing entry is removed and re-added with fresh name
     * and total, so the deque never holds duplicates, and the oldest entries are evicted past
     * PALETTE_SIZE.
     */
    private static void rememberMaterial(Object item, String name, int total) {
        MaterialEntry existing = null;
        for (MaterialEntry entry : RECENT) {
            if (entry.item == item) {
                existing = entry;
                break;
            }
        }
        if (existing != null) RECENT.remove(existing);
        RECENT.addFirst(new MaterialEntry(item, name, total));
        while (RECENT.size() > PALETTE_SIZE) RECENT.removeLast();
    }

    /**
     * Updates only an entry that already exists and never inserts one; items outside the palette
     * are ignored.
     */
    private static void updatePaletteTotal(Object item, int total) {
        for (MaterialEntry entry : RECENT) {
            if (entry.item == item) {
                entry.total = total;
                return;
            }
        }
    }

    /**
     * A failure partway through leaves the later entries with their previous totals.
     */
    private static void refreshPaletteTotals(Object inventory) {
        try {
            for (MaterialEntry entry : RECENT) entry.total = countItem(inventory, entry.item);
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * The BlockItem class is looked up by name on each call. If it cannot be found, nothing counts
     * as a block, and tracking and refills stay inactive.
     */
    private static boolean isBlockStack(Object stack) throws Exception {
        if (stack == null || isEmpty(stack)) return false;
        Object item = invokeNoArg(stack, "getItem");
        if (item == null) return false;
        try {
            Class<?> blockItemClass = Class.forName("net.minecraft.world.item.BlockItem");
            return blockItemClass.isInstance(item);
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Prefers the stack's own isEmpty result. If that is not a Boolean, it falls back to treating
     * a count of zero or less as empty.
     */
    private static boolean isEmpty(Object stack) throws Exception {
        if (stack == null) return true;
        Object result = invokeNoArg(stack, "isEmpty");
        if (result instanceof Boolean bool) return bool;
        return getCount(stack) <= 0;
    }

    private static int getCount(Object stack) throws Exception {
        if (stack == null) return 0;
        Object result = invokeNoArg(stack, "getCount");
        return result instanceof Number number ? number.intValue() : 0;
    }

    /**
     * Scans every slot the inventory reports, including any beyond the 36 hotbar and storage
     * slots, and sums counts of stacks whose item is the same object.
     */
    private static int countItem(Object inventory, Object item) throws Exception {
        int size = inventorySize(inventory);
        int total = 0;
        for (int i = 0; i < size; i++) {
            Object stack = invokeIntArg(inventory, "getItem", i);
            if (stack == null || isEmpty(stack)) continue;
            Object stackItem = invokeNoArg(stack, "getItem");
            if (stackItem == item) total += getCount(stack);
        }
        return total;
    }

    /**
     * Searches only main storage, indices 9 to 35. The strict greater-than keeps the lowest index
     * on ties. A miss returns index -1 with count 0.
     */
    private static StackLocation findBestMainInventoryStack(Object inventory, Object item) throws Exception {
        int size = Math.min(inventorySize(inventory), 36);
        int bestIndex = -1;
        int bestCount = -1;
        for (int i = 9; i < size; i++) {
            Object stack = invokeIntArg(inventory, "getItem", i);
            if (stack == null || isEmpty(stack)) continue;
            Object stackItem = invokeNoArg(stack, "getItem");
            int count = getCount(stack);
            if (stackItem == item && count > bestCount) {
                bestIndex = i;
                bestCount = count;
            }
        }
        return new StackLocation(bestIndex, Math.max(0, bestCount));
    }

    /**
     * Returns the first hotbar slot, from 0 up, that holds the item, or -1.
     */
    private static int findHotbarStack(Object inventory, Object item) throws Exception {
        for (int i = 0; i < 9; i++) {
            Object stack = invokeIntArg(inventory, "getItem", i);
            if (stack == null || isEmpty(stack)) continue;
            Object stackItem = invokeNoArg(stack, "getItem");
            if (stackItem == item) return i;
        }
        return -1;
    }

    /**
     * Tries each field name up the class chain. A field with that name but a non-int type stops
     * the search for that name and moves on to the next name. Returns true once an int field has
     * been written.
     */
    private static boolean writeSelectedSlot(Object inventory, int slot) {
        String[] candidateFields = {"selected", "selectedSlot"};
        for (String fieldName : candidateFields) {
            Class<?> type = inventory.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    if (field.getType() != int.class) break;
                    field.setAccessible(true);
                    field.setInt(inventory, slot);
                    return true;
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    type = type.getSuperclass();
                }
            }
        }
        return false;
    }

    /**
     * Uses the first size method that returns a number. If neither name exists, it assumes 41
     * slots. Only reflective lookup failures are swallowed; other exceptions reach the caller.
     */
    private static int inventorySize(Object inventory) throws Exception {
        String[] names = {"getContainerSize", "size"};
        for (String name : names) {
            try {
                Object result = invokeNoArg(inventory, name);
                if (result instanceof Number number) return number.intValue();
            } catch (ReflectiveOperationException ignored) { }
        }
        return 41;
    }

    /**
     * Fields are tried before methods. A result of -1 means none of the four names produced a
     * number, and callers then skip their action.
     */
    private static int readSelectedSlot(Object inventory) throws Exception {
        String[] fieldNames = {"selected", "selectedSlot"};
        for (String name : fieldNames) {
            Object value = getFieldValueOrNull(inventory, name);
            if (value instanceof Number number) return number.intValue();
        }
        String[] methodNames = {"getSelectedSlot", "getSelected"};
        for (String name : methodNames) {
            try {
                Object result = invokeNoArg(inventory, name);
                if (result instanceof Number number) return number.intValue();
            } catch (ReflectiveOperationException ignored) { }
        }
        return -1;
    }

    /**
     * True if any screen field on the client or its gui object is non-null, or if a gui getter
     * returns one. Reflection errors yield false, which lets refill logic proceed.
     */
    private static boolean isScreenOpen(Minecraft client) {
        try {
            for (String fieldName : new String[]{"currentScreen", "screen"}) {
                if (getFieldValueOrNull(client, fieldName) != null) return true;
            }
            Object gui = getFieldValueOrNull(client, "gui");
            if (gui != null) {
                for (String fieldName : new String[]{"currentScreen", "screen"}) {
                    if (getFieldValueOrNull(gui, fieldName) != null) return true;
                }
                for (String methodName : new String[]{"getScreen", "currentScreen"}) {
                    try {
                        if (invokeNoArg(gui, methodName) != null) return true;
                    } catch (ReflectiveOperationException ignored) { }
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * Looks for a five-parameter handleInventoryMouseClick whose first three parameters are int
     * and whose fourth fits ClickType, and calls it with container id 0, the source index as the
     * slot, the hotbar slot as the button, and SWAP. It relies on main-storage indices 9 to 35
     * having the same numbers in the player's own menu. True means the call was made.
     */
    private static boolean swapIntoHotbar(Object interactionManager, Object player, int sourceContainerIndex, int destinationSlot) {
        try {
            Class<?> clickType = Class.forName("net.minecraft.world.inventory.ClickType");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Enum swap = Enum.valueOf(clickType.asSubclass(Enum.class), "SWAP");

            for (Method method : interactionManager.getClass().getMethods()) {
                if (!method.getName().equals("handleInventoryMouseClick")) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 5 && params[0] == int.class && params[1] == int.class && params[2] == int.class
                    && (params[3].isAssignableFrom(clickType) || clickType.isAssignableFrom(params[3]))) {
                    method.invoke(interactionManager, 0, sourceContainerIndex, destinationSlot, swap, player);
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            compatibilityIssue = true;
            return false;
        }
    }

    /**
     * Takes the first non-blank string from the three name methods, calling getString on each
     * returned component. The fixed label is the fallback.
     */
    private static String stackDisplayName(Object stack) {
        String[] methodNames = {"getHoverName", "getDisplayName", "getItemName"};
        for (String methodName : methodNames) {
            try {
                Object component = invokeNoArg(stack, methodName);
                if (component == null) continue;
                Object string = invokeNoArg(component, "getString");
                if (string instanceof String value && !value.isBlank()) return value;
            } catch (Throwable ignored) { }
        }
        return "Building blocks";
    }

    /**
     * Draws the panel every frame from static state. With nothing tracked and an empty palette, a
     * small status panel appears only while a notice is showing or the compatibility flag is set;
     * otherwise nothing is drawn.
     */
    private static void renderHud(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker) {
        try {
            if (!hudEnabled) return;
            Minecraft client = Minecraft.getInstance();
            if (client == null) return;
            if (trackedBlockItem == null && RECENT.isEmpty()) {
                if (noticeTicks <= 0 && !compatibilityIssue) return;
                int width = 230;
                int height = 30;
                int[] position = panelPosition(client, width, height);
                int x = position[0];
                int y = position[1];
                extractor.fill(x, y, x + width, y + height, 0xB0101010);
                extractor.outline(x, y, width, height, compatibilityIssue ? 0xFFFF7755 : 0xFF55FFAA);
                extractor.text(client.font, "BuildFlow", x + 5, y + 5, 0xFF55FFAA, true);
                // A live notice takes the status line ahead of the compatibility message, though
                // the outline and text colour still signal the flag.
                String status = noticeTicks > 0 ? noticeText : "Compatibility check failed";
                extractor.text(client.font, status, x + 63, y + 5, compatibilityIssue ? 0xFFFFAA66 : 0xFFFFFFFF, true);
                return;
            }

            // A pin overrides the held block for the name, total and low warning. The palette
            // entry's total is preferred because it is updated on every tick that the item is
            // tracked.
            Object displayItem = pinnedItem != null ? pinnedItem : trackedBlockItem;
            String displayName = pinnedItem != null ? pinnedName : trackedName;
            int displayTotal = pinnedItem != null ? pinnedTotal : trackedTotal;
            if (pinnedItem != null) {
                for (MaterialEntry entry : RECENT) {
                    if (entry.item == pinnedItem) {
                        displayTotal = entry.total;
                        break;
                    }
                }
            }
            // When a material is pinned, the low warning and the shown total use the pinned item's
            // total, not the held block's.
            boolean low = displayItem != null && displayTotal <= lowThreshold;
            // Palette rows appear only in full mode. At most one notice line is reserved.
            int paletteRows = (!compactHud && paletteExpanded) ? Math.min(PALETTE_SIZE, RECENT.size()) : 0;
            int notices = low || refillFlashTicks > 0 || noticeTicks > 0 ? 1 : 0;
            int width = compactHud ? 248 : 308;
            int baseHeight = compactHud ? 50 : 74;
            int lineHeight = 12;
            // Example in full mode with one notice and five palette rows: 74 + 12 + 55 = 141
            // pixels high.
            int height = baseHeight + (notices * lineHeight) + (paletteRows * 11);
            int[] position = panelPosition(client, width, height);
            int x = position[0];
            int y = position[1];
            extractor.fill(x, y, x + width, y + height, 0xB0101010);
            extractor.outline(x, y, width, height, low ? 0xFFFF5555 : 0xFF55FFAA);
            extractor.text(client.font, "BuildFlow", x + 5, y + 5, 0xFF55FFAA, true);
            extractor.text(client.font, "AUTO " + (autoRefillEnabled ? "ON" : "OFF"), x + 71, y + 5,
                autoRefillEnabled ? 0xFFAAFFAA : 0xFFFFAA66, true);
            extractor.text(client.font, "[O] Settings", x + width - 82, y + 5, 0xFF88CCFF, true);

            String line1 = displayItem == null ? "No building block selected"
                : (pinnedItem != null ? "[PIN] " : "") + trim(displayName, compactHud ? 19 : 27) + "  x" + displayTotal;
            extractor.text(client.font, line1, x + 5, y + 17, low ? 0xFFFF7777 : 0xFFFFFFFF, true);

            // Compact mode shows one summary line and at most one notice, chosen in the order:
            // notice text, then low warning, then refill flash.
            if (compactHud) {
                extractor.text(client.font, stackBreakdown(displayTotal) + " | " + buildRate() + "/min", x + 5, y + 29, 0xFFB8D8FF, true);
                int noticeY = y + 41;
                if (noticeTicks > 0) {
                    extractor.text(client.font, noticeText, x + 5, noticeY, 0xFFFFFF99, true);
                } else if (low) {
                    extractor.text(client.font, "LOW MATERIALS", x + 5, noticeY, 0xFFFF5555, true);
                } else if (refillFlashTicks > 0) {
                    extractor.text(client.font, "REFILLED hotbar", x + 5, noticeY, 0xFFAAFFAA, true);
                }
                return;
            }

            String line2 = displayItem == null ? "Ready to build" : stackBreakdown(displayTotal);
            extractor.text(client.font, line2, x + 5, y + 29, 0xFFB8D8FF, true);
            String line3 = "Rate " + buildRate() + "/min | Peak " + sessionPeakRate + "/min | " + supplyEta(displayTotal);
            extractor.text(client.font, line3, x + 5, y + 41, 0xFFCCCCCC, true);
            String line4 = "Used " + sessionMaterialsUsed + " | Refills " + sessionRefills + " | Quick " + sessionQuickRestocks;
            extractor.text(client.font, line4, x + 5, y + 53, 0xFFCCCCCC, true);

            int noticeY = y + 65;
            // Same priority as compact mode. Each drawn line pushes the palette block down by one
            // line.
            if (noticeTicks > 0) {
                extractor.text(client.font, noticeText, x + 5, noticeY, 0xFFFFFF99, true);
                noticeY += lineHeight;
            } else if (low) {
                extractor.text(client.font, "LOW MATERIALS - only " + displayTotal + " left", x + 5, noticeY, 0xFFFF5555, true);
                noticeY += lineHeight;
            } else if (refillFlashTicks > 0) {
                extractor.text(client.font, "REFILLED hotbar", x + 5, noticeY, 0xFFAAFFAA, true);
                noticeY += lineHeight;
            }

            // The palette is drawn below whichever notice line appeared, with rows numbered from 1
            // in most-recent-first order.
            if (!paletteExpanded || RECENT.isEmpty()) return;
            extractor.text(client.font, "Recent palette", x + 5, noticeY, 0xFF88CCFF, true);
            noticeY += 11;
            int row = 1;
            for (MaterialEntry entry : RECENT) {
                if (row > PALETTE_SIZE) break;
                int color = entry.total <= lowThreshold ? 0xFFFF8888 : 0xFFDDDDDD;
                extractor.text(client.font, row + ". " + trim(entry.name, 25) + "  x" + entry.total, x + 10, noticeY, color, true);
                noticeY += 11;
                row++;
            }
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * Uses the scaled GUI size, with floors of 320 by 240, or 854 by 480 if the window cannot be
     * read. Example: width 308, scaled width 427, anchor TOP_RIGHT gives x = max(7, 427 - 308 - 7)
     * = 112.
     */
    private static int[] panelPosition(Minecraft client, int width, int height) {
        int screenWidth = 854;
        int screenHeight = 480;
        try {
            Object window = invokeNoArg(client, "getWindow");
            Object guiWidth = window == null ? null : invokeNoArg(window, "getGuiScaledWidth");
            Object guiHeight = window == null ? null : invokeNoArg(window, "getGuiScaledHeight");
            if (guiWidth instanceof Number number) screenWidth = Math.max(320, number.intValue());
            if (guiHeight instanceof Number number) screenHeight = Math.max(240, number.intValue());
        } catch (Throwable ignored) { }

        int margin = 7;
        int x = hudAnchor.endsWith("RIGHT") ? Math.max(margin, screenWidth - width - margin) : margin;
        int y = hudAnchor.startsWith("BOTTOM") ? Math.max(margin, screenHeight - height - margin) : margin;
        return new int[]{x, y};
    }

    /**
     * Seconds left = ceil(total × 60 / rate). Example: 100 blocks at 30 per minute gives 200
     * seconds, shown as "Supply ~3m 20s". An empty supply is reported before a zero rate.
     */
    private static String supplyEta(int total) {
        int rate = buildRate();
        if (total <= 0) return "Supply empty";
        if (rate <= 0) return "Supply ETA --";
        int seconds = (int) Math.ceil((total * 60.0) / rate);
        if (seconds < 60) return "Supply ~" + seconds + "s";
        if (seconds < 3600) {
            int minutes = seconds / 60;
            int remSeconds = seconds % 60;
            return "Supply ~" + minutes + "m" + (remSeconds > 0 ? " " + remSeconds + "s" : "");
        }
        int hours = seconds / 3600;
        int remMinutes = (seconds % 3600) / 60;
        return "Supply ~" + hours + "h" + (remMinutes > 0 ? " " + remMinutes + "m" : "");
    }

    /**
     * Passes the currently open screen object, or null if there is none, into the settings screen
     * before switching to it.
     */
    private static void openSettingsScreen(Minecraft client) {
        try {
            Object previous = currentScreenObject(client);
            setClientScreen(new BuildFlowSettingsScreen(previous));
        } catch (Throwable ignored) {
            compatibilityIssue = true;
            showNotice("Settings screen unavailable");
        }
    }

    /**
     * Tries both known field names for the current screen. Null means either no screen is open or
     * neither field exists.
     */
    static Object currentScreenObject(Minecraft client) {
        if (client == null) return null;
        Object screen = getFieldValueOrNull(client, "currentScreen");
        if (screen == null) screen = getFieldValueOrNull(client, "screen");
        return screen;
    }

    /**
     * Tries a one-argument setScreen on the client first, then on its gui object if the client has
     * no compatible method.
     */
    static void setClientScreen(Object screen) {
        try {
            Minecraft client = Minecraft.getInstance();
            if (client == null) return;
            if (invokeSingleCompatibleArg(client, "setScreen", screen)) return;
            Object gui = getFieldValueOrNull(client, "gui");
            if (gui != null) invokeSingleCompatibleArg(gui, "setScreen", screen);
        } catch (Throwable ignored) {
            compatibilityIssue = true;
        }
    }

    /**
     * Calls the first declared one-argument method with this name, searching from the most derived
     * class up, whose parameter accepts the argument. A null argument matches the first such
     * method found.
     */
    private static boolean invokeSingleCompatibleArg(Object target, String methodName, Object argument) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 1) continue;
                Class<?> paramType = method.getParameterTypes()[0];
                if (argument == null || paramType.isInstance(argument)) {
                    method.setAccessible(true);
                    method.invoke(target, argument);
                    return true;
                }
            }
            type = type.getSuperclass();
        }
        return false;
    }

    /**
     * Read-only views of the current settings for code outside this class; changes go through the
     * settingsToggle and settingsCycle methods so each one is announced and saved.
     */
    static boolean settingAutoRefill() { return autoRefillEnabled; }
    static boolean settingSmartPreRefill() { return smartPreRefillEnabled; }
    static boolean settingHud() { return hudEnabled; }
    static boolean settingPalette() { return paletteExpanded; }
    static boolean settingCompactHud() { return compactHud; }
    static int settingSmartThreshold() { return smartRefillThreshold; }
    static int settingLowThreshold() { return lowThreshold; }
    static String settingHudAnchor() { return hudAnchor; }

    static void settingsToggleAutoRefill() {
        autoRefillEnabled = !autoRefillEnabled;
        showNotice("Auto-refill " + (autoRefillEnabled ? "ON" : "OFF"));
        saveConfig();
    }

    static void settingsToggleSmartPreRefill() {
        smartPreRefillEnabled = !smartPreRefillEnabled;
        showNotice("Smart pre-refill " + (smartPreRefillEnabled ? "ON" : "OFF"));
        saveConfig();
    }

    static void settingsToggleHud() {
        hudEnabled = !hudEnabled;
        showNotice("HUD " + (hudEnabled ? "ON" : "OFF"));
        saveConfig();
    }

    static void settingsTogglePalette() {
        paletteExpanded = !paletteExpanded;
        showNotice("Palette " + (paletteExpanded ? "ON" : "OFF"));
        saveConfig();
    }

    static void settingsToggleCompactHud() {
        compactHud = !compactHud;
        showNotice("Compact HUD " + (compactHud ? "ON" : "OFF"));
        saveConfig();
    }

    /**
     * Example: 8 becomes 16, and 32 wraps to 4. A clamped loaded value outside the list, such as
     * 20, becomes 4.
     */
    static void settingsCycleSmartThreshold() {
        smartRefillThreshold = nextValue(SMART_THRESHOLDS, smartRefillThreshold);
        showNotice("Pre-refill at " + smartRefillThreshold);
        saveConfig();
    }

    static void settingsCycleLowThreshold() {
        lowThreshold = nextValue(LOW_THRESHOLDS, lowThreshold);
        showNotice("Low warning at " + lowThreshold);
        saveConfig();
    }

    /**
     * An anchor not in the list is treated as index 0, so the next value is TOP_RIGHT.
     */
    static void settingsCycleHudAnchor() {
        int index = 0;
        for (int i = 0; i < HUD_ANCHORS.length; i++) {
            if (HUD_ANCHORS[i].equals(hudAnchor)) {
                index = i;
                break;
            }
        }
        hudAnchor = HUD_ANCHORS[(index + 1) % HUD_ANCHORS.length];
        showNotice("HUD: " + prettyAnchor(hudAnchor));
        saveConfig();
    }

    /**
     * Clears only the counters and the rate window. Unlike a world exit, it keeps the palette and
     * the usage baseline.
     */
    static void settingsResetSessionStats() {
        sessionMaterialsUsed = 0;
        sessionRefills = 0;
        sessionQuickRestocks = 0;
        sessionPeakRate = 0;
        PLACEMENT_TIMES.clear();
        showNotice("Session stats reset");
    }

    static String prettyAnchor(String anchor) {
        return switch (normalizeAnchor(anchor)) {
            case "TOP_RIGHT" -> "Top right";
            case "BOTTOM_LEFT" -> "Bottom left";
            case "BOTTOM_RIGHT" -> "Bottom right";
            default -> "Top left";
        };
    }

    /**
     * Matches case-insensitively after trimming. Null or unknown input becomes TOP_LEFT, so
     * hudAnchor always holds one of the four constants after loading.
     */
    private static String normalizeAnchor(String anchor) {
        if (anchor != null) {
            for (String candidate : HUD_ANCHORS) {
                if (candidate.equalsIgnoreCase(anchor.trim())) return candidate;
            }
        }
        return "TOP_LEFT";
    }

    private static int nextValue(int[] values, int current) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) return values[(i + 1) % values.length];
        }
        return values[0];
    }

    /**
     * Assumes 64 blocks per stack. Example: 150 gives "150 blocks = 2 stacks + 22"; 128 gives "128
     * blocks = 2 stacks".
     */
    private static String stackBreakdown(int total) {
        if (total <= 0) return "0 blocks";
        int stacks = total / 64;
        int remainder = total % 64;
        if (stacks <= 0) return total + " blocks";
        if (remainder == 0) return total + " blocks = " + stacks + (stacks == 1 ? " stack" : " stacks");
        return total + " blocks = " + stacks + (stacks == 1 ? " stack + " : " stacks + ") + remainder;
    }

    /**
     * Drops timestamps from the head until the oldest one falls within the last 60 seconds; the
     * queue stays ordered because entries are always appended at the current time.
     */
    private static void purgePlacementTimes() {
        long cutoff = System.nanoTime() - RATE_WINDOW_NANOS;
        while (!PLACEMENT_TIMES.isEmpty() && PLACEMENT_TIMES.peekFirst() < cutoff) {
            PLACEMENT_TIMES.removeFirst();
        }
    }

    /**
     * Blocks placed in the last 60 seconds, which is the per-minute rate.
     */
    private static int buildRate() {
        purgePlacementTimes();
        return PLACEMENT_TIMES.size();
    }

    /**
     * Keeps max - 1 characters and adds an ellipsis, so the result is max characters long.
     * Example: "Andesite" with max 5 becomes "Ande…".
     */
    private static String trim(String value, int max) {
        if (value == null) return "";
        if (value.length() <= max) return value;
        return value.substring(0, Math.max(0, max - 1)) + "…";
    }

    /**
     * A new notice replaces the current one and stays for 45 ticks.
     */
    private static void showNotice(String text) {
        noticeText = text;
        noticeTicks = 45;
    }

    /**
     * Clearing the baseline as well means the next tracked item starts fresh instead of comparing
     * against another item's total.
     */
    private static void stopTrackingCurrent() {
        trackedBlockItem = null;
        trackedName = "";
        trackedTotal = 0;
        lastObservedItem = null;
        lastObservedTotal = -1;
    }

    /**
     * Resetting selectedSlot makes the first slot seen after rejoining count as a selection
     * change, and zeroed cooldowns let refills run at once.
     */
    private static void clearTrackedState() {
        stopTrackingCurrent();
        selectedSlot = -1;
        refillCooldown = 0;
        refillFlashTicks = 0;
        paletteRefreshCooldown = 0;
        quickActionCooldown = 0;
    }

    /**
     * Clears the palette as well as the stats, but leaves any pin in place.
     */
    private static void resetSession() {
        sessionMaterialsUsed = 0;
        sessionRefills = 0;
        sessionQuickRestocks = 0;
        sessionPeakRate = 0;
        PLACEMENT_TIMES.clear();
        RECENT.clear();
        lastObservedItem = null;
        lastObservedTotal = -1;
    }

    /**
     * A missing file keeps the defaults, and a missing key falls back to its default. Thresholds
     * are clamped, low to 1 to 256 and smart to 1 to 32, and the anchor is normalized. A read
     * error keeps the values set before it.
     */
    private static void loadConfig() {
        Path path = configPath();
        if (path == null || !Files.isRegularFile(path)) return;
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            props.load(in);
            autoRefillEnabled = bool(props, "autoRefill", true);
            hudEnabled = bool(props, "hud", true);
            paletteExpanded = bool(props, "palette", true);
            smartPreRefillEnabled = bool(props, "smartPreRefill", true);
            lowThreshold = clampInt(props.getProperty("lowThreshold"), DEFAULT_LOW_THRESHOLD, 1, 256);
            smartRefillThreshold = clampInt(props.getProperty("smartRefillThreshold"), DEFAULT_SMART_REFILL_THRESHOLD, 1, 32);
            compactHud = bool(props, "compactHud", false);
            hudAnchor = normalizeAnchor(props.getProperty("hudAnchor"));
        } catch (IOException ignored) { }
    }

    /**
     * Rewrites the whole file with every setting on each change and creates the directory if
     * needed. Write errors are ignored, so a failed save shows no notice.
     */
    private static void saveConfig() {
        Path path = configPath();
        if (path == null) return;
        Properties props = new Properties();
        props.setProperty("autoRefill", Boolean.toString(autoRefillEnabled));
        props.setProperty("hud", Boolean.toString(hudEnabled));
        props.setProperty("palette", Boolean.toString(paletteExpanded));
        props.setProperty("smartPreRefill", Boolean.toString(smartPreRefillEnabled));
        props.setProperty("lowThreshold", Integer.toString(lowThreshold));
        props.setProperty("smartRefillThreshold", Integer.toString(smartRefillThreshold));
        props.setProperty("compactHud", Boolean.toString(compactHud));
        props.setProperty("hudAnchor", hudAnchor);
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream out = Files.newOutputStream(path)) {
                props.store(out, "BuildFlow client settings");
            }
        } catch (IOException ignored) { }
    }

    /**
     * Resolves the Fabric loader by name. When it cannot be reached, this returns null and both
     * loading and saving do nothing.
     */
    private static Path configPath() {
        try {
            Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object loader = fabricLoader.getMethod("getInstance").invoke(null);
            Object configDir = fabricLoader.getMethod("getConfigDir").invoke(loader);
            if (configDir instanceof Path dir) return dir.resolve(MOD_ID + ".properties");
        } catch (Throwable ignored) { }
        return null;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any case, so any other present value
     * reads as false.
     */
    private static boolean bool(Properties props, String key, boolean fallback) {
        String value = props.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    /**
     * Clamps parsed values into range; for example "300" with a range of 1 to 256 gives 256. Text
     * that is not a number returns the fallback, not a clamped value.
     */
    private static int clampInt(String value, int fallback, int min, int max) {
        if (value == null) return fallback;
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Returns the first declared field with this name up the class chain. Null covers both a null
     * value and no readable field, so callers cannot tell the two apart.
     */
    private static Object getFieldValueOrNull(Object target, String fieldName) {
        if (target == null) return null;
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Uses the first zero-parameter method with this name, searching from the most derived class
     * up. Throws NoSuchMethodException if none exists, and a null target fails at getClass.
     */
    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
        Method method = findMethod(target.getClass(), methodName, 0);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Calls the first declared method with this name taking a single int, searching up the class
     * chain. Exceptions from the call itself propagate to the caller.
     */
    private static Object invokeIntArg(Object target, String methodName, int value) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == int.class) {
                    method.setAccessible(true);
                    return method.invoke(target, value);
                }
            }
            type = type.getSuperclass();
        }
        throw new NoSuchMethodException(methodName + "(int)");
    }

    /**
     * Matches by name and parameter count only, so with overloads the first one declared in the
     * most derived class wins.
     */
    private static Method findMethod(Class<?> type, String methodName, int parameterCount) throws NoSuchMethodException {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        throw new NoSuchMethodException(methodName);
    }

    /**
     * A palette row. The item is the identity key; total is mutable and refreshed both by the
     * ten-tick recount and by per-tick tracking.
     */
    private static final class MaterialEntry {
        private final Object item;
        private final String name;
        private int total;

        private MaterialEntry(Object item, String name, int total) {
            this.item = item;
            this.name = name;
            this.total = total;
        }
    }

    /**
     * Result of a main-storage search: index -1 with count 0 when nothing matched.
     */
    private static final class StackLocation {
        private final int index;
        private final int count;
        private StackLocation(int index, int count) {
            this.index = index;
            this.count = count;
        }
    }
}
