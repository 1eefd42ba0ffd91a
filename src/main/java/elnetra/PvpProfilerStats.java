/*
 * Collects one player's combat statistics for a profiling session and turns them into throttled
 * tips, a HUD panel and an end-of-session summary with a score. The client tick handler calls
 * startProfiling or stopProfiling on each toggle press. While a session is active it calls
 * recordAttack, recordDamage and recordMovement each tick, and writes other counters straight into
 * the ProfilerData it gets from getOrCreateData. The record methods ignore calls while the record
 * is inactive, and swings and damage may each trigger a tip. The HUD callback reads the active
 * record through displayHUD, and stopProfiling closes the crosshair timer, marks the record
 * inactive and prints the summary.
 */
package elnetra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

/**
 * Stats are keyed by the player's UUID; a session's data stays in the map after stopping
 * until the next start replaces it.
 */
public class PvpProfilerStats {
    /**
     * Holds at most one record per UUID, written from the client tick handler and read from the
     * HUD render callback.
     */
    private static final Map<UUID, ProfilerData> playerStats = new ConcurrentHashMap<>();

    /**
     * Plain mutable counters for one session. Besides the record methods here, PvpProfilerClient
     * writes the cooldown, sprint-reset, crosshair and hit-distance fields directly, and the
     * getters below derive every shown percentage or average from these fields.
     */
    public static class ProfilerData {
        public boolean isActive = false;
        public long sessionStartTime = 0;
        public int totalAttacks = 0;
        public int successfulHits = 0;
        public int damageTaken = 0;
        public int timesHit = 0;
        public double totalMovementDistance = 0;
        public long lastAttackTime = 0;
        /**
         * Recent swing times; recordAttack caps the list at 20 entries.
         */
        public List<Long> attackTimestamps = new ArrayList<>();
        public int criticalHits = 0;
        public int blockedAttacks = 0;
        public double lastX = 0;
        public double lastY = 0;
        public double lastZ = 0;
        public boolean wasMoving = false;
        public long lastTipTime = 0;
        public int ineffectiveSwings = 0; // < 80% cooldown
        public double cooldownSum = 0; // sum of 0..1 values
        public int cooldownSamples = 0;
        public int sprintResets = 0;
        public long lastSprintOnTime = 0;
        /**
         * crosshairSinceMs marks when the current on-entity stretch began; its time is added here
         * only when the stretch ends, either on losing the target or in stopProfiling.
         */
        public long crosshairOnEntityMs = 0;
        public boolean crosshairCurrentlyOnEntity = false;
        public long crosshairSinceMs = 0;
        // Strafe tracking
        public double strafeDistance = 0;
        public double forwardDistance = 0;
        /**
         * Only swings the client judged to be within its 6.0 cutoff add to this sum and to
         * hitDistanceSamples.
         */
        public double sumHitDistance = 0; // sum of distance to entity on successful swing
        public int hitDistanceSamples = 0;

        /**
         * Share of swings that counted as hits, or 0 with no swings; 7 hits out of 10 swings give
         * 70.0.
         */
        public double getAccuracy() {
            return totalAttacks > 0 ? (double) successfulHits / totalAttacks * 100 : 0;
        }

        /**
         * Uses intervals over span across the kept window of at most 20 timestamps, so 5 swings
         * spanning 800 ms give 4 * 1000 / 800 = 5.0; fewer than two swings or a zero span gives 0.
         */
        public double getAverageCPS() {
            if (attackTimestamps.size() < 2) return 0;
            long totalTime = attackTimestamps.get(attackTimestamps.size() - 1) - attackTimestamps.get(0);
            return totalTime > 0 ? (attackTimestamps.size() - 1) * 1000.0 / totalTime : 0;
        }

        /**
         * Hits dealt per time hit; with no times hit it returns the hit count itself, so 6 hits
         * against 3 times hit give 2.0, and 6 hits with none taken give 6.0.
         */
        public double getKDRatio() {
            return timesHit > 0 ? (double) successfulHits / timesHit : successfulHits;
        }

        /**
         * Mean of the per-swing cooldown fractions as a percentage; samples of 1.0 and 0.5 give
         * 75.0.
         */
        public double getAvgCooldownPercent() {
            return cooldownSamples > 0 ? (cooldownSum / cooldownSamples) * 100.0 : 0.0;
        }

        /**
         * Share of absolute movement that was sideways; strafe 3.0 and forward 1.0 give 75.0, and
         * no movement gives 0.
         */
        public double getStrafeRatio() {
            double total = strafeDistance + forwardDistance;
            return total > 0 ? (strafeDistance / total) * 100.0 : 0.0;
        }

        public double getAvgHitDistance() {
            return hitDistanceSamples > 0 ? sumHitDistance / hitDistanceSamples : 0.0;
        }
    }

