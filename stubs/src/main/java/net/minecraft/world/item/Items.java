// Stand-in for Minecraft's Items: the empty item, air.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item();

    private Items() {}
}
