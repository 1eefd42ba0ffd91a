// Stand-in for Minecraft (not served by any registry reached here): a player. Messages print to
// standard output.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1657 extends class_1297 {
    public float health = 20;
    public boolean climbing;
    public final Set<class_1294> effects = new HashSet<>();

    public float method_6032() { return health; }
    public boolean method_6101() { return climbing; }
    public boolean method_6059(class_1294 effect) { return effects.contains(effect); }

    /** Overlay true shows the text on the action bar, false in chat. */
    public void method_7353(class_2561 text, boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + text.getString());
    }
}