    /**
     * Always builds a fresh record, so the counters of any earlier session, stopped or not, are
     * discarded. The current position is stored so the first movement sample measures from here
     * rather than from the origin.
     */
    public static void startProfiling(class_1657 player) {
        ProfilerData data = new ProfilerData();
        data.isActive = true;
        data.sessionStartTime = System.currentTimeMillis();
        data.lastX = player.method_23317();
        data.lastY = player.method_23318();
        data.lastZ = player.method_23321();
        playerStats.put(player.method_5667(), data);
    }

    /**
     * Does nothing without a record. Otherwise it marks the record inactive but leaves it in the
     * map, so its values stay readable until the next start.
     */
    public static void stopProfiling(class_1657 player) {
        ProfilerData data = playerStats.get(player.method_5667());
        if (data != null) {
            // An open crosshair stretch is closed first so its time appears in the summary; a
            // negative delta is clamped to 0.
            if (data.crosshairCurrentlyOnEntity) {
                long delta = System.currentTimeMillis() - data.crosshairSinceMs;
                data.crosshairOnEntityMs += Math.max(0, delta);
                data.crosshairCurrentlyOnEntity = false;
            }
            data.isActive = false;
            showSessionSummary(player, data);
        }
    }

    /**
     * False both for a player never profiled and for a stopped session.
     */
    public static boolean isProfilerActive(class_1657 player) {
        ProfilerData data = playerStats.get(player.method_5667());
        return data != null && data.isActive;
    }

    /**
     * computeIfAbsent inserts a new inactive record when none exists, so a lookup alone can add an
     * entry; the record methods then return early on it.
     */
    public static ProfilerData getOrCreateData(class_1657 player) {
        return playerStats.computeIfAbsent(player.method_5667(), k -> new ProfilerData());
    }

    public static void recordAttack(class_1657 player, boolean hit, boolean critical) {
        ProfilerData data = getOrCreateData(player);
        // An inactive record ignores the swing entirely and gives no tip.
        if (!data.isActive) return;

        long currentTime = System.currentTimeMillis();
        data.totalAttacks++;
        data.attackTimestamps.add(currentTime);
        data.lastAttackTime = currentTime;

        if (hit) {
            data.successfulHits++;
            if (critical) data.criticalHits++;
        }

        // Keep only recent timestamps for CPS calculation
        if (data.attackTimestamps.size() > 20) {
            // Each call adds exactly one entry, so a single removal keeps the size at 20 and the
            // CPS window covers only the latest 20 swings.
            data.attackTimestamps.remove(0);
        }

        // Tips are throttled to one every 5 seconds
        provideTips(player, data);
    }

    public static void recordDamage(class_1657 player, float damage) {
        ProfilerData data = getOrCreateData(player);
        if (!data.isActive) return;

        // The cast truncates each amount on its own, so a drop of 1.5 adds 1 and a drop of 0.5
        // adds 0, while timesHit still counts every drop.
        data.damageTaken += (int)damage;
        data.timesHit++;

        provideTips(player, data);
    }

    /**
     * Called each active tick. Only horizontal displacement since the previous call counts, and
     * the stored position is updated at the end so the next call measures one tick's motion.
     */
    public static void recordMovement(class_1657 player) {
        ProfilerData data = getOrCreateData(player);
        if (!data.isActive) return;

        double dx = player.method_23317() - data.lastX;
        double dz = player.method_23321() - data.lastZ;
        double distance = Math.sqrt(dx * dx + dz * dz);

        // Decompose into forward/strafe relative to yaw
        float yawRad = (float) Math.toRadians(player.method_36454());
        // With yaw in radians, (lookX, lookZ) is the unit facing direction and (leftX, leftZ) is
        // that direction turned a quarter turn; at yaw 0, look is (0, 1) and left is (-1, 0).
        double lookX = -Math.sin(yawRad);
        double lookZ = Math.cos(yawRad);
        double leftX = -lookZ;
        double leftZ = lookX;
        // Dot products split the step into two parts: at yaw 0, a step of dx 0.3 and dz 0.4 gives
        // forward 0.4 and strafe -0.3, so 0.4 and 0.3 are added and distance is 0.5.
        double forward = dx * lookX + dz * lookZ; // positive => forward motion
        double strafe = dx * leftX + dz * leftZ;   // positive => left strafing

        data.forwardDistance += Math.abs(forward);
        data.strafeDistance += Math.abs(strafe);

        data.totalMovementDistance += distance;
        // A step above 0.03 per tick marks the player as moving.
        data.wasMoving = distance > 0.03;

        data.lastX = player.method_23317();
        data.lastY = player.method_23318();
        data.lastZ = player.method_23321();
    }

