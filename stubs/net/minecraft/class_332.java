// Stand-in for Minecraft (not served by any registry reached here): what the HUD draws on. Each draw
// call prints to standard output instead of rendering.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        System.out.printf("[hud] fill %d,%d to %d,%d colour %08X%n", x1, y1, x2, y2, argb);
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int rgb, boolean shadow) {
        System.out.printf("[hud] text at %d,%d: %s%n", x, y, text.getString());
    }
}
