// Stand-in for Bukkit's Entity: an entity seen through the plug-in API.
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
    UUID getUniqueId();
}
