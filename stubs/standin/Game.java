// Stand-in for the Fabric loader and the game (neither is served by any registry reached here). It
// loads the mod as the loader does, from fabric.mod.json, then runs one client tick for each line of
// standard input, with the line's words (listed in README.md) setting the player, the crosshair and
// the keys for that tick.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_9779;

public final class Game {
    /** The player in the world; a test may take it out of the client for a while. */
    public static class_1657 player;
    private static long lastTickMs;

    public static void main(String[] args) throws Exception {
        load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            tick(line);
        }
    }

    /** Calls the mod's main entrypoints, then its client ones, then creates the client with a player in a world. */
    public static void load() throws Exception {
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        player = new class_1657();
        new class_310().field_1724 = player;
    }

    private static Object create(JsonElement className) throws Exception {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    /** Runs one client tick, 50 ms after the previous one, then draws a HUD frame if the line asks. */
    public static void tick(String line) throws InterruptedException {
        long wait = lastTickMs + 50 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        lastTickMs = System.currentTimeMillis();

        class_310 client = class_310.method_1551();
        boolean hud = false;

        String[] words = line.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            switch (words[i]) {
                case "press" -> {
                    int keyCode = Character.toUpperCase(words[++i].charAt(0));
                    for (class_304 key : class_304.KEYS) {
                        if (key.keyCode == keyCode) key.presses++;
                    }
                }
                case "attack" -> client.field_1690.field_1886.held = true;
                case "target" -> {
                    class_1297 target = new class_1297();
                    target.x = player.x;
                    target.y = player.y;
                    target.z = player.z + Double.parseDouble(words[++i]);
                    client.field_1765 = new class_3966(target);
                }
                case "fall" -> {
                    player.onGround = false;
                    player.field_6017 = Float.parseFloat(words[++i]);
                }
                case "sprint" -> player.sprinting = true;
                case "health" -> player.health = Float.parseFloat(words[++i]);
                case "move" -> {
                    player.x += Double.parseDouble(words[++i]);
                    player.z += Double.parseDouble(words[++i]);
                }
                case "yaw" -> player.yaw = Float.parseFloat(words[++i]);
                case "debug" -> client.debugScreen.shown = true;
                case "hud" -> hud = true;
                case "" -> { }
                default -> System.err.println("unknown word: " + words[i]);
            }
        }

        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners) {
            listener.onEndTick(client);
        }
        if (hud) {
            for (HudRenderCallback listener : HudRenderCallback.EVENT.listeners) {
                listener.onHudRender(new class_332(), new class_9779());
            }
        }
        // What a word sets for one tick only is undone after it.
        client.field_1765 = null;
        client.field_1690.field_1886.held = false;
        client.debugScreen.shown = false;
        player.onGround = true;
        player.field_6017 = 0;
        player.sprinting = false;
    }
}
