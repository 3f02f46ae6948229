// Stand-in for Minecraft's CompoundTag: named values (compounds, lists, strings, ints and longs) whose getters
// return an empty Optional when the name is missing or holds another type.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public Object encode(CompoundTag value) {
            return value;
        }

        @Override
        public CompoundTag decode(Object data) {
            return (CompoundTag) data;
        }
    };

    final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void put(String key, Tag tag) {
        // Returns nothing here; Minecraft's put returns the tag it replaced.
        values.put(key, tag);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return get(key, CompoundTag.class);
    }

    public Optional<ListTag> getList(String key) {
        return get(key, ListTag.class);
    }

    public Optional<String> getString(String key) {
        return get(key, String.class);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public Optional<Integer> getInt(String key) {
        return get(key, Integer.class);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public Optional<Long> getLong(String key) {
        return get(key, Long.class);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    private <T> Optional<T> get(String key, Class<T> type) {
        // A number stored as another type reads as empty here; Minecraft's numeric getters convert
        // between number tags.
        return Optional.ofNullable(values.get(key)).filter(type::isInstance).map(type::cast);
    }
}
