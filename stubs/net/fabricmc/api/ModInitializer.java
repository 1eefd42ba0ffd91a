// Stand-in for the Fabric loader (not served by any registry reached here): a "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
