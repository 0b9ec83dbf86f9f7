package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for the Bukkit API: the base of a plug-in's main class, with its commands and its
 * config.yml in the data folder.
 */
public class JavaPlugin {
    
    private FileConfiguration config;
    
    public void onEnable() {
    }
    
    public void onDisable() {
    }
    
    public Command getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }
    
    public FileConfiguration getConfig() {
        if (config == null)
        config = new FileConfiguration(new File(Bukkit.getServer().getDataFolder(), "config.yml"));
        return config;
    }
    
    public void saveConfig() {
        getConfig().save();
    }
}
