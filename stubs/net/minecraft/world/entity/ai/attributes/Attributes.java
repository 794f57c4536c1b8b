// Stand-in for Minecraft's attribute registry, which cannot be had here.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MOVEMENT_SPEED = new Attribute();

    private Attributes() {
    }
}
