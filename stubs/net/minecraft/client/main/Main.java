// Stand-in for Minecraft, written from the calls of the BuildFlow mod; not the real game.
// The stand-in game's start: loads the mods through their fabric.mod.json, then lets a person act
// as the player through commands typed one a line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Main {
    private static final String USAGE = "Commands: join | leave | give SLOT NAME COUNT [item] | select SLOT | place [N]"
        + " | tick [N] | key K | hud | screen | click TEXT | esc | inv | quit";
    private static final Minecraft GAME = Minecraft.getInstance();
    /** One item object a name, so that stacks of the same name hold the same item. */
    private static final Map<String, Item> ITEMS = new HashMap<>();

    private Main() { }

    /**
     * Takes only --gameDir, then runs typed commands from standard input until quit or end of
     * input, whereas Minecraft's Main parses many options and opens the game window.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        FabricLoader.launch(gameDir);
        System.out.println(KeyMappingHelper.registered().size() + " key mappings, " + HudElementRegistry.elements().size()
            + " HUD elements, " + ClientTickEvents.END_CLIENT_TICK.listeners().size() + " client tick handlers registered");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            boolean valid;
            try {
                valid = run(words, line.trim().substring(words[0].length()).trim());
            } catch (NumberFormatException e) {
                valid = false;
            }
            if (!valid) System.out.println(USAGE);
        }
    }

    /** Runs one command; false when it is unknown or malformed. */
    private static boolean run(String[] words, String rest) {
        switch (words[0]) {
            case "join" -> {
                GAME.player = new LocalPlayer();
                GAME.gameMode = new MultiPlayerGameMode();
            }
            case "leave" -> {
                GAME.player = null;
                GAME.gameMode = null;
                tick();
            }
            case "tick" -> {
                // Ticks run only when a command asks, while Minecraft's client ticks twenty times
                // a second on its own.
                for (int i = count(words); i > 0; i--) tick();
            }
            case "key" -> {
                if (!rest.matches("[A-Za-z]")) return false;
                if (!KeyMappingHelper.press(Character.toUpperCase(rest.charAt(0)))) System.out.println("No key mapping is bound to " + rest);
                tick();
            }
            case "hud" -> {
                System.out.println("hud:");
                // Draws only the registered HUD elements, with none of Minecraft's own HUD.
                for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(new GuiGraphicsExtractor(), new DeltaTracker());
            }
            case "screen", "click", "esc" -> {
                if (GAME.screen == null) {
                    System.out.println("No screen open");
                } else if (words[0].equals("screen")) {
                    System.out.println("screen: " + GAME.screen.getTitle().getString());
                    GAME.screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0f);
                } else if (words[0].equals("esc")) {
                    GAME.screen.onClose();
                } else if (rest.isEmpty()) {
                    return false;
                } else if (!GAME.screen.click(rest)) {
                    System.out.println("No button starts with " + rest);
                }
            }
            case "give", "select", "place", "inv" -> {
                if (GAME.player == null) {
                    System.out.println("Not in a world: join first");
                    return true;
                }
                return act(words, GAME.player.getInventory());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The commands that act on the player's inventory. */
    private static boolean act(String[] words, Inventory inventory) {
        switch (words[0]) {
            case "give" -> {
                boolean plainItem = words.length == 5 && words[4].equals("item");
                if (words.length != 4 && !plainItem) return false;
                int slot = Integer.parseInt(words[1]);
                int count = Integer.parseInt(words[3]);
                if (slot < 0 || slot >= inventory.getContainerSize() || count < 0 || count > 64) return false;
                Item item = ITEMS.computeIfAbsent(words[2], name -> plainItem ? new Item(name) : new BlockItem(name));
                inventory.setItem(slot, count == 0 ? ItemStack.EMPTY : new ItemStack(item, count));
            }
            case "select" -> {
                int slot = words.length == 2 ? Integer.parseInt(words[1]) : -1;
                if (slot < 0 || slot > 8) return false;
                inventory.selected = slot;
            }
            case "place" -> {
                for (int i = count(words); i > 0; i--) {
                    ItemStack held = inventory.getItem(inventory.selected);
                    if (held.isEmpty() || !(held.getItem() instanceof BlockItem)) {
                        System.out.println("Nothing to place: hold a block");
                        break;
                    }
                    held.shrink(1);
                    tick();
                }
            }
            default -> {
                System.out.println("selected: " + inventory.selected);
                for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                    ItemStack stack = inventory.getItem(slot);
                    if (!stack.isEmpty()) System.out.println("slot " + slot + ": " + stack.getItem() + " x" + stack.getCount());
                }
            }
        }
        return true;
    }

    /** The optional count after a command: 1 when absent. */
    private static int count(String[] words) {
        int count = words.length == 1 ? 1 : words.length == 2 ? Integer.parseInt(words[1]) : -1;
        if (count < 1) throw new NumberFormatException();
        return count;
    }

    private static void tick() {
        for (ClientTickEvents.EndTick handler : ClientTickEvents.END_CLIENT_TICK.listeners()) handler.onEndTick(GAME);
    }
}
