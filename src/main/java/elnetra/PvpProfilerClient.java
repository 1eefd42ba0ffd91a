package elnetra;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3966;
import net.minecraft.class_9779;
import org.lwjgl.glfw.GLFW;

/**
 * Per-tick trackers live in static fields, so they persist across start and stop, except the
 * health baseline, which each start clears; PvpProfilerStats data is replaced per session.
 */
@Environment(EnvType.CLIENT)
public class PvpProfilerClient implements ClientModInitializer {
    private static class_304 toggleProfilerKey;

    // Local trackers (client-side only)
    private static boolean lastAttackPressed = false;
    /**
     * Zero means no swing yet, so the first swing is scored as a full cooldown.
     */
    private static long lastAttackMs = 0L;
    /**
     * Negative marks no baseline; a session's first tick only records health, never damage.
     */
    private static float lastHealth = -1.0f;
    private static boolean lastSprinting = false;
    /**
     * Stays zero until the first sprint change, so earlier swings never count as sprint resets.
     */
    private static long lastSprintToggleMs = 0L;

    @Override
    public void onInitializeClient() {
        toggleProfilerKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.elnetra.toggle_profiler",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_EQUAL,
                "category.elnetra.controls"
        ));

        // Order inside the tick matters: toggle handling runs first, then crosshair, attack,
        // sprint, health and movement sampling.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nothing is tracked without a player, as outside a world.
            if (client.field_1724 == null) return;

            // Toggle profiler
            while (toggleProfilerKey.method_1436()) {
                // Each press the key binding reports flips the state once, so two queued presses in
                // one tick cancel out.
                boolean isActive = PvpProfilerStats.isProfilerActive(client.field_1724);
                if (isActive) {
                    PvpProfilerStats.stopProfiling(client.field_1724);
                    client.field_1724.method_7353(class_2561.method_43470("PvP Profiler: ")
                            .method_27692(class_124.field_1075)
                            .method_10852(class_2561.method_43470("Stopped profiling").method_27692(class_124.field_1061)), true);
                } else {
                    PvpProfilerStats.startProfiling(client.field_1724);
                    lastHealth = -1.0f;
                    client.field_1724.method_7353(class_2561.method_43470("PvP Profiler: ")
                            .method_27692(class_124.field_1075)
                            .method_10852(class_2561.method_43470("Started profiling").method_27692(class_124.field_1060)), true);
                }
            }

            // The trackers below only update while profiling; lastAttackPressed and lastSprinting
            // keep their old values meanwhile, so the first active tick compares against them.
            // lastHealth is cleared at each start, so that tick takes a new baseline.
            if (!PvpProfilerStats.isProfilerActive(client.field_1724)) {
                return;
            }

            // Crosshair-on-entity tracking
            class_239 hit = client.field_1765;
            boolean crossOnEntity = hit instanceof class_3966;
            // Time is added only when the crosshair leaves an entity; an interval still open is
            // closed by stopProfiling and is not counted in the live HUD.
            if (crossOnEntity && !PvpProfilerStats.getOrCreateData(client.field_1724).crosshairCurrentlyOnEntity) {
                PvpProfilerStats.getOrCreateData(client.field_1724).crosshairCurrentlyOnEntity = true;
                PvpProfilerStats.getOrCreateData(client.field_1724).crosshairSinceMs = System.currentTimeMillis();
            } else if (!crossOnEntity && PvpProfilerStats.getOrCreateData(client.field_1724).crosshairCurrentlyOnEntity) {
                long delta = System.currentTimeMillis() - PvpProfilerStats.getOrCreateData(client.field_1724).crosshairSinceMs;
                // Clamped at zero in case the wall clock steps backwards.
                PvpProfilerStats.getOrCreateData(client.field_1724).crosshairOnEntityMs += Math.max(0, delta);
                PvpProfilerStats.getOrCreateData(client.field_1724).crosshairCurrentlyOnEntity = false;
            }

            // Attack edge detection
            boolean attackPressed = client.field_1690.field_1886.method_1434();
            long now = System.currentTimeMillis();
            // Rising edge only: holding the button counts as one swing.
            if (attackPressed && !lastAttackPressed) {
                boolean willHit = false;
                double hitDistance = 0;
                if (client.field_1765 instanceof class_3966 entityHit) {
                    class_1297 target = entityHit.method_17782();
                    // The squared distance is compared with 36.0 and then square-rooted, so the cutoff is 6.0
                    // and a value of 9.0 records a hit distance of 3.0.
                    if (target != null && target.method_5858(client.field_1724) <= 36.0) {
                        willHit = true;
                        hitDistance = Math.sqrt(target.method_5858(client.field_1724));
                    }
                }
                // Every condition is required; recordAttack only counts the crit when willHit is
                // also true.
                boolean isCritical = (client.field_1724.field_6017 > 0) && !client.field_1724.method_24828() && !client.field_1724.method_6101()
                        && !client.field_1724.method_5799() && !client.field_1724.method_6059(class_1294.field_5919)
                        && !client.field_1724.method_5765() && !client.field_1724.method_5624();

                // Approximate attack cooldown percentage using last interval: 0..1
                float cooldownPct = 1.0f;
                // Example: a swing 300ms after the previous one scores 0.5 and counts as
                // ineffective; 600ms or more scores 1.0.
                if (lastAttackMs > 0) {
                    long dt = now - lastAttackMs;
                    // Approximated with a fixed 600ms cooldown
                    cooldownPct = Math.min(1.0f, dt / 600.0f);
                }

                // Ineffective swing if cooldown < 80%
                PvpProfilerStats.ProfilerData data = PvpProfilerStats.getOrCreateData(client.field_1724);
                data.cooldownSum += cooldownPct;
                data.cooldownSamples++;
                if (cooldownPct < 0.8f) data.ineffectiveSwings++;

                // Count sprint reset if sprint toggled within 200ms before this swing
                if ((now - lastSprintToggleMs) <= 200) {
                    data.sprintResets++;
                }

                // Accumulate hit distance
                if (willHit) {
                    data.sumHitDistance += hitDistance;
                    data.hitDistanceSamples++;
                }

                PvpProfilerStats.recordAttack(client.field_1724, willHit, isCritical && willHit);
                // Updated on every swing, hit or miss, so the cooldown interval is measured
                // between consecutive presses.
                lastAttackMs = now;
            }
            // Updated every active tick so the edge check above sees the previous tick's state.
            lastAttackPressed = attackPressed;

            // Sprint toggle detection
            boolean sprinting = client.field_1724.method_5624();
            // Runs after the attack check, so a sprint change in the same tick as a swing only
            // counts toward the next swing.
            if (sprinting != lastSprinting) {
                lastSprinting = sprinting;
                lastSprintToggleMs = now;
                if (sprinting) {
                    PvpProfilerStats.getOrCreateData(client.field_1724).lastSprintOnTime = now;
                }
            }

            // Health delta detection for damage taken
            float health = client.field_1724.method_6032();
            if (lastHealth < 0) lastHealth = health;
            // Healing or unchanged health records nothing; only drops count, e.g. 20.0 to 16.5
            // records 3.5.
            if (health < lastHealth) {
                float dmg = lastHealth - health;
                PvpProfilerStats.recordDamage(client.field_1724, dmg);
            }
            lastHealth = health;

            // Movement sampling for strafe ratio
            PvpProfilerStats.recordMovement(client.field_1724);
        });

        // Runs every frame but draws nothing unless profiling is active.
        HudRenderCallback.EVENT.register(this::renderHUD);
    }

    private void renderHUD(class_332 drawContext, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Skips drawing without a player or while the debug screen (F3) is shown.
        if (client.field_1724 == null || client.method_53526().method_53536()) return;

        if (PvpProfilerStats.isProfilerActive(client.field_1724)) {
            class_327 textRenderer = client.field_1772;

            // Info panel (always visible when active)
            int x = client.method_22683().method_4486() - 200;
            // The panel spans from 205px left of the right edge to 5px short of it; its height is
            // 5 lines * 12 + 10 = 70px.
            int y = 10;
            int lineHeight = 12;

            // Sized to the five lines displayHUD fills; entries stay null when it returns early.
            class_2561[] statsText = new class_2561[5];
            PvpProfilerStats.displayHUD(client.field_1724, statsText);

            // Background
            drawContext.method_25294(x - 5, y - 5, x + 195, y + (statsText.length * lineHeight) + 5, 0x80000000);

            // Text
            for (int i = 0; i < statsText.length; i++) {
                if (statsText[i] != null) {
                    drawContext.method_51439(textRenderer, statsText[i], x, y + (i * lineHeight), 0xFFFFFF, true);
                }
            }

            // Keybind hint
            class_2561 hintText = class_2561.method_43470("Press '=' to toggle").method_27692(class_124.field_1063);
            // The hint sits 10px below the last slot: with five 12px lines that is y + 70, i.e.
            // 80.
            drawContext.method_51439(textRenderer, hintText, x, y + (statsText.length * lineHeight) + 10, 0xFFFFFF, true);
        }
    }
}
