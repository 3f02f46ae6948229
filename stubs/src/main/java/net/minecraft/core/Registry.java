// Stand-in for Minecraft's Registry: ids and their entries, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public T register(String id, T value) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // A repeated id overwrites here; Minecraft's registry refuses duplicates.
        byId.put(key, new Holder.Reference<>(value));
        ids.put(value, key);
        return value;
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public Optional<Holder.Reference<T>> get(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }
}
