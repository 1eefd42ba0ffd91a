// Stand-in for the Fabric loader (not served by any registry reached here).
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
