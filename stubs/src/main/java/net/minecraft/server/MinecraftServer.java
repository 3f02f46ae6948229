// Stand-in for Minecraft's dedicated server, playing the host so the mod runs from a console. It loads every
// mod on the class path by its annotations, as the loader does, adds the server's own op and give commands,
// then runs "<sender> <command line>" lines from standard input, the sender being "console" or an online
// player. Every message prints as "[recipient] text". At the end of input it saves the world and exits.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MinecraftServer {
    private static final int OP_LEVEL = 4;

    private final Path world;
    private final PrintStream out;
    private final ServerLevel overworld;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /**
     * These are held only in memory until exit, while the game also keeps operators in ops.json
     * across restarts.
     */
    private final Set<String> operators = new HashSet<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final IEventBus gameBus = BusBuilder.builder().build();

    /** Opens the world folder with the named players online, reading back their saved persistent data. */
    public MinecraftServer(Path world, PrintStream out, List<String> playerNames) throws IOException {
        this.world = world;
        this.out = out;
        this.overworld = new ServerLevel(world.resolve("data"));
        for (String name : playerNames) {
            Path file = playerFile(name);
            players.put(name, new ServerPlayer(this, name, Files.exists(file) ? NbtIo.read(file) : new CompoundTag()));
        }
        registerServerCommands();
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of("world"), System.out, List.of(args));
        server.loadMods();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.runLine(line);
        }
        server.stop();
    }

    /**
     * In each class folder or jar holding META-INF/neoforge.mods.toml: constructs the @Mod classes and
     * registers the @EventBusSubscriber classes on the game bus, then posts RegisterCommandsEvent.
     */
    public void loadMods() throws Exception {
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        List<Class<?>> subscribers = new ArrayList<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URI uri = tomls.nextElement().toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // opened by an earlier load
                }
            }
            Path root = Path.of(uri).getParent().getParent();
            List<String> classNames;
            try (Stream<Path> files = Files.walk(root)) {
                classNames = files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                        .map(n -> n.substring(0, n.length() - 6).replace(root.getFileSystem().getSeparator(), "."))
                        .toList();
            }
            for (String name : classNames) {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) type.getDeclaredConstructor().newInstance();
                if (type.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(type);
            }
        }
        subscribers.forEach(gameBus::register);
        gameBus.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Runs one "<sender> <command line>" line; a leading / of the command is dropped. */
    public void runLine(String line) {
        String[] parts = line.trim().split(" ", 2);
        if (parts[0].isEmpty()) return;
        String command = parts.length > 1 ? parts[1].trim() : "";
        if (command.startsWith("/")) command = command.substring(1);
        ServerPlayer player = players.get(parts[0]);
        CommandSourceStack source;
        if (parts[0].equals("console")) {
            source = new CommandSourceStack(this, null, "console", OP_LEVEL);
        } else if (player != null) {
            source = new CommandSourceStack(this, player, parts[0], operators.contains(parts[0]) ? OP_LEVEL : 0);
        } else {
            print("console", "error: No online player or console is named " + parts[0]);
            return;
        }
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** Saves the saved data marked dirty and every online player's persistent data. */
    public void stop() throws IOException {
        overworld.getDataStorage().save();
        for (ServerPlayer player : players.values()) {
            NbtIo.write(player.getPersistentData(), playerFile(player.getGameProfile().getName()));
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return key == Level.OVERWORLD ? overworld : null;
    }

    public ServerPlayer getPlayer(String name) {
        return players.get(name);
    }

    public void print(String recipient, String text) {
        out.println("[" + recipient + "] " + text);
    }

    /**
     * Minecraft names a player's data file by the player's UUID, not by the name.
     */
    private Path playerFile(String name) {
        return world.resolve("playerdata").resolve(name + ".dat");
    }

    private void registerServerCommands() {
        // The game's op command needs permission level 3 and takes game profiles, so it can also
        // op players who are not online; this one needs level 2 and takes one online player.
        dispatcher.register(Commands.literal("op")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> {
                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                            operators.add(player.getGameProfile().getName());
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Made " + player.getGameProfile().getName() + " a server operator"), true);
                            return 1;
                        })));
        // The item is read as a brigadier string here rather than the game's item argument, so an
        // id holding a colon must be quoted.
        dispatcher.register(Commands.literal("give")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("item", StringArgumentType.string())
                                .executes(ctx -> give(ctx, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    // Puts the items into the player's first empty slots, in stacks of at most 64.
    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        String id = StringArgumentType.getString(ctx, "item");
        ResourceLocation key = ResourceLocation.tryParse(id);
        Optional<Holder.Reference<Item>> item = key == null ? Optional.empty() : BuiltInRegistries.ITEM.get(key);
        if (item.isEmpty() || item.get().value() == Items.AIR) {
            throw new CommandSyntaxException("Unknown item '" + id + "'");
        }
        Inventory inventory = player.getInventory();
        int left = count;
        // Minecraft's give merges into stacks already held, uses each item's own maximum stack
        // size and drops what does not fit at the player's feet. Here only empty slots fill, each
        // with at most 64, and the rest is not given.
        for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
            if (!inventory.getItem(slot).isEmpty()) continue;
            int stack = Math.min(64, left);
            inventory.setItem(slot, new ItemStack(item.get().value(), stack));
            left -= stack;
        }
        // The game reports the full count asked for, while this reports only what fit.
        int given = count - left;
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Gave " + given + " " + key + " to " + player.getGameProfile().getName()), true);
        return 1;
    }
}
