package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API: static access to the one running server stand-in.
 */
public final class Bukkit {
    
    static Server server;
    
    public static Server getServer() {
        return server;
    }
    
    public static Player getPlayer(UUID uuid) {
        return server.players.get(uuid);
    }
    
    // Players who joined stay online.
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return getPlayer(uuid);
    }
    
    // The online player of that name, in any case, or else the offline-mode UUID of the name.
    public static OfflinePlayer getOfflinePlayer(String name) {
        for (Player player: getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name))
            return player;
        }
        return new OfflinePlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
    
    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }
}
