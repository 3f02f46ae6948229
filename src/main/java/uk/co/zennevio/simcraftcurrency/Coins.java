package uk.co.zennevio.simcraftcurrency;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class Coins {
    private Coins() {}

    private static final String ROOT = "simcraft_currency";
    private static final String KEY_BALANCE = "CoinsBalance";

    private static CompoundTag root(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();

        // If the root tag is missing, create it and attach it.
        if (!persistent.contains(ROOT)) {
            CompoundTag created = new CompoundTag();
            persistent.put(ROOT, created);
            return created;
        }

        // If present, it *should* be a compound; getCompound(...) returns an empty Optional otherwise.
        Optional<CompoundTag> opt = persistent.getCompound(ROOT);
        if (opt.isPresent()) {
            return opt.get();
        }

        // Type mismatch or corrupted tag: overwrite with a fresh compound (self-healing).
        CompoundTag created = new CompoundTag();
        persistent.put(ROOT, created);
        return created;
    }

    /**
     * A missing balance reads as zero.
     */
    public static long get(ServerPlayer player) {
        // getLong returns Optional<Long>.
        return root(player).getLong(KEY_BALANCE).orElse(0L);
    }

    public static void set(ServerPlayer player, long value) {
        // Negative values are stored as zero, so the stored balance is never below zero.
        if (value < 0L) value = 0L;
        root(player).putLong(KEY_BALANCE, value);
    }

    public static void add(ServerPlayer player, long amount) {
        // Zero or negative amounts are ignored, so add never lowers the balance.
        if (amount <= 0L) return;
        long bal = get(player);
        long next = bal + amount;
        if (next < bal) next = Long.MAX_VALUE; // overflow guard
        set(player, next);
    }

    public static boolean trySpend(ServerPlayer player, long amount) {
        // A zero or negative amount counts as a successful spend and leaves the balance unchanged.
        if (amount <= 0L) return true;
        long bal = get(player);
        // On insufficient funds nothing is written.
        if (bal < amount) return false;
        set(player, bal - amount);
        return true;
    }
}
