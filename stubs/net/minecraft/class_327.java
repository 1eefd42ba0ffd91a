// Stand-in for Minecraft (not served by any registry reached here): the text renderer.
package net.minecraft;

public class class_327 {
}
