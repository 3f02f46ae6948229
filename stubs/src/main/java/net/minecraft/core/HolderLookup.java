// Stand-in for Minecraft's HolderLookup: Provider is the registry access handed to saved data's read and save.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
