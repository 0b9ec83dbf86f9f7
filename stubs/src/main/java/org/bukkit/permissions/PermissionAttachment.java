package org.bukkit.permissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bukkit API: permission values set on the player who gave it, until removed.
 */
public class PermissionAttachment {
    
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<PermissionAttachment> attachments;
    
    public PermissionAttachment(List<PermissionAttachment> attachments) {
        this.attachments = attachments;
        attachments.add(this);
    }
    
    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }
    
    public boolean remove() {
        return attachments.remove(this);
    }
    
    public Map<String, Boolean> getPermissions() {
        return permissions;
    }
}
