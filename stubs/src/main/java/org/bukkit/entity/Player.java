// Stands in for Bukkit's API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);
}
