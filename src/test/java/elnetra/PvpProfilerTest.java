/*
 * Exercises the profiler end to end through standin.Game: the mod is loaded once with standard
 * error captured, and each test then feeds text lines to Game.tick, one client tick per line,
 * while capturing standard output to check action-bar, chat and HUD lines. Counters are read back
 * through PvpProfilerStats after a session stops. Game.player, the key list and the mod's
 * listeners are shared by every test, so a test that changes health puts it back to 20, the value
 * a new player starts with.
 */
package elnetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Game;

/**
 * Loads the mod once, as the stand-in loader does, and drives the stand-in game's ticks, 50 ms
 * apart. The mod's trackers are static, so each session starts with "press =" and ends with the
 * attack key released.
 */
class PvpProfilerTest {
    /**
     * Everything loading wrote to standard error; only the first test reads it.
     */
    private static String loadLog;

    @BeforeAll
    static void load() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before standard error is restored.
        System.setErr(new PrintStream(buffer, true));
        try {
            Game.load();
        } finally {
            // Restoring in finally keeps a failed load from leaving standard error redirected for
            // the rest of the run.
            System.setErr(err);
        }
        loadLog = buffer.toString();
    }

    /** Runs one tick a line and returns what the game printed. */
    private static String run(String... lines) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // Game.tick sleeps until 50 ms after the previous tick, so sessions take real
            // wall-clock time; that is why the timing assertions below carry tolerances.
            for (String line : lines) Game.tick(line);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Runs n ticks with nothing in them; 12 of them outlast the 600 ms cooldown. */
    private static void idle(int n) throws InterruptedException {
        // Each empty line still calls the tick listener, so n idle ticks advance the clock by
        // about n times 50 ms.
        for (int i = 0; i < n; i++) run("");
    }

    private static PvpProfilerStats.ProfilerData data() {
        // Takes the counters for the shared player; they are read after the session's closing
        // "press =".
        return PvpProfilerStats.getOrCreateData(Game.player);
    }

    @Test
    void loadingRegistersTheToggleKeyAndItsNames() throws Exception {
        assertTrue(loadLog.contains("Initializing PvP Profiler (client-only, no items)!"), loadLog);
        // orElseThrow fails the test if the toggle binding never reached class_304.KEYS.
        class_304 key = class_304.KEYS.stream().filter(k -> k.translationKey.equals("key.elnetra.toggle_profiler")).findFirst().orElseThrow();
        assertEquals("category.elnetra.controls", key.category);
        assertEquals(class_3675.class_307.field_1668, key.type);
        assertEquals(GLFW.GLFW_KEY_EQUAL, key.keyCode);
        // Exactly one listener each; a second registration would make every tick and HUD frame
        // count twice.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size());
        assertEquals(1, HudRenderCallback.EVENT.listeners.size());

        // A missing language file makes getResourceAsStream return null, and the reader
        // constructor then throws, failing the test.
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream(
                "/assets/" + PvpProfiler.MOD_ID + "/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertFalse(lang.get(key.translationKey).getAsString().isBlank());
        assertFalse(lang.get(key.category).getAsString().isBlank());
    }

    @Test
    void equalsKeyTogglesProfiling() throws Exception {
        assertTrue(run("press =").contains("[action bar] PvP Profiler: Started profiling\n"));
        assertTrue(PvpProfilerStats.isProfilerActive(Game.player));
        String out = run("press =");
        assertTrue(out.contains("[chat] === PvP Session Summary ===\n"), out);
        assertTrue(out.contains("[action bar] PvP Profiler: Stopped profiling\n"), out);
        assertFalse(PvpProfilerStats.isProfilerActive(Game.player));

        // Two presses in one tick start and stop again.
        out = run("press = press =");
        // Game.tick adds two pending presses to the binding, so this passes only if both are taken
        // within the one tick.
        assertTrue(out.contains("Started profiling") && out.contains("Stopped profiling"), out);
        assertFalse(PvpProfilerStats.isProfilerActive(Game.player));
    }

    @Test
    void swingsGiveAccuracyCritsRangeClicksAndCooldown() throws Exception {
        run("press =");
        idle(12);
        run("attack target 3", "");
        idle(10);
        run("attack", "");
        idle(10);
        run("attack target 4 fall 1", "");
        idle(4);
        run("attack target 2", "", "press =");

        PvpProfilerStats.ProfilerData data = data();
        // Traced: swings 600, 600 and 300 ms apart give cooldowns of 100, 100, 100 and 50,
        // averaging 87.5. The one swing without a target leaves 3 of 4 on target, 75%. The hits at
        // 3, 4 and 2 average 3.0.
        assertEquals(4, data.totalAttacks);
        assertEquals(75.0, data.getAccuracy(), 1e-9);
        assertEquals(1, data.criticalHits);
        assertEquals(3.0, data.getAvgHitDistance(), 1e-9);
        // Three intervals of 600, 600 and 300 ms.
        assertEquals(2.0, data.getAverageCPS(), 0.1);
        assertEquals(87.5, data.getAvgCooldownPercent(), 1.0);
        assertEquals(1, data.ineffectiveSwings);
    }

    @Test
    void swingRulesForReachHoldingCooldownAndSprintResets() throws Exception {
        run("press =");
        idle(12);
        run("attack target 6.5");
        idle(9);
        // 500 ms later (83%), held for three ticks, at the edge of reach.
        run("attack target 6", "attack target 6", "attack target 6");
        idle(6);
        // 450 ms later (75%): ineffective.
        run("attack target 3");
        idle(11);
        // Sprint starts 50 ms before the swing: a reset.
        run("sprint", "sprint attack", "sprint", "sprint", "sprint", "sprint", "sprint");
        // Sprint stops in the swing's own tick, 350 ms after it started: no reset.
        run("attack", "", "press =");

        PvpProfilerStats.ProfilerData data = data();
        // Five swings: 6.5 (counted, not a hit), the three held ticks (one swing, a hit), the 75%
        // swing (a hit, ineffective), the sprint swing, and the last swing 350 ms later (58%,
        // ineffective).
        assertEquals(5, data.totalAttacks);
        assertEquals(2, data.successfulHits);
        assertEquals(2, data.ineffectiveSwings);
        assertEquals(1, data.sprintResets);
    }

    @Test
    void critNeedsEveryConditionAndAHit() throws Exception {
        class_1657 player = Game.player;
        List<Runnable> spoilers = Arrays.asList(
                () -> player.climbing = true,
                () -> player.touchingWater = true,
                () -> player.effects.add(class_1294.field_5919),
                () -> player.riding = true,
                () -> player.sprinting = true);
        // Three swings at 3, 7 and 3: only the first, falling with a hit, should be a crit; the 7
        // is expected to miss, and "fall 0" leaves the player airborne with no fall distance.
        run("press =", "attack target 3 fall 1", "", "attack target 7 fall 1", "", "attack target 3 fall 0", "");
        // On the ground with a fall distance.
        player.field_6017 = 1;
        run("attack target 3", "");
        for (Runnable spoiler : spoilers) {
            spoiler.run();
            run("attack target 3 fall 1", "");
            // Sprinting needs no reset here, since Game.tick clears it after each tick.
            player.climbing = player.touchingWater = player.riding = false;
            player.effects.clear();
        }
        run("press =");

        assertEquals(9, data().totalAttacks);
        assertEquals(8, data().successfulHits);
        assertEquals(1, data().criticalHits);
    }

    @Test
    void damageTakenCountsWholePointsOfEachDrop() throws Exception {
        // The first active tick only takes the baseline, 15.
        run("press = health 15", "health 12", "health 16", "health 12.5", "health 12.4");
        PvpProfilerStats.ProfilerData data = data();
        // Baseline 15, then drops of 3, 3.5 and 0.1, with the rise to 16 ignored; 3.5 counts as 3
        // and 0.1 as 0, yet all three drops count as hits.
        assertEquals(3 + 3 + 0, data.damageTaken);
        assertEquals(3, data.timesHit);
        run("health 20", "press =");
    }

    @Test
    void strafingIsSidewaysTravelAgainstTheLookDirection() throws Exception {
        // With yaw 0 facing +Z, the x moves are sideways and the z move is forward; at yaw 90 the
        // x move lies along the look axis. That gives three sideways moves out of five, 60%.
        run("press =", "move 1 0", "move -1 0", "move 1 0", "move 0 1", "yaw 90 move -1 0", "yaw 0", "press =");
        assertEquals(60.0, data().getStrafeRatio(), 1e-6);
    }

    @Test
    void focusTimeAddsClosedAndOpenIntervals() throws Exception {
        // Four ticks on target closed by the empty line make 200 ms; the last two target ticks
        // leave 50 ms open when profiling stops.
        run("press =", "target 3", "target 3", "target 3", "target 3", "", "target 3", "target 3 press =");
        // 200 ms closed by looking away, 50 ms still open at the stop.
        assertEquals(250, data().crosshairOnEntityMs, 30);
    }

    @Test
    void hudPanelDrawsFiveStatLinesAndTheHint() throws Exception {
        run("press =");
        idle(12);
        String out = run("attack target 3", "target 3", "hud");
        run("press =");
        // The panel spans x 222 to 422 in the 427-wide window, so it is 200 wide and ends 5 from
        // the right edge. Its fill has alpha 0x80. Stat lines start at y 10 and step by 12, and
        // the hint at y 80 sits below the panel's bottom at 75.
        assertEquals("[hud] fill 222,5 to 422,75 colour 80000000\n"
                + "[hud] text at 227,10: PvP Profiler  [= toggle ]\n"
                + "[hud] text at 227,22: ACC 100.0%  CPS 0.0  CD 100%\n"
                + "[hud] text at 227,34: CRIT 0  BAD 0  STR 0%\n"
                + "[hud] text at 227,46: DMG 0  HITs 0  RNG 3.00\n"
                + "[hud] text at 227,58: FOCUS 0.1s\n"
                + "[hud] text at 227,80: Press '=' to toggle\n", out.substring(out.indexOf("[hud]")));
    }

    @Test
    void hudAndTrackersIdleWithoutProfilingOrPlayer() throws Exception {
        assertEquals("", run("hud"));
        run("press =");
        // A shown debug screen is expected to suppress the HUD even while profiling.
        assertEquals("", run("debug hud"));

        class_310 client = class_310.method_1551();
        // With no player in the client, the attack and the health drop to 5 below must print
        // nothing and, as the last two asserts check, count nothing.
        client.field_1724 = null;
        try {
            assertEquals("", run("attack target 3 hud", "health 5"));
        } finally {
            client.field_1724 = Game.player;
        }
        run("health 20", "press =");
        assertEquals(0, data().totalAttacks);
        assertEquals(0, data().timesHit);
    }

    @Test
    void tipsReachTheActionBarAtMostOnceInFiveSeconds() throws Exception {
        run("press =");
        // No time on target, so a tip always applies.
        assertTrue(run("attack", "").contains("[action bar] PvP Tip: "));
        assertFalse(run("attack", "").contains("PvP Tip"));
        idle(86);
        assertFalse(run("attack", "").contains("PvP Tip"));
        idle(10);
        assertTrue(run("attack", "").contains("[action bar] PvP Tip: "));
        run("press =");
    }

    @Test
    void summaryScoresASessionWithoutHitsTakenWithinOneHundred() throws Exception {
        run("press =");
        idle(12);
        run("attack target 3", "");
        // 650 ms apart: 1.5 clicks a second, clear of a rounding edge.
        idle(11);
        String out = run("attack target 3", "", "press =");
        assertEquals("[chat] === PvP Session Summary ===\n"
                + "[chat] Session Time: 0.0 minutes\n"
                + "[chat] Total Attacks: 2\n"
                + "[chat] Accuracy: 100.0%\n"
                + "[chat] Avg CPS: 1.5 | Avg Cooldown: 100%\n"
                + "[chat] Crits: 0 | Ineffective Swings: 0\n"
                + "[chat] Damage Taken: 0 | Times Hit: 0\n"
                + "[chat] Strafe Ratio: 0% | Avg Hit Dist: 3.00\n"
                + "[chat] Focus Time on Target: 0.1s\n"
                // 35 accuracy + 25 timing + 10 for never being hit.
                + "[chat] Performance Score: 70/100 (Good)\n"
                + "[chat] =========================\n"
                + "[action bar] PvP Profiler: Stopped profiling\n", out);

        // The press tick takes 20 as the baseline, so a drop to 19 with no attacks is expected to
        // score 0.
        assertTrue(run("press =", "health 19", "press =").contains("[chat] Performance Score: 0/100 (Needs Improvement)\n"));
        // Health goes back to 20 in the starting tick, so this session records no drop.
        run("press = health 20", "press =");
    }
}
