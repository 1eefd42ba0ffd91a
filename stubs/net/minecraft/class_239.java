// Stand-in for Minecraft (not served by any registry reached here): what the crosshair hits.
package net.minecraft;

public abstract class class_239 {
}
