// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListTag implements Tag {
    final List<Tag> values = new ArrayList<>();

    public int size() {
        return values.size();
    }

    /**
     * An index out of range throws here, where Minecraft's ListTag returns an empty Optional.
     */
    public Optional<CompoundTag> getCompound(int index) {
        Tag tag = values.get(index);
        return tag instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public boolean add(Tag tag) {
        return values.add(tag);
    }
}
