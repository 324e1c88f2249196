/*
 * Runs the test game once per test through Game.play, feeding a script of typed commands, and
 * checks what it printed. Game.frames splits the output at each hud: or screen: header, so a frame
 * also holds any inv listing or message printed before the next header. Inventory listings are
 * found by splitting on selected: instead. Slots 0 to 8 are the hotbar that select can reach. The
 * key command ticks once and place N ticks once a block, and the mod reacts on those ticks.
 */
package dev.velvovel.buildflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job, each driving a fresh stand-in game through typed commands.
 */
class BuildFlowJobsTest {
    /**
     * JUnit gives each test its own empty directory, passed as --gameDir, so the
     * config/buildflow.properties one test saves never reaches another.
     */
    @TempDir
    Path gameDir;

    @Test
    void tracksTheHeldBlockAndItsUse() throws Exception {
        // Stone totals 64 + 64 + 22 across hotbar slots 0 and 1 and slot 9. place 6 removes six
        // blocks over six ticks. The stick is given with the item flag, so it is a plain item and
        // not a block.
        String[] hud = Game.frames(Game.play(gameDir, "join", "give 0 stone 64", "give 1 stone 64", "give 9 stone 22",
            "tick", "hud", "place 6", "hud", "give 2 stick 1 item", "select 2", "tick", "hud"));
        assertTrue(hud[1].contains("stone  x150\ntext 12,36 #FFB8D8FF 150 blocks = 2 stacks + 22"), hud[1]);
        // Nothing has been placed yet, so both rates are zero and no supply time can be worked
        // out.
        assertTrue(hud[1].contains("Rate 0/min | Peak 0/min | Supply ETA --"), hud[1]);
        assertTrue(hud[2].contains("stone  x144"), hud[2]);
        // 144 blocks left at 6 a minute gives the expected 24 minutes.
        assertTrue(hud[2].contains("Rate 6/min | Peak 6/min | Supply ~24m"), hud[2]);
        assertTrue(hud[2].contains("Used 6 | Refills 0 | Quick 0"), hud[2]);
        assertTrue(hud[3].contains("No building block selected"), hud[3]);
    }

    @Test
    void refillsTheEmptiedSlotWithTheFullestStackUnlessAScreenIsOpenOrItIsOff() throws Exception {
        // Slot 0 holds dirt 2, slots 9 and 10 hold 10 and 30 more dirt, and slot 11 holds a full
        // sand stack. key O opens the settings screen before slot 0 is emptied, and key B switches
        // auto-refill off and later on again; that key command ticks once itself, so the second
        // key B already refills.
        String out = Game.play(gameDir, "join", "give 0 dirt 2", "give 9 dirt 10", "give 10 dirt 30", "give 11 sand 64",
            "tick", "key O", "place 2", "tick", "inv", "esc", "tick", "inv", "hud",
            "key B", "place 30", "tick", "inv", "key B", "inv", "place 10", "tick", "inv");
        String[] inv = out.split("selected: ");
        // The slot was emptied while the screen was open, so the tick left it empty.
        assertFalse(inv[1].contains("slot 0:"), inv[1]);
        // After esc, the next tick fills slot 0 from the 30-block stack and not from the 10.
        assertTrue(inv[2].contains("slot 0: dirt x30"), inv[2]);
        assertTrue(out.contains("Hotbar refilled\n") && out.contains("Refills 1"), out);
        assertFalse(inv[3].contains("slot 0:"), inv[3]);
        // Only the 10-stack of dirt is left, brought in by the tick of the second key B.
        assertTrue(inv[4].contains("slot 0: dirt x10"), inv[4]);
        // Sand is another block, so it never refills a dirt slot.
        assertTrue(inv[5].contains("slot 11: sand x64") && !inv[5].contains("slot 0:"), inv[5]);
    }

