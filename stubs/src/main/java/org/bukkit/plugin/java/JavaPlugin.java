// Stands in for Bukkit's API.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private FileConfiguration config;

    public final void init(Server server, File dataFolder) {
        this.server = server;
        this.config = new FileConfiguration(new File(dataFolder, "config.yml"));
    }

    public Server getServer() { return server; }

    public FileConfiguration getConfig() { return config; }

    /**
     * A failed save escapes as UncheckedIOException here, whereas Bukkit's saveConfig logs the
     * error.
     */
    public void saveConfig() { config.save(); }

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
