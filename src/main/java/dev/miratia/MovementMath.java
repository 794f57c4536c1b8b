package dev.miratia;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Small math and attribute helpers shared by the client controller and the server guard.
 */
public final class MovementMath {
    private static final ResourceLocation GROUND_SPRINT_BOOST =
        ResourceLocation.fromNamespaceAndPath(MiraTia.MOD_ID, "ground_sprint_boost");

    private MovementMath() {
    }

    /**
     * When min > max, the result is always min.
     */
    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Exponential approach: after one time constant the remaining gap has shrunk to 1/e.
     */
    public static double approach(double current, double target, double timeConstant, double deltaSeconds) {
        // With timeConstant 0.145 and a 0.05 s tick, each step keeps exp(-0.345), about 0.708 of
        // the gap. A zero time constant jumps straight to the target.
        return current + (target - current) * (1.0 - Math.exp(-deltaSeconds / timeConstant));
    }

    /**
     * Called every tick on both sides, so the single transient modifier is only replaced when it
     * is missing, unwanted or its configured amount has changed; it never stacks.
     */
    public static void setGroundSprintBoost(Player player, boolean enabled) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        double amount = MovementConfig.GROUND_SPRINT_SPEED_BOOST.getAsDouble();
        AttributeModifier current = speed.getModifier(GROUND_SPRINT_BOOST);
        // The amounts are compared exactly, so any change to the config value replaces the
        // modifier on the next tick.
        if (current != null && (!enabled || current.amount() != amount)) {
            speed.removeModifier(GROUND_SPRINT_BOOST);
            current = null;
        }
        if (enabled && current == null) {
            // ADD_MULTIPLIED_TOTAL scales the final value: a boost of 0.5 on a base of 0.1 gives
            // 0.15.
            speed.addTransientModifier(new AttributeModifier(
                GROUND_SPRINT_BOOST, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
