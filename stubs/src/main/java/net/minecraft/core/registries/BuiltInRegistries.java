// Stand-in for Minecraft's BuiltInRegistries: a handful of items and blocks, enough for every branch of the
// mod's commands; othermod:ruby stands for another mod's item, and water is a block with no item form.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        ITEM.register("minecraft:air", Items.AIR);
        for (String id : new String[] {"diamond", "emerald", "gold_ingot", "gold_nugget", "iron_ingot", "stone",
                "redstone", "othermod:ruby"}) {
            ITEM.register(id, new Item());
        }
        BLOCK.register("minecraft:air", new Block(Items.AIR));
        BLOCK.register("minecraft:stone", new Block(item("stone")));
        BLOCK.register("minecraft:redstone_wire", new Block(item("redstone")));
        BLOCK.register("minecraft:water", new Block(Items.AIR));
    }

    private BuiltInRegistries() {}

    private static Item item(String id) {
        return ITEM.get(ResourceLocation.tryParse(id)).orElseThrow().value();
    }
}
