/*
 * Server-side stamina bookkeeping and speed limiting, run after each player tick. Each player gets
 * a State that tracks stamina, recovery delay and sprint lock. Grounded sprinting drains stamina,
 * jumps charge a fixed cost, and otherwise stamina regenerates after a delay. At zero, sprinting
 * is forced off until stamina recovers, and grounded horizontal speed above the cap is scaled
 * down.
 */
package dev.miratia;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ServerMovementGuard {
    /**
     * Weak keys let a player's state be dropped once its ServerPlayer object is no longer
     * referenced; a new ServerPlayer instance starts with a fresh, full State.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();

    private ServerMovementGuard() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!MovementConfig.SERVER_GUARD.getAsBoolean()
            || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isCreative() || player.isInWaterOrBubble()) {
            MovementMath.setGroundSprintBoost(player, false);
            return;
        }

        State state = STATES.computeIfAbsent(player, ignored -> new State(MovementConfig.MAX_STAMINA.getAsDouble()));
        // This seeds wasGrounded from the current ground state on the first tick, so the jump
        // check below has a previous-tick value to compare.
        if (!state.initialized) {
            state.wasGrounded = player.onGround();
            state.initialized = true;
        }

        double maximum = MovementConfig.MAX_STAMINA.getAsDouble();
        boolean groundedMovement = player.onGround()
            && !player.isInWaterOrBubble()
            && !player.isSwimming()
            && !player.getAbilities().flying;
        // A squared distance of 0.0004 is 0.02 blocks per tick, about 0.4 blocks per second.
        boolean moving = player.getDeltaMovement().horizontalDistanceSqr() > 0.0004;

        if (groundedMovement && player.isSprinting() && moving) {
            state.stamina -= MovementConfig.SPRINT_DRAIN.getAsDouble() / 20.0;
            // The delay is reset on every sprinting tick, so the 17-tick countdown starts only
            // after the last one. The branches are exclusive, so drain and regeneration never
            // happen in the same tick.
            state.recoveryDelay = (int) Math.ceil(MovementConfig.REGEN_DELAY.getAsDouble() * 20.0);
        } else if (state.recoveryDelay > 0) {
            state.recoveryDelay--;
        } else {
            double regenMultiplier = player.isCrouching()
                ? MovementConfig.CROUCH_REGEN_MULTIPLIER.getAsDouble()
                : moving
                ? MovementConfig.MOVING_REGEN_MULTIPLIER.getAsDouble()
                : 1.0;
            state.stamina += MovementConfig.REGEN.getAsDouble() * regenMultiplier / 20.0;
        }
        // An upward velocity right after being grounded counts as a jump
        if (player.getDeltaMovement().y > 0.16 && state.wasGrounded) {
            state.stamina -= MovementConfig.JUMP_COST.getAsDouble();
            state.recoveryDelay = (int) Math.ceil(MovementConfig.REGEN_DELAY.getAsDouble() * 20.0);
        }
        // This is updated after the jump check, so that check sees the previous tick's ground
        // state.
        state.wasGrounded = player.onGround();
        state.stamina = MovementMath.clamp(state.stamina, 0.0, maximum);

        // The small tolerance avoids depending on an exact zero after floating-point subtraction.
        if (state.stamina <= 0.01) {
            state.sprintLocked = true;
        }
        if (state.sprintLocked && state.stamina >= maximum * MovementConfig.SPRINT_UNLOCK.getAsDouble()) {
            state.sprintLocked = false;
        }
        if (state.sprintLocked) {
            // The sprint flag is cleared on every locked tick, so sprint input is overridden until
            // the unlock fraction is reached.
            player.setSprinting(false);
        }
        MovementMath.setGroundSprintBoost(
            player,
            player.isSprinting() && groundedMovement && !state.sprintLocked
        );

        Vec3 velocity = player.getDeltaMovement();
        double horizontal = velocity.horizontalDistance();
        double cap = MovementConfig.SERVER_GROUND_SPEED_CAP.getAsDouble();
        // Only the horizontal part is scaled, keeping direction and vertical speed. For example,
        // at 1.5 with the cap at 1.2, x and z are each multiplied by 0.8. hurtMarked sends the new
        // velocity to the client, which would otherwise keep moving at its own speed.
        if (groundedMovement && horizontal > cap) {
            double scale = cap / horizontal;
            player.setDeltaMovement(velocity.x * scale, velocity.y, velocity.z * scale);
            player.hurtMarked = true;
        }
    }

    /**
     * Per-player values carried between ticks; only the tick handler reads or writes them.
     */
    private static final class State {
        double stamina;
        int recoveryDelay;
        boolean wasGrounded;
        boolean sprintLocked;
        boolean initialized;

        State(double stamina) {
            this.stamina = stamina;
        }
    }
}
