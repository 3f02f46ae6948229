/*
 * Checks the Coins helpers on one player built without a server: negative sets read back as zero,
 * add skips non-positive amounts and stops at the largest long instead of overflowing, and a
 * refused spend writes nothing.
 */
package uk.co.zennevio.simcraftcurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CoinsTest {
    /**
     * JUnit makes a new instance, and so a new player, for each test, so balances never leak
     * between tests.
     */
    private final ServerPlayer player = new ServerPlayer(null, "alice", new CompoundTag());

    @Test
    void aNegativeBalanceIsStoredAsZero() {
        Coins.set(player, -5);
        assertEquals(0, Coins.get(player));
    }

    @Test
    void addIgnoresNonPositiveAmountsAndStopsAtTheLargestBalance() {
        Coins.set(player, 7);
        Coins.add(player, -3);
        assertEquals(7, Coins.get(player));
        Coins.add(player, Long.MAX_VALUE);
        assertEquals(Long.MAX_VALUE, Coins.get(player));
    }

    @Test
    void aFailedSpendWritesNothing() {
        assertFalse(Coins.trySpend(player, 1));
        // orElseThrow fails the test unless the mod's compound exists after the refused spend.
        CompoundTag root = player.getPersistentData().getCompound("simcraft_currency").orElseThrow();
        assertFalse(root.contains("CoinsBalance"));
    }
}
