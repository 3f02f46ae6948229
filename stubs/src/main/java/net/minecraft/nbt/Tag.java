// Stand-in for Minecraft's NBT Tag: what a compound or a list holds.
package net.minecraft.nbt;

public interface Tag {
}
