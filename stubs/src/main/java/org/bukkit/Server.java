/*
 * Runs the plug-in in its own process for the tests: it loads plugin.yml from the classes folder
 * or jar given first, enables the main class, acts on each console line until stop or end of
 * input, then disables the plug-in.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server and its plug-in manager, not a game server: it loads the plug-in jar
 * or classes folder given as its argument, then runs console lines from standard input until "stop".
 */
public class Server {
    
    final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Logger logger = new Logger("Server", null) {
        @Override
        public void log(LogRecord record) {
            System.out.println(record.getMessage());
        }
    };
    private File path;
    private JavaPlugin plugin;
    private File dataFolder;
    
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        Server server = Bukkit.server = new Server();
        server.path = new File(args[0]).getAbsoluteFile();
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.plugin.onDisable();
    }
    
    // Enables a fresh instance of plugin.yml's main class, from a new class loader.
    @SuppressWarnings("unchecked")
    private void enable() throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        dataFolder = new File(path.getParentFile(), (String) description.get("name"));
        for (String name: ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.putIfAbsent(name, new Command());
        }
        listeners.clear();
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.onEnable();
    }
    
    private void run(String line) throws Exception {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join")) {
            Player player = new Player(Bukkit.getOfflinePlayer(words[1]).getUniqueId(), words[1]);
            players.put(player.getUniqueId(), player);
            callEvent(new PlayerJoinEvent(player));
            System.out.println(words[1] + " joined the game");
        } else if (words[0].equals("chat") && words[2].startsWith("/")) {
            dispatch((Player) Bukkit.getOfflinePlayer(words[1]), words[2].substring(1));
        } else if (words[0].equals("chat")) {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent((Player) Bukkit.getOfflinePlayer(words[1]));
            callEvent(event);
            System.out.println(String.format(event.getFormat(), event.getPlayer().getName(), words[2]));
        } else if (words[0].equals("perm")) {
            System.out.println(line.substring(5) + " " + ((Player) Bukkit.getOfflinePlayer(words[1])).hasPermission(words[2]));
        } else if (words[0].equals("list")) {
            players.values().forEach(player -> System.out.println(player.getPlayerListName()));
        } else if (words[0].equals("reload")) {
            plugin.onDisable();
            players.values().forEach(Player::removeAttachments);
            enable();
        } else {
            dispatch(new CommandSender() {}, line);
        }
    }
    
    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null)
        sender.sendMessage("Unknown command.");
        else
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
    
    private void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener: listeners) {
            for (Method method: listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass())
                method.invoke(listener, event);
            }
        }
    }
    
    /**
     * The server serves as its own plug-in manager, unlike Bukkit, where getPluginManager returns
     * a separate PluginManager.
     */
    public Server getPluginManager() {
        return this;
    }
    
    /**
     * The plug-in argument is ignored, so listeners are not kept per plug-in as in Bukkit; enable
     * clears them all at reload instead.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }
    
    public Logger getLogger() {
        return logger;
    }
    
    public Command getPluginCommand(String name) {
        return commands.get(name);
    }
    
    public File getDataFolder() {
        return dataFolder;
    }
}
