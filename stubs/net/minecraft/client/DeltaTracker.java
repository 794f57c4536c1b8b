// Stand-in for Minecraft's frame time tracker, which cannot be had here.
package net.minecraft.client;

public interface DeltaTracker {
}
