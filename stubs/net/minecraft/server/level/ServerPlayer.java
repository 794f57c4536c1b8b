// Stand-in for Minecraft's server-side player, which cannot be had here.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