    @Test
    void swapsInALargerStackEarlyAtThePreRefillThreshold() throws Exception {
        // Glass 10 is held, with 5 and 40 in slots 9 and 10. The second place leaves 8, the
        // default pre-refill threshold shown on the settings screen, so the 40-stack comes in
        // early and the 8 moves to slot 10.
        String out = Game.play(gameDir, "join", "give 0 glass 10", "give 9 glass 5", "give 10 glass 40", "tick",
            "place 1", "inv", "place 1", "inv", "hud");
        String[] inv = out.split("selected: ");
        assertTrue(inv[1].contains("slot 0: glass x9"), inv[1]);
        assertTrue(inv[2].contains("slot 0: glass x40") && inv[2].contains("slot 10: glass x8"), inv[2]);
        assertTrue(out.contains("Smart refill: 40 ready"), out);
    }

    @Test
    void quickRestockSwapsInTheFullestStackOrSaysWhyNot() throws Exception {
        // The first key R runs with an empty inventory. Then stone 40 is held, with 50 and 64 in
        // slots 9 and 10 and a stick in slot 1.
        String[] hud = Game.frames(Game.play(gameDir, "join", "key R", "hud",
            "give 0 stone 40", "give 9 stone 50", "give 10 stone 64", "give 1 stick 3 item", "tick",
            "key R", "hud", "inv", "tick 5", "key R", "hud", "tick 5", "select 1", "key R", "hud"));
        assertTrue(hud[1].contains("Hold a building block first"), hud[1]);
        // A quick restock counts both as a refill and in its own Quick count.
        assertTrue(hud[2].contains("Quick restock: 64 blocks") && hud[2].contains("Refills 1 | Quick 1"), hud[2]);
        assertTrue(hud[2].contains("slot 0: stone x64"), hud[2]);
        // The 64-stack is now held, so a second key R has nothing larger to bring in.
        assertTrue(hud[3].contains("Already using the fullest stack"), hud[3]);
        assertTrue(hud[4].contains("Hold a building block first"), hud[4]);
    }

    @Test
    void thePaletteKeepsFiveRecentMaterialsAndCyclesThroughThoseInStock() throws Exception {
        // Stone is the only material seen before the first key V. Then glass, clay, wool, brick
        // and sand in slots 1 to 5 are each selected for a tick, so six materials have been held
        // and only the latest five are listed, newest first.
        String[] hud = Game.frames(Game.play(gameDir, "join", "give 0 stone 64", "tick", "key V", "hud",
            "give 1 glass 20", "give 2 clay 1", "give 3 wool 1", "give 4 brick 1", "give 5 sand 5",
            "select 1", "tick", "select 2", "tick", "select 3", "tick", "select 4", "tick", "select 5", "tick", "hud",
            "key V", "hud", "inv", "give 9 glass 30", "give 1 glass 0", "give 5 sand 0", "give 3 wool 0", "give 2 clay 0",
            "tick 5", "key V", "hud", "inv", "key P", "hud", "select 6", "give 4 glass 0", "give 9 brick 0", "tick 5", "key V", "hud"));
        assertTrue(hud[1].contains("Use more block types to build a palette"), hud[1]);
        assertTrue(hud[2].contains("#FFFF8888 1. sand  x5\ntext 17,106 #FFFF8888 2. brick  x1\ntext 17,117 #FFFF8888 3. wool  x1\n"
            + "text 17,128 #FFFF8888 4. clay  x1\ntext 17,139 #FFDDDDDD 5. glass  x20\n"), hud[2]);
        assertFalse(hud[2].contains("stone  x"), hud[2]);
        // key V moves from the held sand to the next listed material in stock, brick in slot 4,
        // and selects that slot.
        assertTrue(hud[3].contains("Palette: brick\n") && hud[3].contains("selected: 4\n"), hud[3]);
        // Glass, sand, wool and clay leave the hotbar and 30 glass go to slot 9. key V skips the
        // emptied materials and swaps the glass into the held slot 4, moving the brick to slot 9.
        assertTrue(hud[4].contains("Palette: glass\n") && hud[4].contains("selected: 4\nslot 0: stone x64\nslot 4: glass x30\nslot 9: brick x1\n"), hud[4]);
        assertTrue(hud[5].contains("Palette OFF") && !hud[5].contains("Recent palette"), hud[5]);
        // Glass and brick are emptied too. Stone still has 64 in slot 0 but has left the palette,
        // so no palette material is in stock.
        assertTrue(hud[6].contains("Palette materials are out of stock"), hud[6]);
    }

