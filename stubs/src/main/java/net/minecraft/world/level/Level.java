// Stand-in for Minecraft's Level: a dimension of the world.
package net.minecraft.world.level;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>();

    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }
}
