// Stand-in for Minecraft's DimensionDataStorage: one cached instance per saved data type, loaded from
// <data folder>/<id>.dat through the type's codec, and saved back there when marked dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final SavedData.Context context;
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(SavedData.Context context, Path folder) {
        this.context = context;
        this.folder = folder;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.get(type);
        if (data == null) {
            Path file = file(type);
            // Minecraft's storage logs a file that fails to load and hands back new data, while
            // here the read failure is thrown.
            try {
                data = Files.exists(file)
                        ? type.codec().apply(context).decode(NbtIo.read(file))
                        : type.constructor().apply(context);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(type, data);
        }
        return data;
    }

    public void save() throws IOException {
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) {
                save(e.getKey(), e.getValue());
                e.getValue().setDirty(false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) throws IOException {
        NbtIo.write((CompoundTag) type.codec().apply(context).encode((T) data), file(type));
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id() + ".dat");
    }
}
