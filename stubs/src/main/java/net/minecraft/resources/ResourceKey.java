// Stand-in for Minecraft's ResourceKey: names one entry of a registry, such as a dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
}
