// Stand-in for the Fabric loader (not served by any registry reached here): a "client" entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
