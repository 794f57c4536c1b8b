// Stand-in for Minecraft's client-side player, which cannot be had here.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
