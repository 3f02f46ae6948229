// Stand-in for Minecraft's ServerPlayer: an online player with a name, a UUID derived from it, persistent data
// and an inventory; messages to the player are printed by the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final CompoundTag persistentData;
    private final Inventory inventory = new Inventory();

    public ServerPlayer(MinecraftServer server, String name, CompoundTag persistentData) {
        this.server = server;
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.persistentData = persistentData;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(0);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public void sendSystemMessage(Component message) {
        server.print(profile.getName(), message.getString());
    }
}
