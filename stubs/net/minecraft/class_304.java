// Stand-in for Minecraft (not served by any registry reached here): a key binding.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** The game's key bindings; a key press reaches every one with that key code. */
    public static final List<class_304> KEYS = new ArrayList<>();

    public final String translationKey;
    public final class_3675.class_307 type;
    public final int keyCode;
    public final String category;
    /** Presses that method_1436 has not taken yet. */
    public int presses;
    public boolean held;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public boolean method_1434() { return held; }
}
