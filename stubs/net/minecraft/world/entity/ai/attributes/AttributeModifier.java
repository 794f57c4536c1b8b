// Stand-in for Minecraft's attribute modifier, which cannot be had here.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_MULTIPLIED_TOTAL
    }
}
