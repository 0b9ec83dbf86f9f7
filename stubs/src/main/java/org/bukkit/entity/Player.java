package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API: an online player, who is not an operator.
 */
public class Player extends OfflinePlayer implements CommandSender {
    
    private final Map<String, Boolean> permissions = new HashMap<>();
    private String listName;
    
    public Player(UUID uuid, String name) {
        super(uuid, name);
        listName = name;
    }
    
    public PermissionAttachment addAttachment(JavaPlugin plugin) {
        return new PermissionAttachment(permissions);
    }
    
    // The server stand-in drops them when it disables the one plug-in that gave them.
    public void removeAttachments() {
        permissions.clear();
    }
    
    // A value set by an attachment wins; otherwise only operators have a permission.
    @Override
    public boolean hasPermission(String name) {
        return permissions.getOrDefault(name.toLowerCase(), false);
    }
    
    @Override
    public void sendMessage(String message) {
        System.out.println("[" + getName() + "] " + message);
    }
    
    public void setPlayerListName(String name) {
        listName = name;
    }
    
    public String getPlayerListName() {
        return listName;
    }
}
