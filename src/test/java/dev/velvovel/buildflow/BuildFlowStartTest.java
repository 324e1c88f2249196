/*
 * Starts the test game once and checks that the mod's fabric.mod.json is loaded, that seven key
 * mappings, one HUD element and one tick handler get registered, and that the held stone is drawn.
 */
package dev.velvovel.buildflow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildFlowStartTest {
    @TempDir
    Path gameDir;

    @Test
    void theGameLoadsTheModWhichRegistersItsKeysAndHudAndTicks() throws Exception {
        String out = Game.play(gameDir, "join", "give 0 stone 20", "tick", "hud");
        assertTrue(out.contains("Loaded mod BuildFlow 1.3.0 (buildflow)"), out);
        assertTrue(out.contains("7 key mappings, 1 HUD elements, 1 client tick handlers registered"), out);
        assertTrue(out.contains("stone  x20"), out);
    }
}
