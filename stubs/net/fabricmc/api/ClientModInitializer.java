// Stand-in for Fabric Loader, written from the calls of the BuildFlow mod; not the real loader.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
