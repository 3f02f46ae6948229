/*
 * Checks the saved rate table without a server: reading a Denoms list of Item and Value entries,
 * and setting values in memory.
 */
package uk.co.zennevio.simcraftcurrency.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;

class CoinDenomsSavedDataTest {
    private static CompoundTag entry(String item, int value) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Item", item);
        tag.putInt("Value", value);
        return tag;
    }

    @Test
    void readDropsBlankIdsAndNonPositiveValuesAndALaterRepeatWins() {
        ListTag list = new ListTag();
        list.add(entry("minecraft:diamond", 5));
        // The blank id and the zero value are each dropped on read, and diamond's later entry of 8
        // replaces the earlier 5.
        list.add(entry(" ", 3));
        list.add(entry("minecraft:stone", 0));
        list.add(entry("minecraft:diamond", 8));
        CompoundTag nbt = new CompoundTag();
        nbt.put("Denoms", list);
        CoinDenomsSavedData data = new CoinDenomsSavedData();
        data.read(nbt, null);
        assertEquals(Map.of("minecraft:diamond", 8), data.getAll());
    }

    @Test
    void settingZeroRemovesAnEntry() {
        CoinDenomsSavedData data = new CoinDenomsSavedData();
        data.setValue("minecraft:diamond", 5);
        // Setting 0 removes the key instead of storing zero, leaving an empty table.
        data.setValue("minecraft:diamond", 0);
        assertEquals(Map.of(), data.getAll());
    }
}
