// Stand-in for the Minecraft client, which cannot be had here: the host sets the player.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public final Options options = new Options();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
