// Stands in for a Minecraft server with Vault, an economy and permissions.
package standin;

import java.io.*;
import java.util.*;
import java.util.logging.*;

import net.milkbowl.vault.economy.*;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, Economy {
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Set<String> grants = new HashSet<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Logger log = Logger.getLogger("Minecraft");
    private final PrintStream out;
    private final Map<String, Map<String, String>> commands;
    private final JavaPlugin plugin;
    private boolean running = true;

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), !Arrays.asList(args).contains("--no-vault"), System.out);
        Scanner in = new Scanner(System.in);
        while (server.running && in.hasNextLine()) {
            server.type(in.nextLine());
        }
    }

    @SuppressWarnings("unchecked")
    public StandInServer(File pluginsFolder, boolean withVault, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            public void publish(LogRecord record) { out.println("[" + record.getLevel() + "] " + record.getMessage()); }

            public void flush() {}

            public void close() {}
        });
        if (withVault) {
            services.put(Economy.class, this);
            services.put(Permission.class, new Permission() {
                public boolean has(Player player, String node) {
                    return grants.contains(player.getName() + " " + node);
                }
            });
        }
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, String>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public void type(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) {
            return;
        }
        String[] args = Arrays.copyOfRange(words, 2, words.length);
        boolean fromConsole = words[0].equals("console");
        if (fromConsole && setUp(words[1], args)) {
            return;
        }
        Map<String, String> command = commands.get(words[1]);
        if (command == null) {
            out.println("Unknown command: " + words[1]);
        } else if (!plugin.onCommand(fromConsole ? new Sender("console") : player(words[0]), new Command(words[1]), words[1], args)) {
            out.println(command.get("usage").replace("<command>", words[1]));
        }
    }

    private boolean setUp(String word, String[] args) {
        if (word.equals("give")) {
            player(args[0]).balance = Double.parseDouble(args[1]);
        } else if (word.equals("level")) {
            player(args[0]).level = Integer.parseInt(args[1]);
            player(args[0]).exp = Float.parseFloat(args[2]);
        } else if (word.equals("grant")) {
            grants.add(args[0] + " " + args[1]);
        } else if (word.equals("stop")) {
            disablePlugin(plugin);
        } else {
            return false;
        }
        return true;
    }

    private StandInPlayer player(String name) { return players.computeIfAbsent(name, StandInPlayer::new); }

    public PluginManager getPluginManager() { return this; }

    public ServicesManager getServicesManager() { return this; }

    /**
     * Vault counts as installed exactly when the services were registered, that is when withVault
     * was true, rather than by looking up loaded plugins as Bukkit does.
     */
    public Plugin getPlugin(String name) { return name.equals("Vault") && !services.isEmpty() ? new Plugin() {} : null; }

    /**
     * Disabling the plugin also ends the main input loop, unlike Bukkit, where disabling one
     * plugin leaves the server running.
     */
    public void disablePlugin(Plugin disabled) {
        ((JavaPlugin) disabled).onDisable();
        running = false;
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    public boolean has(String name, double amount) { return player(name).balance >= amount; }

    /**
     * Withdrawal is a negative deposit with no balance check, so a balance can go below zero, and
     * the returned response is empty, unlike Vault's, which reports amount, balance and success.
     */
    public EconomyResponse withdrawPlayer(String name, double amount) { return depositPlayer(name, -amount); }

    public EconomyResponse depositPlayer(String name, double amount) {
        out.println("[economy] " + name + " now has " + (player(name).balance += amount));
        return new EconomyResponse();
    }

    private class Sender implements CommandSender {
        private final String name;

        Sender(String name) { this.name = name; }

        public void sendMessage(String message) { out.println("[to " + name + "] " + message); }

        public String getName() { return name; }
    }

    private class StandInPlayer extends Sender implements Player {
        private double balance;
        private int level;
        private float exp;

        StandInPlayer(String name) { super(name); }

        public int getLevel() { return level; }

        public void setLevel(int level) { this.level = level; }

        public float getExp() { return exp; }

        public void setExp(float exp) { this.exp = exp; }
    }
}
