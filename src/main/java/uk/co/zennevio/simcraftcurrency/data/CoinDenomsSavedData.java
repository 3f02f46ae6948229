/*
 * Keeps a per-world table that maps item id strings to positive integer coin values, stored as NBT
 * in the overworld's data storage. get fetches or creates the instance through TYPE, whose codec
 * builds a fresh object and calls read when loading, and calls save when writing. setValue changes
 * the table and marks it dirty so the storage writes it back later. read and setValue never store
 * a blank id or a value below 1, and save also skips such entries.
 */
package uk.co.zennevio.simcraftcurrency.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class CoinDenomsSavedData extends SavedData {
    /**
     * Decoding makes an empty instance and fills it with read; encoding calls save on a new empty
     * tag, so the NBT layout is defined entirely by read and save.
     */
    public static final SavedDataType<CoinDenomsSavedData> TYPE =
            new SavedDataType<>(
                    "simcraft_currency_denoms",
                    ctx -> new CoinDenomsSavedData(),
                    ctx -> CompoundTag.CODEC.xmap(
                            tag -> {
                                CoinDenomsSavedData d = new CoinDenomsSavedData();
                                d.read(tag, ctx.levelOrThrow().registryAccess());
                                return d;
                            },
                            d -> d.save(new CompoundTag(), ctx.levelOrThrow().registryAccess())
                    )
            );

    private static final String KEY_LIST = "Denoms";
    private static final String KEY_ITEM = "Item";
    private static final String KEY_VALUE = "Value";

    private final Map<String, Integer> denoms = new HashMap<>();

    public static CoinDenomsSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("Overworld is null");
        }
        // The lookup always goes to the overworld, so every dimension shares this one table.
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    public Map<String, Integer> getAll() {
        // The returned view cannot be modified but shows later changes; callers must use setValue
        // so that setDirty runs.
        return Collections.unmodifiableMap(denoms);
    }

    public void setValue(String itemId, int value) {
        if (itemId == null || itemId.isBlank()) return;
        // Zero or a negative value deletes the entry; for example, setValue("x", 0) removes "x"
        // rather than storing 0.
        if (value <= 0) {
            denoms.remove(itemId);
        } else {
            denoms.put(itemId, value);
        }
        // The object is marked dirty even when nothing changed, such as removing an id that was
        // not present.
        setDirty();
    }

    public void read(CompoundTag nbt, HolderLookup.Provider lookupProvider) {
        // The map is cleared first so that loading replaces the contents rather than merging into
        // them.
        denoms.clear();

        Optional<ListTag> optList = nbt.getList(KEY_LIST);
        if (optList.isEmpty()) return;

        ListTag list = optList.get();
        for (int i = 0; i < list.size(); i++) {
            Optional<CompoundTag> optEntry = list.getCompound(i);
            if (optEntry.isEmpty()) continue;

            CompoundTag entry = optEntry.get();
            // Missing fields fall back to "" and 0, and the check below then drops that entry.
            String item = entry.getString(KEY_ITEM).orElse("");
            int value = entry.getInt(KEY_VALUE).orElse(0);

            if (!item.isBlank() && value > 0) {
                denoms.put(item, value);
            }
        }
    }

    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider lookupProvider) {
        ListTag list = new ListTag();

        for (Map.Entry<String, Integer> e : denoms.entrySet()) {
            if (e.getKey() == null || e.getKey().isBlank()) continue;
            Integer v = e.getValue();
            if (v == null || v <= 0) continue;

            CompoundTag entry = new CompoundTag();
            entry.putString(KEY_ITEM, e.getKey());
            entry.putInt(KEY_VALUE, v);
            list.add(entry);
        }

        nbt.put(KEY_LIST, list);
        return nbt;
    }
}