    @Test
    void aPinnedMaterialStaysOnTheHudUntilUnpinned() throws Exception {
        // The first key G runs with nothing held. Stone is pinned from slot 0, then glass is held
        // and two are placed. A second key G while holding glass unpins, and stone is pinned again
        // before five other materials are each held for a tick.
        String[] hud = Game.frames(Game.play(gameDir, "join", "key G", "hud", "give 0 stone 40", "give 1 glass 10", "tick",
            "key G", "select 1", "place 2", "tick 10", "hud", "key G", "hud", "select 0", "key G", "give 2 dirt 30",
            "give 3 sand 20", "give 4 brick 12", "give 5 wool 16", "give 6 gravel 5", "select 2", "tick", "select 3", "tick",
            "select 4", "tick", "select 5", "tick", "select 6", "tick 10", "hud"));
        assertTrue(hud[1].contains("Hold a block to pin it"), hud[1]);
        assertTrue(hud[2].contains("[PIN] stone  x40"), hud[2]);
        assertTrue(hud[3].contains("glass  x8") && hud[3].contains("Material unpinned") && !hud[3].contains("[PIN]"), hud[3]);
        // Five other block types push the pinned stone out of the palette; its own count still shows.
        assertTrue(hud[4].contains("[PIN] stone  x40") && !hud[4].contains("LOW") && !hud[4].contains(". stone"), hud[4]);
    }

    @Test
    void theHudHidesWarnsAndMovesAndShowsOnlyAStatusPanelWithNothingTracked() throws Exception {
        // Before join, key B turns auto-refill off and the HUD draws only the status panel; 45
        // ticks later it draws nothing. Each later round of key O, click HUD Pos and esc moves the
        // HUD one position, and the second round also turns Compact on.
        String[] hud = Game.frames(Game.play(gameDir, "key B", "hud", "tick 45", "hud",
            "join", "give 0 stone 10", "tick 2", "hud", "key H", "hud", "key H", "tick 45",
            "key O", "click HUD Pos", "esc", "tick 45", "hud", "key O", "click HUD Pos", "click Compact", "esc", "tick 45", "hud",
            "key O", "click HUD Pos", "esc", "tick 45", "hud"));
        assertEquals("\nfill 7,7 to 237,37 #B0101010\noutline 7,7 230x30 #FF55FFAA\ntext 12,12 #FF55FFAA BuildFlow\n"
            + "text 70,12 #FFFFFFFF Auto-refill OFF\n", hud[1]);
        assertEquals("\n", hud[2]);
        // Ten stone is below the default low warning of 16.
        assertTrue(hud[3].contains("outline 7,7 308x97 #FFFF5555") && hud[3].contains("LOW MATERIALS - only 10 left"), hud[3]);
        assertEquals("\n", hud[4]);
        // Top right in the Window stub's 427 by 240: 112 + 308 = 420, seven from the right edge.
        assertTrue(hud[5].contains("fill 112,7 to 420,104"), hud[5]);
        // Bottom left with the compact layout: the panel is 248 by 62 and ends at 233, seven above
        // the bottom.
        assertTrue(hud[6].contains("fill 7,171 to 255,233") && hud[6].contains("10 blocks | 0/min\ntext 12,212 #FFFF5555 LOW MATERIALS\n"), hud[6]);
        assertTrue(hud[7].contains("fill 172,171 to 420,233"), hud[7]);
    }

