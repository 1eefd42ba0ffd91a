// Stand-in for Minecraft (not served by any registry reached here): an entity, with state that the
// stand-in game (standin.Game) or a test sets.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    public double x, y, z;
    /** Degrees; 0 looks toward +Z. */
    public float yaw;
    public boolean onGround = true, touchingWater, riding, sprinting;
    /** Fall distance, above 0 while falling. */
    public float field_6017;

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public UUID method_5667() { return uuid; }
    public float method_36454() { return yaw; }
    public boolean method_24828() { return onGround; }
    public boolean method_5799() { return touchingWater; }
    public boolean method_5765() { return riding; }
    public boolean method_5624() { return sprinting; }
}
