/*
 * Registers the server's chat commands for a coin economy. They cover balance lookup,
 * player-to-player payment, operator minting, operator-managed exchange rates that map item ids to
 * coin values, and an /exchange that turns inventory items into coins. Rates live in
 * CoinDenomsSavedData as id-to-integer entries, and a value of zero or less counts as absent; keys
 * may be namespaced ("minecraft:gold_ingot") or path-only ("gold_ingot"). Four of the
 * rate-touching commands first call migrateDenomsToNamespaced to fold path-only keys into
 * namespaced ones, then read through buildNormalizedDenomView so duplicate spellings collapse to
 * one id. Balances change only through Coins; for an exchange, KnapsackHelper.solve picks the
 * items, the matching stacks are shrunk, and only then are coins credited.
 */
package uk.co.zennevio.simcraftcurrency.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import uk.co.zennevio.simcraftcurrency.Coins;
import uk.co.zennevio.simcraftcurrency.data.CoinDenomsSavedData;
import uk.co.zennevio.simcraftcurrency.exchange.KnapsackHelper;

/**
 * User-facing text and transactional feedback live here.
 */
@EventBusSubscriber
public final class CurrencyCommands {

    // caps for the exchange target and for the number of chat lines one command prints
    private static final int EXCHANGE_MAX = 100_000;
    /**
     * Counts only printed rate rows, so entries skipped for a non-positive value do not use up the
     * budget.
     */
    private static final int RATES_MAX_LINES = 60;
    /**
     * One budget shared by item rows and block rows, so a query with many item matches can leave
     * no room for blocks.
     */
    private static final int SEARCH_MAX_LINES = 40;

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private CurrencyCommands() {}

