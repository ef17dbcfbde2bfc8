// Stand-in for the Minecraft client with Fabric Loader and Fabric API, which can't be had here. It
// does the host's part and no more: loads the mods' fabric.mod.json, creates each "client"
// entrypoint and calls onInitializeClient, fires the client command registration once, ticks
// END_CLIENT_TICK 20 times a second, and prints the local chat, command answers, sounds and what
// the game server gets. The player is alone in an offline-mode world.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.gui.YACLScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1144;
import net.minecraft.class_1293;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;

public class GameClient {
    public static final String LINES = String.join("\n",
            "  /<command>               a client command, or else a command to the game server",
            "  <text>                   chat to the game server",
            "  #die                     the player dies",
            "  #health <points>         sets the player's health (20 is full)",
            "  #effect <ticks>          adds a status effect that runs out after so many ticks (-1: never)",
            "  #config                  opens the config screen and lists its options",
            "  #set <category>/<option>=<value>   changes an option there and saves",
            "  #quit                    closes the game");

    public final class_310 minecraft;
    public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final List<ModMenuApi> modMenuEntrypoints = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private final FabricClientCommandSource commandSource = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(class_2561 message) {
            minecraft.field_1724.method_7353(message, false);
        }

        // Errors only go to the console here, while Fabric's client command source adds them to
        // the player's chat in red.
        @Override
        public void sendError(class_2561 message) {
            System.out.println("[error] " + message.getString().replaceAll("§.", ""));
        }
    };

    public GameClient(String playerName) {
        UUID uuid = RelayServer.offlineUuid(playerName);
        minecraft = new class_310(new class_320(playerName, uuid), new class_1144());
        minecraft.field_1724 = new class_746(new GameProfile(uuid, playerName), new class_634());
        minecraft.field_1687 = new class_638();
        minecraft.field_1687.players.add(minecraft.field_1724);
    }

    /** Starts every mod whose fabric.mod.json the class loader sees, then registers the commands. */
    public void start(ClassLoader mods) throws Exception {
        for (URL manifest : Collections.list(mods.getResources("fabric.mod.json"))) {
            JsonObject entrypoints;
            try (InputStream in = manifest.openStream()) {
                entrypoints = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entrypoints");
            }
            if (entrypoints == null) {
                continue;
            }
            for (Object entrypoint : create(mods, entrypoints, "client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
            for (Object entrypoint : create(mods, entrypoints, "modmenu")) {
                modMenuEntrypoints.add((ModMenuApi) entrypoint);
            }
        }
        // Fired once here, at start, while Fabric fires this callback each time the client
        // receives a server's command tree, so again on every join.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
    }

    private static List<Object> create(ClassLoader mods, JsonObject entrypoints, String kind) throws Exception {
        List<Object> created = new ArrayList<>();
        if (entrypoints.has(kind)) {
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                // Only a class name with a no-argument constructor works here; Fabric also takes
                // an entrypoint written as Class::member for a static field or method, or as an
                // object naming a language adapter, which getAsString here rejects by throwing.
                created.add(Class.forName(name.getAsString(), true, mods).getDeclaredConstructor().newInstance());
            }
        }
        return created;
    }

    /** One client tick: queued input, effects counting down, then END_CLIENT_TICK. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        for (class_1293 effect : minecraft.field_1724.effects) {
            if (effect.duration > 0 && --effect.duration == 0) {
                minecraft.field_1724.effects.remove(effect);
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    /** A line the player typed. */
    public void input(String line) {
        class_746 player = minecraft.field_1724;
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "#die" -> {
                player.health = 0.0f;
                minecraft.method_1507(new class_437(class_2561.method_43470("You Died!")));
                System.out.println("[game] you died");
            }
            case "#health" -> player.health = Float.parseFloat(rest);
            case "#effect" -> player.effects.add(new class_1293(Integer.parseInt(rest)));
            case "#config" -> configScreen().lines().forEach(text -> System.out.println(text.replaceAll("§.", "")));
            case "#set" -> {
                int slash = rest.indexOf('/');
                int equals = rest.indexOf('=', slash + 1);
                if (slash < 0 || equals < 0) {
                    System.out.println("[error] #set <category>/<option>=<value>");
                    return;
                }
                YACLScreen screen = configScreen();
                screen.setOption(rest.substring(0, slash).trim(), rest.substring(slash + 1, equals).trim(), rest.substring(equals + 1));
                screen.saveChanges();
                System.out.println("[config] saved");
            }
            default -> {
                if (line.startsWith("/")) {
                    command(line.substring(1));
                } else {
                    player.field_3944.method_45729(line);
                }
            }
        }
    }

    private void command(String command) {
        if (dispatcher.getRoot().getChild(command.split(" ", 2)[0]) == null) {
            minecraft.field_1724.field_3944.method_45730(command);
            return;
        }
        try {
            dispatcher.execute(command, commandSource);
        } catch (CommandSyntaxException e) {
            commandSource.sendError(class_2561.method_43470(e.getMessage()));
        }
    }

    /** The config screen that ModMenu opens, kept open until another screen replaces it. */
    private YACLScreen configScreen() {
        if (!(minecraft.screen instanceof YACLScreen)) {
            if (modMenuEntrypoints.isEmpty()) {
                throw new IllegalStateException("No mod has a config screen");
            }
            // The first mod's config screen opens directly here; ModMenu instead opens its list of
            // mods, from which the player picks the one to configure.
            minecraft.method_1507(modMenuEntrypoints.get(0).getModConfigScreenFactory().create(minecraft.screen));
        }
        return (YACLScreen) minecraft.screen;
    }

    /** Plays as the named player, with the current folder as the game folder and the jars in mods/. */
    public static void run(String playerName) throws Exception {
        File[] jars = new File("mods").listFiles((dir, name) -> name.endsWith(".jar"));
        URL[] urls = new URL[jars == null ? 0 : jars.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = jars[i].toURI().toURL();
        }
        System.out.println("[game] " + playerName + " starts with mods " + Arrays.toString(jars));
        GameClient client = new GameClient(playerName);
        client.start(new URLClassLoader(urls, GameClient.class.getClassLoader()));
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            try {
                client.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
        System.out.println("[game] ready. Lines:\n" + LINES);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = stdin.readLine(); line != null && !line.equals("#quit"); line = stdin.readLine()) {
            String typed = line;
            if (!typed.isBlank()) {
                client.tasks.add(() -> client.input(typed));
            }
        }
        System.out.println("[game] closing");
        System.exit(0);
    }
}