    @Test
    void theSettingsScreenChangesEachOptionAndReturnsToThePreviousScreen() throws Exception {
        // Three blocks are placed and key R restocks before the screen opens, so the stats are not
        // zero. Each click presses the first button whose label starts with its text, so HUD: with
        // the colon misses HUD Position.
        String out = Game.play(gameDir, "join", "give 0 stone 30", "give 9 stone 64", "tick", "place 3", "key R", "key O", "screen",
            "click Auto", "click Smart", "click HUD:", "click Recent", "click Compact", "click HUD Pos", "click Pre", "click Pre",
            "click Low", "click Reset", "screen", "click Done", "screen", "key O", "esc", "screen",
            "key O", "click HUD:", "click Compact", "esc", "hud");
        String[] screen = Game.frames(out);
        for (String label : new String[]{"Auto-Refill: ON", "Smart Pre-Refill: ON", "HUD: ON", "Recent Palette: ON", "Compact HUD: OFF",
            "HUD Position: Top left", "Pre-Refill At: 8", "Low Warning At: 16", "Reset session stats", "Done"}) {
            assertTrue(screen[1].contains(" " + label + "\n"), label);
        }
        for (String label : new String[]{"Auto-Refill: OFF", "Smart Pre-Refill: OFF", "HUD: OFF", "Recent Palette: OFF",
            "Compact HUD: ON", "HUD Position: Top right", "Pre-Refill At: 32", "Low Warning At: 32", "Stats reset!"}) {
            assertTrue(screen[2].contains(" " + label + "\n"), label);
        }
        // Done closes the screen, and the reopened one is closed by esc, so both later screen
        // commands find none.
        assertTrue(screen[2].endsWith("Tip: every option saves instantly to config/buildflow.properties\nNo screen open\nNo screen open\n"), screen[2]);
        // Reset session stats cleared the rate, peak and counts built up before the screen opened.
        assertTrue(screen[3].contains("Rate 0/min | Peak 0/min") && screen[3].contains("Used 0 | Refills 0 | Quick 0"), screen[3]);
    }

    @Test
    void settingsAreSavedOnEveryChangeAndLoadedClampedAtTheNextStart() throws Exception {
        // The file is written before the game starts. It sets a low threshold above the allowed
        // range and a hudAnchor that names no position.
        Path file = gameDir.resolve("config/buildflow.properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "lowThreshold=300\nsmartRefillThreshold=12\nhudAnchor=middle\nautoRefill=false\n");
        String[] screen = Game.frames(Game.play(gameDir, "key O", "screen", "click Pre", "click Done", "key P"));
        // 300 is clamped to 256, middle falls back to Top left, and 12 is read as it stands.
        for (String label : new String[]{"Low Warning At: 256", "Pre-Refill At: 12", "HUD Position: Top left", "Auto-Refill: OFF"}) {
            assertTrue(screen[1].contains(" " + label + "\n"), label);
        }
        String saved = Files.readString(file);
        // One click on Pre took 12 to 4. The anchor is written by its constant name, and key P,
        // pressed with no world joined, saved the palette switch.
        assertTrue(saved.contains("smartRefillThreshold=4") && saved.contains("palette=false") && saved.contains("hudAnchor=TOP_LEFT"), saved);
        screen = Game.frames(Game.play(gameDir, "key O", "screen"));
        assertTrue(screen[1].contains(" Pre-Refill At: 4\n") && screen[1].contains(" Recent Palette: OFF\n"), screen[1]);
    }

    @Test
    void leavingTheWorldClearsTheSessionStatsAndPalette() throws Exception {
        // Glass is the newer material, so stone comes second in the palette. After leave and join
        // only dirt is given, so any stone or glass in the second frame would be left over from
        // the first world.
        String[] hud = Game.frames(Game.play(gameDir, "join", "give 0 stone 20", "give 1 glass 5", "tick", "select 1", "tick",
            "place 2", "hud", "leave", "join", "give 0 dirt 30", "tick", "hud"));
        assertTrue(hud[1].contains("Used 2") && hud[1].contains("2. stone  x20"), hud[1]);
        assertTrue(hud[2].contains("Used 0 | Refills 0 | Quick 0") && hud[2].contains("1. dirt  x30"), hud[2]);
        assertFalse(hud[2].contains("stone") || hud[2].contains("glass"), hud[2]);
    }
}
