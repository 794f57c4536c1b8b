// Stand-in for Minecraft's attribute type, which cannot be had here.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
