// Stand-in for Minecraft's movement input, which cannot be had here.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
}
