// Stand-in for Minecraft (not served by any registry reached here): a frame's tick counter.
package net.minecraft;

public class class_9779 {
}
