package org.bukkit.permissions;

import java.util.Map;

/**
 * Stand-in for the Bukkit API: sets permission values on the player it was given by.
 */
public class PermissionAttachment {
    
    private final Map<String, Boolean> permissions;
    
    public PermissionAttachment(Map<String, Boolean> permissions) {
        this.permissions = permissions;
    }
    
    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }
}
