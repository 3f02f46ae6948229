// Stand-in for Minecraft's Block: a kind of block and the item that places it (air when it has none).
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;

public class Block {
    private final Item item;

    public Block(Item item) {
        this.item = item;
    }

    public Item asItem() {
        return item;
    }
}