    // Entry point: NeoForge dispatches a command registration event that we hook into.
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Passes the event's dispatcher to register, so the full command tree below is rebuilt
        // each time the event fires.
        register(event.getDispatcher());
    }

    // Builds the Brigadier command tree.
    // Keep lambdas small: command execution should be mostly "read -> call helper -> report result".
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each executes lambda returns 1 on success and 0 after a sendFailure, and Brigadier
        // treats that number as the command's result; getPlayerOrException throws for a non-player
        // source such as the console, so /coins only works for players.
        dispatcher.register(Commands.literal("coins")
                .executes((CommandContext<CommandSourceStack> ctx) -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    long bal = Coins.get(player);
                    // The balance is read once into bal, so the supplier lambda prints that fixed
                    // value.
                    ctx.getSource().sendSuccess(() -> Component.literal("Coins: " + bal).withStyle(ChatFormatting.GOLD), false);
                    return 1;
                })
        );

        // /coinrates
        // - Use to enumerate configured denominations.
        // - Normalizes stored keys plus caps output so large packs do not flood chat.
        dispatcher.register(Commands.literal("coinrates")
                .executes((CommandContext<CommandSourceStack> ctx) -> {
                    // Migration rewrites path-only keys in storage before the listing is built,
                    // not just in the view.
                    CoinDenomsSavedData data = CoinDenomsSavedData.get(ctx.getSource().getServer());
                    migrateDenomsToNamespaced(data);

                    Map<String, Integer> denoms = data.getAll();
                    // The emptiness test is on the raw map, so a map holding only zero entries
                    // passes it and prints a header with a count of 0.
                    if (denoms.isEmpty()) {
                        ctx.getSource().sendSuccess(() -> Component.literal("No coin exchange rates configured.")
                                .withStyle(ChatFormatting.YELLOW), false);
                        return 1;
                    }

                    // Drops non-positive values and merges spellings, e.g. "gold_ingot"=50 plus
                    // "minecraft:gold_ingot"=30 becomes a single "minecraft:gold_ingot"=50.
                    Map<String, Integer> normalized = buildNormalizedDenomView(denoms);

                    List<Map.Entry<String, Integer>> entries = new ArrayList<>(normalized.entrySet());
                    // Sorts by value, highest first, then by id ignoring case: diamond=100,
                    // emerald=100 and gold_ingot=50 list in that order.
                    entries.sort((a, b) -> {
                        int av = (a.getValue() == null) ? 0 : a.getValue();
                        int bv = (b.getValue() == null) ? 0 : b.getValue();
                        int cmp = Integer.compare(bv, av); // desc
                        if (cmp != 0) return cmp;
                        return a.getKey().compareToIgnoreCase(b.getKey()); // asc
                    });

                    ctx.getSource().sendSuccess(() -> Component.literal("Coin exchange rates (" + entries.size() + "):")
                            .withStyle(ChatFormatting.AQUA), false);

                    int shown = 0;
                    for (Map.Entry<String, Integer> e : entries) {
                        // The cap check comes before the row is built, so at most RATES_MAX_LINES
                        // rows are sent.
                        if (shown >= RATES_MAX_LINES) break;

                        String id = e.getKey();
                        int amount = (e.getValue() == null) ? 0 : e.getValue();

                        // The normalized view already holds only positive values, so this skip
                        // never fires for its entries and acts only as a second guard.
                        if (amount <= 0) continue;

                        String line = " - " + id + " = " + amount;
                        ctx.getSource().sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.GRAY), false);
                        shown++;
                    }

                    // Reports what the cap hid: with 75 entries and a cap of 60, this prints
                    // "...and 15 more."
                    int more = entries.size() - shown;
                    if (more > 0) {
                        String moreLine = "...and " + more + " more.";
                        ctx.getSource().sendSuccess(() -> Component.literal(moreLine).withStyle(ChatFormatting.DARK_GRAY), false);
                    }
                    return 1;
                })
        );

        // /coinsearch <text>
        // - Search registries for ids containing a string.
        dispatcher.register(Commands.literal("coinsearch")
                .then(Commands.argument("text", StringArgumentType.string())
                        .executes((CommandContext<CommandSourceStack> ctx) -> {
                            // The query is lowercased and trimmed, and each id is lowercased too,
                            // so matching is a case-insensitive substring test; a query of only
                            // spaces becomes empty and is rejected.
                            String q = StringArgumentType.getString(ctx, "text").toLowerCase(Locale.ROOT).trim();
                            if (q.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("Usage: /coinsearch <text>"));
                                return 0;
                            }

                            int shown = 0;
                            ctx.getSource().sendSuccess(() -> Component.literal("Matches for '" + q + "' (items then blocks):")
                                    .withStyle(ChatFormatting.AQUA), false);

                            // Items first (most useful for exchange)
                            for (ResourceLocation key : BuiltInRegistries.ITEM.keySet()) {
                                // Registry keys print as namespace:path, so a query can match
                                // either part, e.g. "minecraft:" matches every vanilla id.
                                String id = key.toString();
                                if (!id.toLowerCase(Locale.ROOT).contains(q)) continue;
                                // The cap test sits after the match test, so the loop stops at the
                                // first match beyond the cap; non-matches never end it early.
                                if (shown >= SEARCH_MAX_LINES) break;

                                String line = " - " + id;
                                ctx.getSource().sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.GRAY), false);
                                shown++;
                            }

                            // Then blocks (if space remains)
                            if (shown < SEARCH_MAX_LINES) {
                                // Most placeable blocks share their id with an item, so they
                                // appear twice: once plain in the item pass and once marked
                                // "(block)" here.
                                for (ResourceLocation key : BuiltInRegistries.BLOCK.keySet()) {
                                    String id = key.toString();
                                    if (!id.toLowerCase(Locale.ROOT).contains(q)) continue;
                                    if (shown >= SEARCH_MAX_LINES) break;

                                    String line = " - " + id + " (block)";
                                    ctx.getSource().sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.DARK_GRAY), false);
                                    shown++;
                                }
                            }

                            if (shown == 0) {
                                ctx.getSource().sendSuccess(() -> Component.literal("No matches. Try a broader term.")
                                        .withStyle(ChatFormatting.YELLOW), false);
                            } else if (shown >= SEARCH_MAX_LINES) {
                                // The note prints whenever the cap was reached, including when the
                                // number of matches equals the cap exactly.
                                ctx.getSource().sendSuccess(() -> Component.literal("Showing first " + SEARCH_MAX_LINES + " results.")
                                        .withStyle(ChatFormatting.DARK_GRAY), false);
                            }

                            return 1;
                        })
                )
        );

        // /coinhand
        // - Op-only; without a value it prints the held item id.
        // - /coinhand <value> sets a rate for the held item, rejecting a value already used by another denomination.
        dispatcher.register(Commands.literal("coinhand")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    // The bare form only reports the held item's id, so an operator can copy it
                    // into /coinrate or /coinrateunset.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ItemStack held = player.getMainHandItem();
                    if (held.isEmpty()) {
                        ctx.getSource().sendFailure(Component.literal("Hold an item in your main hand."));
                        return 0;
                    }

                    ResourceLocation key = BuiltInRegistries.ITEM.getKey(held.getItem());
                    ctx.getSource().sendSuccess(() ->
                            Component.literal("Held item: " + (key == null ? "unknown" : key.toString())).withStyle(ChatFormatting.AQUA), false);
                    return 1;
                })
                .then(Commands.argument("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            ItemStack held = player.getMainHandItem();
                            if (held.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("Hold an item in your main hand."));
                                return 0;
                            }

                            // IntegerArgumentType.integer(0) keeps the value at 0 or above, so the
                            // value <= 0 branch below runs only for 0.
                            int value = IntegerArgumentType.getInteger(ctx, "value");
                            ResourceLocation key = BuiltInRegistries.ITEM.getKey(held.getItem());
                            if (key == null) {
                                ctx.getSource().sendFailure(Component.literal("Could not resolve held item id."));
                                return 0;
                            }

                            String itemId = key.toString();

                            CoinDenomsSavedData data = CoinDenomsSavedData.get(ctx.getSource().getServer());
                            // Folds path-only keys first, so the duplicate-value check below sees
                            // each denomination once under its namespaced id.
                            migrateDenomsToNamespaced(data);

                            if (value <= 0) {
                                // A rate of 0 is written rather than a key deleted; every reader
                                // here skips non-positive values, so the item stops being a
                                // denomination, but only its namespaced key is cleared on this
                                // path.
                                data.setValue(itemId, 0);
                                ctx.getSource().sendSuccess(() ->
                                        Component.literal("Removed denomination for " + itemId + ".").withStyle(ChatFormatting.YELLOW), true);
                                return 1;
                            }

                            // Enforce no equal-value denominations
                            Map<String, Integer> existing = buildNormalizedDenomView(data.getAll());
                            // Two denominations may not share a value, but an item may keep its
                            // own: running "/coinhand 50" again on a gold ingot already set to 50
                            // succeeds, because the ids match ignoring case.
                            for (Map.Entry<String, Integer> e : existing.entrySet()) {
                                String otherId = e.getKey();
                                int otherVal = (e.getValue() == null) ? 0 : e.getValue();
                                if (otherVal == value && !otherId.equalsIgnoreCase(itemId)) {
                                    ctx.getSource().sendFailure(Component.literal(
                                            "Rate " + value + " is already used by " + otherId + ". " +
                                                    "Remove it first (coinrateunset " + otherId + ") or choose a different value."
                                    ));
                                    return 0;
                                }
                            }

                            // Stores the rate under the namespaced id only, e.g.
                            // "minecraft:gold_ingot".
                            data.setValue(itemId, value);

                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("Set " + itemId + " = " + value + " coins (from held item).").withStyle(ChatFormatting.YELLOW), true);
                            return 1;
                        })
                )
        );

        // /pay <player> <amount>
        // - Player-to-player transfer.
        // - Amount must be positive.
        dispatcher.register(Commands.literal("pay")
                .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> {
                                    // The payer must be a player, so the console cannot use /pay;
                                    // the amount is at least 1 because of longArg(1).
                                    ServerPlayer from = ctx.getSource().getPlayerOrException();
                                    ServerPlayer to = EntityArgument.getPlayer(ctx, "target");
                                    long amt = LongArgumentType.getLong(ctx, "amount");

                                    // Compares UUIDs instead of player objects to catch
                                    // self-payment.
                                    if (from.getUUID().equals(to.getUUID())) {
                                        ctx.getSource().sendFailure(Component.literal("You can\u2019t pay yourself."));
                                        return 0;
                                    }

                                    // The debit comes first, and the recipient is credited only
                                    // when trySpend returns true.
                                    if (!Coins.trySpend(from, amt)) {
                                        ctx.getSource().sendFailure(Component.literal("Insufficient coins."));
                                        return 0;
                                    }

                                    // Credits exactly the amount that was debited, so a successful
                                    // payment neither creates nor destroys coins overall.
                                    Coins.add(to, amt);

                                    ctx.getSource().sendSuccess(() ->
                                            Component.literal("Paid " + to.getGameProfile().getName() + " " + amt + " coins.").withStyle(ChatFormatting.GREEN), false);

                                    // The recipient gets a direct system message, separate from
                                    // the feedback sent to the payer.
                                    to.sendSystemMessage(Component.literal(from.getGameProfile().getName() + " paid you " + amt + " coins.")
                                            .withStyle(ChatFormatting.GREEN));
                                    return 1;
                                })
                        )
                )
        );

        // /mintcoins <player> <amount>
        // - Op-only mint path.
        dispatcher.register(Commands.literal("mintcoins")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> {
                                    ServerPlayer to = EntityArgument.getPlayer(ctx, "target");
                                    long amt = LongArgumentType.getLong(ctx, "amount");
                                    // Minting credits the target without debiting any account; the
                                    // amount is at least 1 because of longArg(1).
                                    Coins.add(to, amt);

                                    ctx.getSource().sendSuccess(() ->
                                            Component.literal("Minted " + amt + " coins to " + to.getGameProfile().getName() + ".")
                                                    .withStyle(ChatFormatting.AQUA), true);
                                    return 1;
                                })
                        )
                )
        );

        // /coinrateunset <item_id>
        // - Removes a configuration entry.
        // - Both registry form and path-only form are cleared.
        dispatcher.register(Commands.literal("coinrateunset")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("item_id", StringArgumentType.string())
                        .executes(ctx -> {
                            // Unlike the other rate commands, this one does not migrate first; it
                            // clears the spellings derived from the typed text directly.
                            CoinDenomsSavedData data = CoinDenomsSavedData.get(ctx.getSource().getServer());

                            String raw = StringArgumentType.getString(ctx, "item_id");
                            // normalizeId only checks the input and names it in the reply, because
                            // removeDenomBothForms derives both forms again from raw: "gold_ingot"
                            // clears "minecraft:gold_ingot" and "gold_ingot".
                            String normalized = normalizeId(raw);
                            if (normalized == null) {
                                ctx.getSource().sendFailure(Component.literal("Invalid id: " + raw));
                                return 0;
                            }

                            // Remove both forms (namespaced + path-only)
                            removeDenomBothForms(data, raw);

                            // Success is reported whether or not either key held a rate.
                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("Removed denomination for " + normalized + ".").withStyle(ChatFormatting.YELLOW), true);
                            return 1;
                        })
                )
        );


        // /coinrate <item_id> <value>
        // - Input is resolved to an item id:
        //   - ids without a namespace default to minecraft
        //   - an item id is used as is; a block id is resolved to its item
        //   - otherwise a path-only string is matched against the item registry paths
        dispatcher.register(Commands.literal("coinrate")
                .requires(src -> src.hasPermission(2))
                .then(Commands.argument("item_id", StringArgumentType.string())
                        .then(Commands.argument("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            CoinDenomsSavedData data = CoinDenomsSavedData.get(ctx.getSource().getServer());
                            // Migrates before resolving, so the later duplicate check and writes
                            // see only namespaced keys plus whatever this command adds.
                            migrateDenomsToNamespaced(data);

                            String rawId = StringArgumentType.getString(ctx, "item_id");
                            int value = IntegerArgumentType.getInteger(ctx, "value");

                            // Turns the input into a registered item id, or null: "stone" becomes
                            // "minecraft:stone", and a block id becomes its item's id.
                            String resolvedItemId = resolveToItemIdOrNull(rawId);
                            if (resolvedItemId == null) {
                                // The failure names the normalized form when it parses, otherwise
                                // the raw text, and suggests /coinsearch with the raw text.
                                String normalizedTry = normalizeId(rawId);
                                ctx.getSource().sendFailure(Component.literal(
                                        "Unknown item: " + (normalizedTry == null ? rawId : normalizedTry) +
                                                " (Tip: /coinsearch " + rawId + ")"
                                ));
                                return 0;
                            }

                            // Setting <= 0 behaves as a remove
                            if (value <= 0) {
                                // Remove old representations so the normalized denom view collapses cleanly
                                removeDenomBothForms(data, rawId);
                                // After clearing both typed forms, the resolved id is also zeroed,
                                // because it can differ from them, e.g. the input "ruby" resolving
                                // to "examplemod:ruby".
                                data.setValue(resolvedItemId, 0);

                                ctx.getSource().sendSuccess(() ->
                                        Component.literal("Removed denomination for " + resolvedItemId + ".").withStyle(ChatFormatting.YELLOW), true);
                                return 1;
                            }

                            // Enforce no equal-value denominations
                            Map<String, Integer> existing = buildNormalizedDenomView(data.getAll());
                            for (Map.Entry<String, Integer> e : existing.entrySet()) {
                                String otherId = e.getKey();
                                int otherVal = (e.getValue() == null) ? 0 : e.getValue();
                                if (otherVal == value && !otherId.equalsIgnoreCase(resolvedItemId)) {
                                    ctx.getSource().sendFailure(Component.literal(
                                            "Rate " + value + " is already used by " + otherId + ". " +
                                                    "Remove it first (coinrateunset " + otherId + ") or choose a different value."
                                    ));
                                    return 0;
                                }
                            }

                            // The rate is stored under the resolved item id, never under the typed
                            // text.
                            data.setValue(resolvedItemId, value);

                            // Clear the path-only key of the input if it differs from the resolved id
                            String legacy = legacyKey(rawId);
                            if (legacy != null && !legacy.equalsIgnoreCase(resolvedItemId)) {
                                data.setValue(legacy, 0);
                            }

                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("Set " + resolvedItemId + " = " + value + " coins.").withStyle(ChatFormatting.YELLOW), true);
                            return 1;
                        })
                )
        ));

        // /exchange <value>
        // - Converts configured items in the inventory into coins toward the requested value (capped at EXCHANGE_MAX).
        // - The knapsack helper picks which items to take; the unmet part is reported as remainder.
        dispatcher.register(Commands.literal("exchange")
                .then(Commands.argument("value", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            int target = IntegerArgumentType.getInteger(ctx, "value");
                            // Oversized requests are clamped rather than rejected: 250000 becomes
                            // 100000, and the remainder is later measured against the clamped
                            // target.
                            if (target > EXCHANGE_MAX) target = EXCHANGE_MAX;

                            CoinDenomsSavedData data = CoinDenomsSavedData.get(ctx.getSource().getServer());
                            // Migration runs before reading rates, so the exchange sees namespaced
                            // keys that resolve in the item registry.
                            migrateDenomsToNamespaced(data);

                            Map<String, Integer> denoms = data.getAll();
                            // The emptiness test is on raw data; a map of only zero entries
                            // continues and fails later with the "don't have any" message.
                            if (denoms.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("No denominations configured by admins."));
                                return 0;
                            }

                            Map<String, Integer> normalized = buildNormalizedDenomView(denoms);

                            // Build denom list from actual player contents
                            List<KnapsackHelper.Denom> list = new ArrayList<>();
                            // Builds the candidate list only from denominations the player
                            // actually holds; ids that fail to parse or are not in the item
                            // registry are skipped.
                            for (Map.Entry<String, Integer> e : normalized.entrySet()) {
                                String itemId = e.getKey();
                                int value = (e.getValue() == null) ? 0 : e.getValue();
                                if (value <= 0) continue;

                                ResourceLocation rl = ResourceLocation.tryParse(itemId);
                                if (rl == null) continue;

                                Optional<Holder.Reference<Item>> optRef = BuiltInRegistries.ITEM.get(rl);
                                if (optRef.isEmpty()) continue;

                                Item item = optRef.get().value();
                                // The count covers every slot the inventory reports, not just the
                                // main grid, and the same slots are used for removal later.
                                int count = countItem(player.getInventory(), item);
                                if (count > 0) {
                                    list.add(new KnapsackHelper.Denom(itemId, value, count));
                                }
                            }

                            if (list.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("You don\u2019t have any configured exchange items."));
                                return 0;
                            }

                            // Gives the solver each held denomination with its coin value and
                            // available count, plus the clamped target; it returns the coins
                            // achieved and the count to take per id.
                            KnapsackHelper.Result r = KnapsackHelper.solve(list, target);

                            int achieved = r.achieved();
                            // An achieved value of zero means the solver chose nothing usable, so
                            // the command stops before touching the inventory.
                            if (achieved <= 0) {
                                ctx.getSource().sendFailure(Component.literal("You can\u2019t exchange anything toward that value with what you have."));
                                return 0;
                            }

                            // Convert chosen item ids into inventory removals.
                            Map<String, Integer> chosen = r.chosen();
                            // Each chosen id maps to how many of that item to remove, which must
                            // match what the inventory still holds.
                            for (Map.Entry<String, Integer> e : chosen.entrySet()) {
                                ResourceLocation rl = ResourceLocation.tryParse(e.getKey());
                                if (rl == null) continue;

                                Optional<Holder.Reference<Item>> optRef = BuiltInRegistries.ITEM.get(rl);
                                if (optRef.isEmpty()) continue;

                                Item item = optRef.get().value();
                                int need = e.getValue();

                                int removed = removeItem(player.getInventory(), item, need);
                                // A shortfall means the inventory no longer matches the counts
                                // taken earlier, so the command stops before any coins are
                                // credited.
                                if (removed != need) {
                                    ctx.getSource().sendFailure(Component.literal("Exchange failed (inventory changed). Try again."));
                                    return 0;
                                }
                            }

                            // Credits the achieved value, not the requested target, and only after
                            // every chosen removal matched its count.
                            Coins.add(player, achieved);

                            // For a target of 75 and 70 achieved, the remainder is 5; the clamp at
                            // zero keeps the reported remainder from going negative.
                            int remainder = Math.max(0, target - achieved);
                            // Builds the breakdown from the solver's chosen map, so the chat line
                            // shows the counts that were removed.
                            String breakdown = formatBreakdown(chosen);

                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("Exchanged: " + breakdown + " = " + achieved + " coins. Remainder: " + remainder)
                                            .withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })
                )
        );
    }

    // Normalize an id into "modid:path"; if no namespace is supplied, default to minecraft.
    private static String normalizeId(String raw) {
        // Returns a canonical "namespace:path" string or null: " Gold_Ingot " becomes
        // "minecraft:gold_ingot", while "gold ingot" fails to parse because a space is not allowed
        // in a resource path.
        if (raw == null) return null;
        raw = raw.trim().toLowerCase(Locale.ROOT);
        if (raw.isEmpty()) return null;

        // Lowercasing happens first, so "Minecraft:Stone" keeps its own namespace and becomes
        // "minecraft:stone"; only input with no colon at all gets "minecraft:".
        if (!raw.contains(":")) {
            raw = "minecraft:" + raw;
        }

        ResourceLocation rl = ResourceLocation.tryParse(raw);
        return rl == null ? null : rl.toString();
    }

    // Path-only form of an id: the part after the namespace, or the input itself if it has none.
    private static String legacyKey(String raw) {
        // Trims but does not lowercase: "minecraft:gold_ingot" gives "gold_ingot", "gold_ingot"
        // stays itself, "a:b:c" gives "b:c", and "foo:" is returned whole because its colon is the
        // last character.
        if (raw == null) return null;
        raw = raw.trim();
        if (raw.isEmpty()) return null;

        int idx = raw.indexOf(':');
        if (idx >= 0 && idx < raw.length() - 1) {
            return raw.substring(idx + 1);
        }
        return raw;
    }

    // Removes a configuration entry for both canonical and legacy key forms.
    private static void removeDenomBothForms(CoinDenomsSavedData data, String rawItemId) {
        // Both spellings come from the same input; if normalizeId rejects it, only the path-only
        // spelling is cleared.
        String normalized = normalizeId(rawItemId);
        String legacy = legacyKey(rawItemId);

        if (normalized != null) data.setValue(normalized, 0); // remove
        if (legacy != null) data.setValue(legacy, 0);         // remove
    }

    // Converts path-only keys into namespaced keys; an existing namespaced entry keeps its value.
    // Runs before the denomination commands read or write the data.
    private static void migrateDenomsToNamespaced(CoinDenomsSavedData data) {
        Map<String, Integer> current = data.getAll();
        if (current.isEmpty()) return;

        // Walks a copied list of entries, so setValue calls inside the loop cannot change the
        // sequence being walked.
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(current.entrySet());
        for (Map.Entry<String, Integer> e : entries) {
            String key = e.getKey();
            int val = (e.getValue() == null) ? 0 : e.getValue();
            // Zero entries are left in place, so an already removed path-only key is never
            // converted into a live namespaced rate.
            if (val <= 0) continue;

            // Namespaced keys are never rewritten; null keys are skipped as well.
            if (key == null || key.contains(":")) continue;

            String normalized = normalizeId(key);
            if (normalized == null) continue;

            // An existing namespaced key wins: with "gold_ingot"=50 and "minecraft:gold_ingot"=30,
            // the 30 stays and only the path-only entry is zeroed.
            if (!current.containsKey(normalized)) {
                data.setValue(normalized, val);
            }
            data.setValue(key, 0); // delete legacy
        }
    }

    // Builds a canonical view of configured denominations.
    // If duplicates exist (namespaced + legacy), we keep the higher value.
    private static Map<String, Integer> buildNormalizedDenomView(Map<String, Integer> raw) {
        // Returns a new HashMap with no stable order, so callers that print it sort it themselves.
        Map<String, Integer> out = new HashMap<>();
        for (Map.Entry<String, Integer> e : raw.entrySet()) {
            String k = e.getKey();
            int v = (e.getValue() == null) ? 0 : e.getValue();
            if (v <= 0) continue;

            String nk = normalizeId(k);
            if (nk == null) continue;

            Integer prev = out.get(nk);
            // On a collision the larger value is kept, whichever spelling it came from, so the
            // result is the same in any iteration order.
            if (prev == null || v > prev) {
                out.put(nk, v);
            }
        }
        return out;
    }

    // Resolves user-provided item ids to a stable storage key.
    // Accepts registry ids, path-only strings, and block ids (resolved to their item).
    private static String resolveToItemIdOrNull(String raw) {
        // Checks in order: the normalized id as an item, then as a block turned into its item,
        // then a path-only scan; the first hit wins.
        String normalized = normalizeId(raw);
        if (normalized != null) {
            ResourceLocation rl = ResourceLocation.tryParse(normalized);
            if (rl != null) {
                // Direct item exists?
                Optional<Holder.Reference<Item>> optItem = BuiltInRegistries.ITEM.get(rl);
                if (optItem.isPresent()) {
                    return rl.toString();
                }

                // Direct block exists? then resolve to its item
                Optional<Holder.Reference<Block>> optBlock = BuiltInRegistries.BLOCK.get(rl);
                if (optBlock.isPresent()) {
                    Block b = optBlock.get().value();
                    Item asItem = b.asItem();
                    // Blocks with no item form give AIR from asItem, so they fall through to the
                    // path-only scan instead of resolving to AIR.
                    if (asItem != null && asItem != Items.AIR) {
                        ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(asItem);
                        if (itemKey != null) return itemKey.toString();
                    }
                }
            }
        }

        // Path-only input: first item whose registry path matches exactly
        if (raw != null && !raw.contains(":")) {
            // Reached only for input with no colon whose "minecraft:" form was not an item or
            // block; "ruby" then matches any item whose path is exactly "ruby", taking the first
            // one in registry key order.
            String search = raw.trim().toLowerCase(Locale.ROOT);

            for (ResourceLocation key : BuiltInRegistries.ITEM.keySet()) {
                if (key.getPath().equals(search)) {
                    return key.toString();
                }
            }
        }

        return null;
    }

    // Counts occurrences of a specific item across all player inventory slots.
    private static int countItem(Inventory inv, Item item) {
        int total = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // ItemStack.is(Item) compares only the item type, so renamed or enchanted copies count
            // toward the total.
            if (!s.isEmpty() && s.is(item)) {
                total += s.getCount();
            }
        }
        return total;
    }

    // Removes up to {@code amount} of an item across inventory slots.
    // Iterates slots and shrinks stacks, returning how many were actually removed (helps callers detect stale counts or concurrent inventory edits).
    private static int removeItem(Inventory inv, Item item, int amount) {
        int remaining = amount;
        // Shrinks stacks slot by slot in the same order countItem uses: asking for 70 with stacks
        // of 64 and 10 takes 64, then 6; if only 50 are present, it removes all 50 and returns 50.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty() || !s.is(item)) continue;

            int take = Math.min(remaining, s.getCount());
            // shrink changes the inventory's own stack, and a stack shrunk to zero reads as empty
            // afterward.
            s.shrink(take);
            remaining -= take;
        }
        return amount - remaining;
    }

    // Formats a readable breakdown for chat feedback.
    // Keys are sorted for stable output and non-positive entries are suppressed.
    private static String formatBreakdown(Map<String, Integer> chosen) {
        List<String> keys = new ArrayList<>(chosen.keySet());
        // Uses natural string order, so {"minecraft:gold_ingot"=2, "minecraft:diamond"=1} prints
        // "1 minecraft:diamond, 2 minecraft:gold_ingot".
        Collections.sort(keys);

        List<String> parts = new ArrayList<>();
        for (String k : keys) {
            int c = chosen.getOrDefault(k, 0);
            if (c <= 0) continue;
            parts.add(c + " " + k);
        }

        // Falls back to "nothing" when every count is non-positive or the map is empty, so the
        // chat line never has a blank breakdown.
        if (parts.isEmpty()) return "nothing";
        return String.join(", ", parts);
    }
}
