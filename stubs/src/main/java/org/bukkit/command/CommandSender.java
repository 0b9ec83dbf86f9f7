package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: the console or a player running a command. The defaults are the
 * console's, an operator with every permission.
 */
public interface CommandSender {
    
    default boolean hasPermission(String name) {
        return true;
    }
    
    default void sendMessage(String message) {
        System.out.println(message);
    }
}
