/*
 * Checks three rules through the test game: which drops in a material's total count as use, where
 * refills take stacks from, and how the HUD words the stack counts and the supply estimate.
 */
package dev.velvovel.buildflow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that the jobs rest on, driven through the stand-in game.
 */
class BuildFlowRulesTest {
    @TempDir
    Path gameDir;

    @Test
    void onlyDropsOfOneToSixtyFourCountAsUse() throws Exception {
        // Emptying slot 9 drops 64 in one tick, which counts. Emptying slot 10 while slot 0 loses
        // one drops 65 in a tick, which does not.
        String[] hud = Game.frames(Game.play(gameDir, "join", "give 0 stone 64", "give 9 stone 64", "give 10 stone 64", "tick",
            "give 9 stone 0", "tick", "hud", "give 10 stone 0", "give 0 stone 63", "tick", "hud", "give 9 stone 64", "tick", "place 1", "hud"));
        assertTrue(hud[1].contains("Used 64 |"), hud[1]);
        assertTrue(hud[2].contains("stone  x63") && hud[2].contains("Used 64 |"), hud[2]);
        assertTrue(hud[3].contains("stone  x126") && hud[3].contains("Used 65 |"), hud[3]);
    }

    @Test
    void stacksAreSwappedInOnlyFromTheMainInventoryAndOnlyWhenLarger() throws Exception {
        // Slot 0 holds 8, the pre-refill threshold, and main slot 9 holds another 8. Nothing
        // larger is there, so no swap happens; the refill then takes slot 9's 8 over the 64s.
        String out = Game.play(gameDir, "join", "give 0 stone 8", "give 1 stone 64", "give 36 stone 64", "give 9 stone 8", "tick 3",
            "hud", "inv", "give 0 stone 0", "tick", "inv");
        String[] inv = out.split("selected: ");
        assertTrue(inv[0].contains("Refills 0 |"), inv[0]);
        assertTrue(inv[1].contains("slot 0: stone x8\nslot 1: stone x64\nslot 9: stone x8\nslot 36: stone x64\n"), inv[1]);
        assertTrue(inv[2].contains("slot 0: stone x8\nslot 1: stone x64\nslot 36: stone x64\n"), inv[2]);
    }

    @Test
    void theHudWordsTheStackBreakdownAndSupplyEstimate() throws Exception {
        // One block a minute makes 127 blocks last 127 minutes, 2h 7m. The 64 taken from slot 9
        // then counts as use, so later estimates fall to seconds.
        String[] hud = Game.frames(Game.play(gameDir, "join", "give 0 stone 64", "tick", "hud", "give 9 stone 64", "tick", "hud",
            "place 1", "hud", "give 9 stone 0", "tick", "hud", "give 9 stone 64", "tick", "hud", "give 0 stone 0", "give 9 stone 0", "tick", "hud"));
        assertTrue(hud[1].contains("64 blocks = 1 stack\n") && hud[1].contains("Supply ETA --"), hud[1]);
        assertTrue(hud[2].contains("128 blocks = 2 stacks\n"), hud[2]);
        assertTrue(hud[3].contains("127 blocks = 1 stack + 63\n") && hud[3].contains("Supply ~2h 7m\n"), hud[3]);
        assertTrue(hud[4].contains("63 blocks\n") && hud[4].contains("Supply ~59s\n"), hud[4]);
        assertTrue(hud[5].contains("Supply ~1m 58s\n"), hud[5]);
        assertTrue(hud[6].contains("stone  x0\n") && hud[6].contains("0 blocks\n") && hud[6].contains("Supply empty\n"), hud[6]);
    }
}
