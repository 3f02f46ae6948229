package uk.co.zennevio.simcraftcurrency;

import net.neoforged.fml.common.Mod;

/**
 * The mod's entry point, which the loader constructs. The commands register themselves through
 * {@code CurrencyCommands}, an event bus subscriber.
 */
@Mod(SimcraftCurrency.MOD_ID)
public final class SimcraftCurrency {
    public static final String MOD_ID = "simcraft_currency";
}
