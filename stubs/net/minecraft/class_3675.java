// Stand-in for Minecraft (not served by any registry reached here): input.
package net.minecraft;

public class class_3675 {
    /** The kind of key code; field_1668 is a keyboard key (GLFW's codes). */
    public enum class_307 {
        field_1668
    }
}
