// Stand-in for Minecraft (not served by any registry reached here): the game client, with state that
// the stand-in game (standin.Game) or a test sets.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static class_310 running;

    /** The player; null outside a world. */
    public class_1657 field_1724;
    /** What the crosshair rests on, or null. */
    public class_239 field_1765;
    public final Options field_1690 = new Options();
    public final class_327 field_1772 = new class_327();
    public final DebugScreen debugScreen = new DebugScreen();
    public final Window window = new Window();

    public class_310() { running = this; }

    public static class_310 method_1551() { return running; }

    public DebugScreen method_53526() { return debugScreen; }

    public Window method_22683() { return window; }

    public static class Options {
        /** The attack key. */
        public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1668, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    }

    /** The debug screen (F3). */
    public static class DebugScreen {
        public boolean shown;

        public boolean method_53536() { return shown; }
    }

    /** The window, measured in GUI pixels. */
    public static class Window {
        public int width = 427;

        public int method_4486() { return width; }
    }
}