    /**
     * Runs after each recorded swing or damage. Because lastTipTime starts at 0, the first call
     * always gets past the throttle.
     */
    private static void provideTips(class_1657 player, ProfilerData data) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - data.lastTipTime < 5000) return; // 5 second cooldown between tips
        // The timestamp is set before any tip is chosen, so a call that finds no applicable tip
        // still restarts the 5-second wait.
        data.lastTipTime = currentTime;

        List<String> tips = new ArrayList<>();

        // Accuracy feedback
        double accuracy = data.getAccuracy();
        // Nothing is said before 11 swings, and accuracy from 50 to 80 inclusive gives no tip.
        if (data.totalAttacks > 10) {
            if (accuracy < 50) {
                tips.add("Improve crosshair tracking: accuracy " + String.format("%.1f%%", accuracy));
            } else if (accuracy > 80) {
                tips.add("Great accuracy! (" + String.format("%.1f%%", accuracy) + ") Keep it up!");
            }
        }

        // Clicks per second and cooldown timing
        double cps = data.getAverageCPS();
        double avgCooldown = data.getAvgCooldownPercent();
        // CPS is positive only once two swings with different timestamps exist. An average
        // cooldown from 70 to 95, or above 95 at 6 CPS or more, adds no timing tip.
        if (cps > 0) {
            if (avgCooldown < 70) {
                tips.add("Let your cooldown recover more (avg " + String.format("%.0f%%", avgCooldown) + ")");
            } else if (avgCooldown > 95 && cps < 6) {
                tips.add("You can click a bit faster while keeping good timing");
            }
            if (cps > 15) {
                tips.add("Clicks very high (" + String.format("%.1f", cps) + ") \u2014 focus on timing over spam");
            }
        }

        // Focus time (time on entity while profiler active)
        double focusSeconds = data.crosshairOnEntityMs / 1000.0;
        // Requires 0.2 s of on-entity time per swing, so 10 swings need 2.0 s. With no swings, 0 <
        // 0 is false and no tip is added, and a stretch still open is not yet counted.
        if (focusSeconds < data.totalAttacks * 0.2) { // low focus relative to attacks
            tips.add("Keep target centered longer before swinging");
        }

        // Strafe ratio feedback
        if (data.totalAttacks > 5) {
            double strafeRatio = data.getStrafeRatio();
            if (strafeRatio < 30) {
                tips.add("Strafe more between hits (current " + String.format("%.0f%%", strafeRatio) + ")");
            }
        }

        // Critical rate feedback
        if (data.totalAttacks > 10) {
            // With no successful hits the rate is 0, so 11 swings that all missed still give the
            // criticals tip.
            double critRate = data.successfulHits > 0 ? (double) data.criticalHits / data.successfulHits * 100.0 : 0.0;
            if (critRate < 20) {
                tips.add("Jump at peak to land more criticals");
            }
        }

        // Hit distance feedback
        if (data.hitDistanceSamples > 5) {
            // Only hits are averaged here, and an average from 2.2 to 3.2 inclusive gives no tip.
            double avgHitDist = data.getAvgHitDistance();
            if (avgHitDist > 3.2) {
                tips.add("You're hitting at long range (" + String.format("%.2f", avgHitDist) + ") \u2014 close gap before swing");
            } else if (avgHitDist < 2.2) {
                tips.add("You fight very close (" + String.format("%.2f", avgHitDist) + ") \u2014 step back to avoid trades");
            }
        }

        // Send a random tip
        if (!tips.isEmpty()) {
            // One tip is picked uniformly from those that apply, so the same stats can show
            // different tips on different calls.
            String tip = tips.get(new Random().nextInt(tips.size()));
            player.method_7353(class_2561.method_43470("PvP Tip: ")
                    .method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(tip).method_27692(class_124.field_1054)), true);
        }
    }

    /**
     * Prints the summary as chat lines in a fixed order. Session time divided by 60000 gives
     * minutes, so 90000 ms shows as 1.5.
     */
    private static void showSessionSummary(class_1657 player, ProfilerData data) {
        long sessionTime = System.currentTimeMillis() - data.sessionStartTime;
        double sessionMinutes = sessionTime / 60000.0;

        player.method_7353(class_2561.method_43470("=== PvP Session Summary ===").method_27692(class_124.field_1075), false);
        player.method_7353(class_2561.method_43470("Session Time: " + String.format("%.1f", sessionMinutes) + " minutes").method_27692(class_124.field_1068), false);
        player.method_7353(class_2561.method_43470("Total Attacks: " + data.totalAttacks).method_27692(class_124.field_1068), false);
        player.method_7353(class_2561.method_43470("Accuracy: " + String.format("%.1f%%", data.getAccuracy())).method_27692(class_124.field_1060), false);
        player.method_7353(class_2561.method_43470("Avg CPS: " + String.format("%.1f", data.getAverageCPS()) + " | Avg Cooldown: " + String.format("%.0f%%", data.getAvgCooldownPercent())).method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("Crits: " + data.criticalHits + " | Ineffective Swings: " + data.ineffectiveSwings).method_27692(class_124.field_1061), false);
        player.method_7353(class_2561.method_43470("Damage Taken: " + data.damageTaken + " | Times Hit: " + data.timesHit).method_27692(class_124.field_1079), false);
        player.method_7353(class_2561.method_43470("Strafe Ratio: " + String.format("%.0f%%", data.getStrafeRatio()) + " | Avg Hit Dist: " + String.format("%.2f", data.getAvgHitDistance())).method_27692(class_124.field_1075), false);
        player.method_7353(class_2561.method_43470("Focus Time on Target: " + String.format("%.1fs", data.crosshairOnEntityMs / 1000.0)).method_27692(class_124.field_1068), false);

        // Performance grade
        double score = calculatePerformanceScore(data);
        // Color and rating use the same cutoffs: 80 or more, then 60 up to 80, then below 60.
        class_124 scoreColor = score >= 80 ? class_124.field_1060 : score >= 60 ? class_124.field_1054 : class_124.field_1061;
        String rating = score >= 80 ? "Excellent" : score >= 60 ? "Good" : "Needs Improvement";
        player.method_7353(class_2561.method_43470("Performance Score: " + String.format("%.0f", score) + "/100 (" + rating + ")").method_27692(scoreColor), false);
        player.method_7353(class_2561.method_43470("=========================").method_27692(class_124.field_1075), false);
    }

    /**
     * Each part is a 0 to 100 measure scaled by its weight. A session with no swings scores 0 even
     * if the player was hit or moved.
     */
    private static double calculatePerformanceScore(ProfilerData data) {
        if (data.totalAttacks == 0) return 0;

        // For example, 70% accuracy gives 24.5 points and an average cooldown of 80% gives 20.
        double accuracyScore = Math.min(data.getAccuracy(), 100) * 0.35; // 35 points
        double timingScore = Math.min(data.getAvgCooldownPercent(), 100) * 0.25; // 25 points
        // Only CPS above 4 counts, at ten per extra click, capped at 60 and then scaled: 7 CPS
        // gives 30 and so 3 points, while 10 CPS or more gives the full 6.
        double cpsScore = Math.min(Math.max(data.getAverageCPS() - 4, 0.0) * 10, 60) * 0.1; // up to 6 points
        // recordAttack counts a crit only on a hit, so criticalHits never exceeds successfulHits
        // and this part stays within 10.
        double critScore = (data.successfulHits > 0 ? ((double) data.criticalHits / data.successfulHits) * 100.0 : 0.0) * 0.1;
        double movementScore = Math.min(data.getStrafeRatio(), 100) * 0.1; // reward strafe
        // Each time hit costs 1 point from 10, with a floor of 0; never being hit earns the full 10.
        double survivalScore = Math.max(0, 100 - (data.timesHit * 10)) * 0.1;

        // The parts add up to at most 35 + 25 + 6 + 10 + 10 + 10 = 96.
        return accuracyScore + timingScore + cpsScore + critScore + movementScore + survivalScore;
    }

    // Populates the provided lines array with current stats
    public static void displayHUD(class_1657 player, class_2561[] lines) {
        // Leaves the array untouched when there is no record or the session is stopped. Otherwise
        // it writes indices 0 through 4, so the caller must pass at least five slots.
        ProfilerData data = playerStats.get(player.method_5667());
        if (data == null || !data.isActive) return;
        lines[0] = class_2561.method_43470("PvP Profiler").method_27695(class_124.field_1075, class_124.field_1067)
            .method_10852(class_2561.method_43470("  ").method_27692(class_124.field_1070))
            .method_10852(class_2561.method_43470("[=").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470(" toggle ]").method_27692(class_124.field_1063));
        lines[1] = class_2561.method_43470("ACC " + String.format("%.1f%%", data.getAccuracy()) + "  CPS " + String.format("%.1f", data.getAverageCPS()) + "  CD " + String.format("%.0f%%", data.getAvgCooldownPercent()))
            .method_27692(class_124.field_1068);
        lines[2] = class_2561.method_43470("CRIT " + data.criticalHits + "  BAD " + data.ineffectiveSwings + "  STR " + String.format("%.0f%%", data.getStrafeRatio()))
            .method_27692(class_124.field_1054);
        // RNG shows getAvgHitDistance, which reads 0.00 until some swing has counted as a hit.
        lines[3] = class_2561.method_43470("DMG " + data.damageTaken + "  HITs " + data.timesHit + "  RNG " + String.format("%.2f", data.getAvgHitDistance()))
            .method_27692(class_124.field_1061);
        lines[4] = class_2561.method_43470("FOCUS " + String.format("%.1fs", data.crosshairOnEntityMs / 1000.0))
            .method_27692(class_124.field_1080);
    }
}
