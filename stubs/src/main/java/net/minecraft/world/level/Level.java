// Stand-in for Minecraft's Level: a dimension of the world.
package net.minecraft.world.level;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.tryParse("overworld"));

    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }
}
