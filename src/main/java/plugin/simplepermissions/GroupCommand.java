/*
 * Handles the /group command, which edits groups and memberships stored in the plugin's config and
 * then has the plugin reapply them to online players. Groups live under Groups.<name>.Permissions
 * and memberships under Users.<uuid>.Groups. Every change runs in the same order: read the list,
 * check it, write it back, save the config, then call updateAllPlayersPermissions so online
 * players see the change at once. The first argument is either the create/remove keyword or a
 * group name, and for a group name the second argument picks the action.
 */
package plugin.simplepermissions;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class GroupCommand implements CommandExecutor {
    
    /**
     * Shared plugin instance whose config holds all group and user data and whose update method
     * applies that data to players.
     */
    private SimplePermissions plugin;
    
    public GroupCommand(SimplePermissions plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Every path returns true, so Bukkit never prints the command's usage text; each error or
     * usage case sends its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        
        // Checked before any argument parsing, so a sender without simpleperms.group gets no usage
        // help either.
        if (!sender.hasPermission("simpleperms.group")) {
            sender.sendMessage("§cYou do not have permission.");
            return true;
        }
        
        if (args.length == 0) {
            sender.sendMessage("§a/group <create/remove> <name>\n" +
            "/group <group> <add/remove> <player>\n" +
            "/group <group> <addperm/removeperm> <permission>");
            return true;
        }
        
        // The create and remove keywords are tested before args[0] is treated as a group name, so
        // a group named create or remove can be made but is not reached by the /group <group>
        // forms.
        if (args[0].equalsIgnoreCase("create")) {
            
            if (args.length == 1) {
                sender.sendMessage("§aPlease specify a name.");
                return true;
            }
            
            if (plugin.getConfig().isSet("Groups." + args[1])) {
                sender.sendMessage("§cThat group already exists.");
                return true;
            }
            
            // Example: /group create vip writes an empty list at Groups.vip.Permissions, which is
            // enough for Groups.vip to count as set in later existence checks.
            List<String> permissions = new ArrayList<>();
            plugin.getConfig().set("Groups." + args[1] + ".Permissions", permissions);
            plugin.saveConfig();
            sender.sendMessage("§7Created a group called §a" + args[1] + "§7.");
            return true;
        }
        
        if (args[0].equalsIgnoreCase("remove")) {
            
            if (args.length == 1) {
                sender.sendMessage("§aPlease specify a group.");
                return true;
            }
            
            if (!plugin.getConfig().isSet("Groups." + args[1])) {
                sender.sendMessage("§cThat group does not exist.");
                return true;
            }
            
            // Setting the section to null deletes the whole group, formats included; membership
            // lists under Users still name it, but updatePlayerValues then finds no permissions or
            // formats for it.
            plugin.getConfig().set("Groups." + args[1], null);
            plugin.saveConfig();
            // Reapplied right away so online members of the deleted group lose its permissions
            // without rejoining.
            plugin.updateAllPlayersPermissions();
            sender.sendMessage("§7Removed the §a" + args[1] + " §7group.");
            return true;
        }
        
        // From here args[0] is a group name, e.g. /group admins add Steve gives args = [admins,
        // add, Steve]; the group must exist before any member or permission action.
        if (!plugin.getConfig().isSet("Groups." + args[0])) {
            sender.sendMessage("§cThat group does not exist.");
            return true;
        }
        
        if (args.length == 1) {
            sender.sendMessage("§a/group <group> <add/remove> <player>\n" +
            "/group <group> <addperm/removeperm> <permission>");
            return true;
        }
        
        if (args[1].equalsIgnoreCase("add")) {

            if (args.length == 2) {
                sender.sendMessage("§aPlease specify a player");
                return true;
            }
            
            // The name is resolved to a UUID, so memberships are keyed by UUID and the player need
            // not be online.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);
            String uuid = target.getUniqueId().toString();
            // getStringList gives an empty list for a user with no entry yet, so the first add
            // creates Users.<uuid>.Groups.
            List<String> playerGroups = plugin.getConfig().getStringList("Users." + uuid + ".Groups");
            
            // Group names are compared exactly, so the case must match the name given at create.
            if (playerGroups.contains(args[0])) {
                sender.sendMessage("§4" + args[2] + " §cis already in that group.");
                return true;
            }
            
            playerGroups.add(args[0]);
            plugin.getConfig().set("Users." + uuid + ".Groups", playerGroups);
            plugin.saveConfig();
            plugin.updateAllPlayersPermissions();
            sender.sendMessage("§7Added §a" + args[2] + " §7to the §a" + args[0] + " §7group.");
            return true;
        }
        
        if (args[1].equalsIgnoreCase("remove")) {
            
            if (args.length == 2) {
                sender.sendMessage("§aPlease specify a player");
                return true;
            }
            
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);
            String uuid = target.getUniqueId().toString();
            List<String> playerGroups = plugin.getConfig().getStringList("Users." + uuid + ".Groups");
            
            if (!playerGroups.contains(args[0])) {
                sender.sendMessage("§4" + args[2] + " §cis not in that group.");
                return true;
            }
            
            // remove(Object) drops only the first match; the add branch checks contains first, so
            // the list holds no duplicates.
            playerGroups.remove(args[0]);
            plugin.getConfig().set("Users." + uuid + ".Groups", playerGroups);
            plugin.saveConfig();
            plugin.updateAllPlayersPermissions();
            sender.sendMessage("§7Removed §a" + args[2] + " §7from the §a" + args[0] + " §7group.");
            return true;
        }
        
        if (args[1].equalsIgnoreCase("addperm")) {
            
            if (args.length == 2) {
                sender.sendMessage("§aPlease specify a permission to add.");
                return true;
            }
            
            List<String> groupPermissions = plugin.getConfig().getStringList("Groups." + args[0] + ".Permissions");
            
            // The permission is lower-cased before both the check and the store, so addperm
            // Foo.Bar and addperm foo.bar count as the same entry.
            if (groupPermissions.contains(args[2].toLowerCase())) {
                sender.sendMessage("§cThe §4" + args[2] + " §cpermission is already set in that group.");
                return true;
            }
            
            // Permissions are stored lower-cased so lookups above match
            groupPermissions.add(args[2].toLowerCase());
            plugin.getConfig().set("Groups." + args[0] + ".Permissions", groupPermissions);
            plugin.saveConfig();
            plugin.updateAllPlayersPermissions();
            sender.sendMessage("§7Added the §a" + args[2] + " §7permission to the §a" + args[0] + " §7group.");
            return true;
        }
        
        if (args[1].equalsIgnoreCase("removeperm")) {
            
            if (args.length == 2) {
                sender.sendMessage("§aPlease specify a permission to remove.");
                return true;
            }
            
            List<String> groupPermissions = plugin.getConfig().getStringList("Groups." + args[0] + ".Permissions");
            
            // Lower-cased to match how addperm stored it, so removeperm ignores case too.
            if (!groupPermissions.contains(args[2].toLowerCase())) {
                sender.sendMessage("§cThe §4" + args[2] + " §cpermission is not set in that group.");
                return true;
            }
            
            groupPermissions.remove(args[2].toLowerCase());
            plugin.getConfig().set("Groups." + args[0] + ".Permissions", groupPermissions);
            plugin.saveConfig();
            plugin.updateAllPlayersPermissions();
            sender.sendMessage("§7Removed the §a" + args[2] + " §7permission from the §a" + args[0] + " §7group.");
            return true;
        }
        
        // Reached when the second argument is none of add, remove, addperm or removeperm; the
        // group exists, so only the per-group usage is shown.
        sender.sendMessage("§a/group <group> <add/remove> <player>");
        sender.sendMessage("§a/group <group> <addperm/removeperm> <permission>");
        return true;
    }
}
