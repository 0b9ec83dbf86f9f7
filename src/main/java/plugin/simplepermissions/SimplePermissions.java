/*
 * Applies the config's groups to online players: a per-player permission attachment granting each
 * group's permissions, plus chat and player-list formats taken from the groups. The three maps are
 * keyed by player UUID and rebuilt per player in a fixed order: setupPlayerPermissions first so
 * updatePlayerValues has an attachment to fill, then the player-list name is set from the computed
 * format. This runs for everyone on enable and after each /group change, and for one player on
 * join; the chat handler only reads the stored chat format.
 */
package plugin.simplepermissions;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

public class SimplePermissions extends JavaPlugin implements Listener {
    
    /**
     * Holds the attachment from the latest setupPlayerPermissions call for each player, so the
     * next rebuild can remove it.
     */
    private HashMap<UUID, PermissionAttachment> playerPermissions = new HashMap<>();
    /**
     * Concurrent map because onChat reads it from AsyncPlayerChatEvent, which Bukkit can fire off
     * the main thread while updates write it.
     */
    private ConcurrentHashMap<UUID, String> playerChatFormat = new ConcurrentHashMap<>();
    private HashMap<UUID, String> playerTablistFormat = new HashMap<>();
    
    @Override
    public void onEnable() {
        // Covers players already online when the plugin is enabled, who get no join event.
        updateAllPlayersPermissions();
        getCommand("group").setExecutor(new GroupCommand(this));
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        Bukkit.getServer().getLogger().info("Plugin enabled.");
    }
    
    @Override
    public void onDisable() {
        Bukkit.getServer().getLogger().info("Plugin disabled.");
    }
    
    public void setupPlayerPermissions(UUID uuid) {
        // Bukkit.getPlayer is used, so this must only be called for online players.
        // The old attachment goes, so permissions no longer given are revoked.
        if (playerPermissions.containsKey(uuid))
        playerPermissions.get(uuid).remove();
        PermissionAttachment permissionAttachment = Bukkit.getPlayer(uuid).addAttachment(this);
        playerPermissions.put(uuid, permissionAttachment);
    }
    
    public void updatePlayerValues(UUID uuid) {
        
        // Must follow setupPlayerPermissions for the same UUID, otherwise this attachment is null.
        PermissionAttachment permissionAttachment = playerPermissions.get(uuid);
        // Formats are cleared first so a player who left every formatted group loses the old
        // format.
        playerChatFormat.remove(uuid);
        playerTablistFormat.remove(uuid);
        // Groups are visited in list order and each format found overwrites the earlier one, e.g.
        // groups [default, admins] that both have chat formats give the admins format.
        for (String group: getConfig().getStringList("Users." + uuid + ".Groups")) {
            
            // Groups created by /group create have no formats set
            String chatFormat = getConfig().getString("Groups." + group + ".Chat-format");
            // Each & becomes the § color prefix and %name% the player's name, e.g. &c[Admin]
            // %name%: %message% for Steve becomes §c[Admin] Steve: %message%.
            if (chatFormat != null)
            playerChatFormat.put(uuid, chatFormat.
            replace("&", "§").
            replace("%name%", Bukkit.getOfflinePlayer(uuid).getName()));
            
            String tablistFormat = getConfig().getString("Groups." + group + ".Tablist-format");
            if (tablistFormat != null)
            playerTablistFormat.put(uuid, tablistFormat.
            replace("&", "§").
            replace("%name%", Bukkit.getOfflinePlayer(uuid).getName()));
            
            for (String permission: getConfig().getStringList("Groups." + group + ".Permissions")) {
                // Permissions from all the player's groups add up on the one attachment, each
                // granted as true.
                permissionAttachment.setPermission(permission, true);
            }
        }
    }
    
    public void updateAllPlayersPermissions() {
        for (Player player: Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            setupPlayerPermissions(uuid);
            updatePlayerValues(uuid);
            // Only set when some group gives a format, so players without one keep their current
            // list name.
            if (playerTablistFormat.containsKey(uuid))
            player.setPlayerListName(playerTablistFormat.get(uuid));
        }
    }
    
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        setupPlayerPermissions(uuid);
        updatePlayerValues(uuid);
        if (playerTablistFormat.containsKey(uuid))
        e.getPlayer().setPlayerListName(playerTablistFormat.get(uuid));
        
    }
    
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        UUID uuid = e.getPlayer().getUniqueId();
        // The message is passed as the format's second argument, not spliced into the format
        if (playerChatFormat.containsKey(uuid))
        e.setFormat(playerChatFormat.get(uuid).replace("%message%", "%2$s"));
    }
}
