// Stand-in for Minecraft's SavedData: world data that the storage saves when it is marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.server.level.ServerLevel;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** What the saved data's constructor and codec are handed: the level it belongs to. */
    public static final class Context {
        private final ServerLevel level;

        public Context(ServerLevel level) {
            this.level = level;
        }

        public ServerLevel levelOrThrow() {
            if (level == null) throw new IllegalStateException("No level in this saved data context");
            return level;
        }
    }
}
