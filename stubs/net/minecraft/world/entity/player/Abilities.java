// Stand-in for Minecraft's player abilities, which cannot be had here.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
