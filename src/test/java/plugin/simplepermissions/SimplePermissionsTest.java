/*
 * Tests the permissions plug-in end to end by starting the stub server as a child Java process
 * with target/classes as the plug-in, writing console lines to it and comparing everything it
 * prints. Before each run, check deletes target/SimplePermissions/config.yml and writes it again
 * only when a config is given, so one test's saved file never carries into the next. check then
 * returns the file as left, for comparison with the expected YAML text.
 */
package plugin.simplepermissions;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

// Each job with its errors, through the server stand-in.
class SimplePermissionsTest {
    
    /**
     * The stub server puts the data folder beside target/classes under plugin.yml's name, so this
     * path only meets the plug-in's if that name is SimplePermissions.
     */
    private static final Path CONFIG = Path.of("target/SimplePermissions/config.yml");
    /**
     * The offline-mode UUID the stub gives the name Steve, so a user keyed by it in the YAML is
     * the player who joins as Steve.
     */
    private static final String STEVE = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(UTF_8)).toString();
    /**
     * Written in the layout the stub's save dumps, since saved files are compared as text.
     */
    private static final String ADMIN = "Groups:\n  admin:\n    Permissions: []\n";
    private static final String STEVE_IN_ADMIN = ADMIN + "Users:\n  " + STEVE + ":\n    Groups: [admin]\n";
    // Permissions build up over a player's groups; the last group that sets a format gives it.
    private static final String GROUPS = "Groups:\n  admin:\n    Permissions: [simpleperms.group]\n" +
    "    Chat-format: '&c[Admin] %name%&f: %message%'\n    Tablist-format: '&c%name%'\n" +
    "  vip:\n    Permissions: [fly.use]\n    Tablist-format: '&6%name%'\n";
    /**
     * Has no Groups section of its own, so it is appended after GROUPS; with admin before vip,
     * Steve gets vip's tab-list format and admin's chat format.
     */
    private static final String STEVE_IN_BOTH = "Users:\n  " + STEVE + ":\n    Groups: [admin, vip]\n";
    
    // Runs the console lines at even places from the given config.yml (none when null), checks
    // that each prints the text after it, and returns config.yml as left.
    private static String check(String config, String... linesAndReplies) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Without this, a null config would still find the file of an earlier run.
        Files.deleteIfExists(CONFIG);
        if (config != null)
        Files.writeString(CONFIG, config);
        // Merging standard error means an exception trace lands in the compared output and fails
        // the test.
        Process server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "org.bukkit.Server",
        "target/classes").redirectErrorStream(true).start();
        String replies = "Plugin enabled.\n";
        // Closing the writer ends the server's standard input, which ends its read loop and
        // disables the plug-in; without it the read below would never finish.
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
            // Even places are console lines and the following odd place is the reply, which may
            // span lines.
            for (int i = 0; i < linesAndReplies.length; i += 2) {
                console.write(linesAndReplies[i] + "\n");
                replies += linesAndReplies[i + 1] + "\n";
            }
        }
        // Reading to the end of the output also waits for the server to exit.
        assertEquals(replies + "Plugin disabled.\n", new String(server.getInputStream().readAllBytes(), UTF_8));
        return Files.exists(CONFIG) ? Files.readString(CONFIG) : null;
    }
    
    @Test
    void startsAndStops() throws Exception {
        // No lines, so only the enable and disable messages are printed.
        check(null);
    }
    
    @Test
    void createsGroup() throws Exception {
        // The saved group has an empty permission list, and a second create of the same name is
        // refused.
        assertEquals(ADMIN, check(null, "group create", "§aPlease specify a name.",
        "group create admin", "§7Created a group called §aadmin§7.", "group create admin", "§cThat group already exists."));
    }
    
    @Test
    void removesGroup() throws Exception {
        // Removing the only group leaves an empty map, dumped as {}.
        assertEquals("Groups: {}\n", check(ADMIN, "group remove admin", "§7Removed the §aadmin §7group.",
        "group remove admin", "§cThat group does not exist."));
    }
    
    @Test
    void addsMember() throws Exception {
        // Steve is stored under his UUID, in a new Users section.
        assertEquals(STEVE_IN_ADMIN, check(ADMIN, "group vip add Steve", "§cThat group does not exist.",
        "group admin add Steve", "§7Added §aSteve §7to the §aadmin §7group.",
        "group admin add Steve", "§4Steve §cis already in that group."));
    }
    
    @Test
    void removesMember() throws Exception {
        // Removing the last member empties the list but keeps Steve's entry.
        assertEquals(STEVE_IN_ADMIN.replace("[admin]", "[]"), check(STEVE_IN_ADMIN, "group admin remove Alex", "§4Alex §cis not in that group.",
        "group admin remove Steve", "§7Removed §aSteve §7from the §aadmin §7group."));
    }
    
    @Test
    void addsPermissionLowerCased() throws Exception {
        // The reply echoes Fly.Use as typed while fly.use is stored, so the second, lower-cased
        // add is a duplicate.
        assertEquals(ADMIN.replace("[]", "[fly.use]"), check(ADMIN,
        "group admin addperm Fly.Use", "§7Added the §aFly.Use §7permission to the §aadmin §7group.",
        "group admin addperm fly.use", "§cThe §4fly.use §cpermission is already set in that group."));
    }
    
    @Test
    void removesPermission() throws Exception {
        // Fly.Use removes the stored fly.use, so removal ignores case.
        assertEquals(ADMIN, check(ADMIN.replace("[]", "[fly.use]"), 
        "group admin removeperm walk", "§cThe §4walk §cpermission is not set in that group.",
        "group admin removeperm Fly.Use", "§7Removed the §aFly.Use §7permission from the §aadmin §7group."));
    }
    
    @Test
    void showsUsageAndRefusesPlayersWithoutPermission() throws Exception {
        // The usage narrows to the forms the given words can still fit. Alex joined with no
        // groups, so he lacks the permission, and the stub player prefixes his replies with his
        // name.
        check(ADMIN, "group",
        "§a/group <create/remove> <name>\n/group <group> <add/remove> <player>\n/group <group> <addperm/removeperm> <permission>",
        "group admin", "§a/group <group> <add/remove> <player>\n/group <group> <addperm/removeperm> <permission>",
        "group admin fly", "§a/group <group> <add/remove> <player>\n§a/group <group> <addperm/removeperm> <permission>",
        "join Alex", "Alex joined the game", "chat Alex /group", "[Alex] §cYou do not have permission.");
    }
    
    @Test
    void givesPermissionsAndListNameOnJoin() throws Exception {
        // Fly.Use matches the stored fly.use, and the list shows vip's tab-list format with &
        // turned into §.
        check(GROUPS + STEVE_IN_BOTH, "join Steve", "Steve joined the game", "perm Steve simpleperms.group",
        "Steve simpleperms.group true", "perm Steve Fly.Use", "Steve Fly.Use true", "list", "§6Steve");
    }
    
    @Test
    void formatsChat() throws Exception {
        // The stub passes the message as a format argument, so its % is printed unchanged.
        check(GROUPS + STEVE_IN_BOTH, "join Steve", "Steve joined the game", "chat Steve 100% hi", "§c[Admin] Steve§f: 100% hi");
    }
    
    @Test
    void setsUpPlayersOnlineWhenEnabled() throws Exception {
        // Adding and removing members changes an online player at once. Reload drops every
        // attachment in the stub, so the permission and chat format after it show that enabling
        // sets up players already online. Once Steve is removed, chat falls back to the default
        // <name> format.
        check(GROUPS, "join Steve", "Steve joined the game",
        "group admin add Steve", "§7Added §aSteve §7to the §aadmin §7group.",
        "perm Steve simpleperms.group", "Steve simpleperms.group true", "reload", "Plugin disabled.\nPlugin enabled.",
        "perm Steve simpleperms.group", "Steve simpleperms.group true", "chat Steve hi", "§c[Admin] Steve§f: hi",
        "group admin remove Steve", "§7Removed §aSteve §7from the §aadmin §7group.",
        "perm Steve simpleperms.group", "Steve simpleperms.group false", "chat Steve hi", "<Steve> hi");
    }
}
