// Stand-in for Minecraft's client options, which cannot be had here.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public final KeyMapping keySprint = new KeyMapping();
}
