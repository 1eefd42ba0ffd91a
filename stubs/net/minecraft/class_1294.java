// Stand-in for Minecraft (not served by any registry reached here): status effects.
package net.minecraft;

public class class_1294 {
    /** Blindness. */
    public static final class_1294 field_5919 = new class_1294();
}
