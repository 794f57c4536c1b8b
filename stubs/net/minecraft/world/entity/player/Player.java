// Stand-in for Minecraft's player, which cannot be had here: plain state that the host sets, with
// no game physics, and the movement-speed attribute (base 0.1).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class Player {
    public int tickCount;
    public boolean horizontalCollision;
    public boolean onGround;
    public boolean creative;
    public boolean spectator;
    public boolean inWater;
    public boolean passenger;
    public boolean swimming;
    public boolean fallFlying;
    public boolean crouching;
    public boolean sprinting;
    public float yRot;
    public double y;
    public Vec3 deltaMovement = Vec3.ZERO;
    /** Set when the server's velocity must be sent to the client. */
    public boolean hurtMarked;
    private final Abilities abilities = new Abilities();
    private final AttributeInstance movementSpeed = new AttributeInstance(0.1);

    public boolean onGround() {
        return onGround;
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isInWaterOrBubble() {
        return inWater;
    }

    public boolean isPassenger() {
        return passenger;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public boolean isCrouching() {
        return crouching;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public float getYRot() {
        return yRot;
    }

    public double getY() {
        return y;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Any attribute other than movement speed gives null in this stub, unlike Minecraft, where a
     * player holds instances for its full set of default attributes.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attributes.MOVEMENT_SPEED ? movementSpeed : null;
    }
}
