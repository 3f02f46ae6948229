// Stand-in for Minecraft's ServerLevel: a dimension on the server, with its saved data storage.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(Path dataFolder) {
        this.dataStorage = new DimensionDataStorage(new SavedData.Context(this), dataFolder);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
