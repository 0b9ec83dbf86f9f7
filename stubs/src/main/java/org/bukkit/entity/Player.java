package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit API: an online player, who is not an operator.
 */
public class Player extends OfflinePlayer implements CommandSender {
    
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private String listName;
    
    public Player(UUID uuid, String name) {
        super(uuid, name);
        listName = name;
    }
    
    public PermissionAttachment addAttachment(JavaPlugin plugin) {
        return new PermissionAttachment(attachments);
    }
    
    // At reload, when the plug-in that gave them is disabled.
    public void removeAttachments() {
        attachments.clear();
    }
    
    // A value set by an attachment wins; otherwise only operators have a permission.
    @Override
    public boolean hasPermission(String name) {
        boolean value = false;
        for (PermissionAttachment attachment: attachments) {
            value = attachment.getPermissions().getOrDefault(name.toLowerCase(), value);
        }
        return value;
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
