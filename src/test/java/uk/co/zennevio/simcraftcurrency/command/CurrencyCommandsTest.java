/*
 * Drives the mod's commands end to end: before each test a server is built on an empty temporary
 * world with players alice and bob and the mod is loaded, then lines naming a sender (console or a
 * player) are run and their printed output compared. Balances are read back through Coins and
 * rates through CoinDenomsSavedData.
 */
package uk.co.zennevio.simcraftcurrency.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.zennevio.simcraftcurrency.Coins;
import uk.co.zennevio.simcraftcurrency.data.CoinDenomsSavedData;

/** Each job as its users run it: lines typed into the stand-in server that loads the mod. */
class CurrencyCommandsTest {
    /**
     * JUnit gives each test a new empty folder, so rates and balances never carry over between
     * tests; the restart test reuses it within one test.
     */
    @TempDir
    Path world;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = new MinecraftServer(world, new PrintStream(out, true, StandardCharsets.UTF_8), List.of("alice", "bob"));
        server.loadMods();
    }

    /** Runs the lines and returns what they printed. */
    private String run(String... lines) {
        // Clearing first makes the result hold only these lines' output, not that of earlier setup
        // commands.
        out.reset();
        for (String line : lines) server.runLine(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    private long coins(String player) {
        return Coins.get(server.getPlayer(player));
    }

    private Map<String, Integer> rates() {
        return CoinDenomsSavedData.get(server).getAll();
    }

    private int mainHandCount(String player) {
        return server.getPlayer(player).getMainHandItem().getCount();
    }

    @Test
    void coinsShowsThePlayersBalanceAndRefusesTheConsole() {
        Coins.set(server.getPlayer("alice"), 9);
        assertEquals("[alice] Coins: 9\n", run("alice coins"));
        assertEquals("[console] error: A player is required to run this command here\n", run("console coins"));
    }

    @Test
    void payMovesCoinsAndTellsTheRecipientButRefusesSelfAndOverdraft() {
        Coins.set(server.getPlayer("bob"), 10);
        // The leading slash is accepted, and the payer's line prints before the recipient's
        // notice.
        assertEquals("[bob] Paid alice 4 coins.\n[alice] bob paid you 4 coins.\n", run("bob /pay alice 4"));
        // Self-payment is refused, and 7 exceeds bob's remaining 6, so neither line moves coins.
        assertEquals("[bob] error: You can\u2019t pay yourself.\n[bob] error: Insufficient coins.\n",
                run("bob pay bob 1", "bob pay alice 7"));
        assertEquals(6, coins("bob"));
        assertEquals(4, coins("alice"));
    }

    @Test
    void mintcoinsCreditsForAnOperatorOnly() {
        // Without operator rights the command is hidden, so the reply is the generic
        // unknown-command error, not a permission message.
        assertEquals("[alice] error: Unknown or incomplete command\n", run("alice mintcoins alice 5"));
        assertEquals(0, coins("alice"));
        run("console op alice");
        assertEquals("[alice] Minted 5 coins to bob.\n", run("alice mintcoins bob 5"));
        assertEquals(5, coins("bob"));
    }

    @Test
    void coinrateResolvesIdsAndRefusesUnknownItemsAndTakenValues() {
        // Four ways an id resolves: typed in full, a capitalised bare name lowered into
        // minecraft:, a block id mapped to its item (redstone_wire to redstone), and a bare name
        // found only in another namespace (ruby).
        run("console coinrate minecraft:diamond 10", "console coinrate Emerald 3", "console coinrate redstone_wire 2",
                "console coinrate ruby 4");
        assertEquals(Map.of("minecraft:diamond", 10, "minecraft:emerald", 3, "minecraft:redstone", 2,
                "othermod:ruby", 4), rates());
        // water has no item form, so it is unknown; 10 already belongs to diamond, so gold_ingot
        // is refused; a rate of 0 removes emerald.
        assertEquals("[console] error: Unknown item: minecraft:water (Tip: /coinsearch water)\n"
                        + "[console] error: Rate 10 is already used by minecraft:diamond. Remove it first "
                        + "(coinrateunset minecraft:diamond) or choose a different value.\n"
                        + "[console] Removed denomination for minecraft:emerald.\n",
                run("console coinrate water 5", "console coinrate gold_ingot 10", "console coinrate emerald 0"));
        assertEquals(Map.of("minecraft:diamond", 10, "minecraft:redstone", 2, "othermod:ruby", 4), rates());
    }

    @Test
    void coinrateunsetRemovesARateAndRefusesAnInvalidId() {
        run("console coinrate diamond 10", "console coinrate emerald 3");
        assertEquals("[console] Removed denomination for minecraft:diamond.\n[console] error: Invalid id: Bad!Id\n",
                run("console coinrateunset diamond", "console coinrateunset Bad!Id"));
        assertEquals(Map.of("minecraft:emerald", 3), rates());
    }

    @Test
    void coinratesListsHighestFirstAndShowsOlderPathOnlyKeysNamespaced() {
        assertEquals("[bob] No coin exchange rates configured.\n", run("bob coinrates"));
        CoinDenomsSavedData data = CoinDenomsSavedData.get(server);
        data.setValue("minecraft:iron_ingot", 5);
        data.setValue("minecraft:diamond", 10);
        // A key stored without a namespace shows and reads back as minecraft:emerald; of the two
        // at 5, emerald is listed before iron_ingot.
        data.setValue("emerald", 5);
        assertEquals("[bob] Coin exchange rates (3):\n[bob]  - minecraft:diamond = 10\n"
                + "[bob]  - minecraft:emerald = 5\n[bob]  - minecraft:iron_ingot = 5\n", run("bob coinrates"));
        assertEquals(Map.of("minecraft:iron_ingot", 5, "minecraft:diamond", 10, "minecraft:emerald", 5), rates());
    }

    @Test
    void coinhandNamesOrPricesTheHeldItemAndNeedsOne() {
        run("console op bob");
        assertEquals("[bob] error: Hold an item in your main hand.\n", run("bob coinhand"));
        run("console give bob gold_nugget");
        // With no amount the command only names the held item; with one it stores that item's
        // rate.
        assertEquals("[bob] Held item: minecraft:gold_nugget\n[bob] Set minecraft:gold_nugget = 1 coins (from held item).\n",
                run("bob coinhand", "bob coinhand 1"));
        assertEquals(Map.of("minecraft:gold_nugget", 1), rates());
    }

    @Test
    void coinsearchListsItemsThenBlocks() {
        // Case is ignored and ids containing the text match, such as redstone; items are listed
        // first, then blocks marked (block).
        assertEquals("[bob] Matches for 'stone' (items then blocks):\n[bob]  - minecraft:stone\n"
                + "[bob]  - minecraft:redstone\n[bob]  - minecraft:stone (block)\n[bob]  - minecraft:redstone_wire (block)\n",
                run("bob coinsearch Stone"));
        // A quoted blank argument gives the usage error; a term with no hits still prints the
        // header first.
        assertEquals("[bob] error: Usage: /coinsearch <text>\n[bob] Matches for 'xyz' (items then blocks):\n"
                + "[bob] No matches. Try a broader term.\n", run("bob coinsearch \"  \"", "bob coinsearch xyz"));
    }

    @Test
    void exchangeTakesItemsWorthAtMostTheValueAndCreditsThem() {
        assertEquals("[bob] error: No denominations configured by admins.\n", run("bob exchange 5"));
        run("console give bob emerald 4", "console coinrate diamond 10");
        // Diamond has a rate but bob holds only emeralds, which have none yet.
        assertEquals("[bob] error: You don\u2019t have any configured exchange items.\n", run("bob exchange 5"));
        run("console coinrate emerald 3");
        // Emeralds are worth 3 and bob holds 4: four would make 12, over 10, so three are taken
        // for 9 coins and one stays in hand.
        assertEquals("[bob] Exchanged: 3 minecraft:emerald = 9 coins. Remainder: 1\n", run("bob exchange 10"));
        assertEquals(9, coins("bob"));
        assertEquals(1, mainHandCount("bob"));
    }

    @Test
    void ratesAndBalancesSurviveARestart() throws Exception {
        run("console coinrate diamond 10", "console mintcoins alice 5");
        server.stop();
        // start builds a new server on the same world folder, so only what was saved when it
        // stopped survives.
        start();
        assertEquals("[bob] Coin exchange rates (1):\n[bob]  - minecraft:diamond = 10\n[alice] Coins: 5\n",
                run("bob coinrates", "alice coins"));
    }
}
