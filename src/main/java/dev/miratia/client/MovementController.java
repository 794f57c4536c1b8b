/*
 * Reshapes the local player's movement on every client tick, using one static ClientMovementState.
 * apply rewrites the Input impulses: it eases the direction back in after sharp turns, slows the
 * player at low stamina and gates jumps on stamina. It also decides precision hops and updates
 * stamina. beforeClientTick and afterClientTick bracket the tick: they hide a held sprint key
 * while sprint is locked, apply sprint-jump momentum scaling and hold horizontal air velocity
 * steady. Creative play and water turn the system off, while riding, swimming, elytra flight and
 * ability flight skip steering but still update stamina.
 */
package dev.miratia.client;

import dev.miratia.MovementConfig;
import dev.miratia.MovementMath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

public final class MovementController {
    /**
     * One tick at 20 ticks per second; per-second rates are multiplied by it, so a drain of 20 per
     * second removes 1 per tick.
     */
    private static final double TICK_SECONDS = 0.05;
    private static final ClientMovementState STATE = new ClientMovementState();

    private MovementController() {
    }

    public static ClientMovementState state() {
        return STATE;
    }

    public static void apply(LocalPlayer player, Input input) {
        // Resets on first use and during a player entity's first five ticks, so a freshly created
        // LocalPlayer starts with full stamina and cleared counters.
        if (!STATE.initialized || player.tickCount < 5) STATE.reset();
        if (player.isCreative()) {
            disableMovementSystem(player, input);
            return;
        }
        // Stamina still updates here with moving false, and because its sprint test excludes
        // water, it can only regenerate.
        if (player.isInWaterOrBubble()) {
            disableMovementSystem(player, input);
            tickStamina(player, input, false);
            return;
        }

        if (player.isPassenger() || player.isSwimming() || player.isFallFlying() || player.getAbilities().flying) {
            STATE.outputWorldX = 0.0;
            STATE.outputWorldZ = 0.0;
            STATE.hasLastDesiredVector = false;
            STATE.vectorNeutralTicks = 1000;
            STATE.airborneMomentumLocked = false;
            STATE.precisionHopActive = false;
            STATE.precisionHopsRemaining = 0;
            // Tracks the jump key even while bypassed, so a key already held on return is not seen
            // as a new press.
            STATE.jumpKeyHeld = input.jumping;
            MovementMath.setGroundSprintBoost(player, false);
            tickStamina(player, input, false);
            return;
        }

        // Runs first because it decides input.jumping and may start or end a precision hop that
        // the branch below depends on.
        updateJumpControl(player, input);
        if (player.onGround()) {
            STATE.airborneMomentumLocked = false;
        }

        // During a precision hop or a locked airborne arc, horizontal velocity is forced to the
        // stored momentum and the steering input is zeroed, so the player cannot steer in the air.
        if (STATE.precisionHopActive || (!player.onGround() && STATE.airborneMomentumLocked)) {
            double momentumX = STATE.precisionHopActive ? STATE.precisionMomentumX : STATE.airborneMomentumX;
            double momentumZ = STATE.precisionHopActive ? STATE.precisionMomentumZ : STATE.airborneMomentumZ;
            Vec3 velocity = player.getDeltaMovement();
            player.setDeltaMovement(momentumX, velocity.y, momentumZ);
            input.leftImpulse = 0.0F;
            input.forwardImpulse = 0.0F;
            tickStamina(player, input, true);
            if (STATE.sprintLocked) player.setSprinting(false);
            return;
        }

        double left = input.leftImpulse;
        double forward = input.forwardImpulse;
        double desiredLength = Math.sqrt(left * left + forward * forward);
        // Keeps diagonal input from being faster: left 1 and forward 1 give length 1.414, and both
        // become 0.707.
        if (desiredLength > 1.0) {
            left /= desiredLength;
            forward /= desiredLength;
            desiredLength = 1.0;
        }

        double yaw = Math.toRadians(player.getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Rotates the local impulse into world axes by yaw: at yaw 0, X is left and Z is forward;
        // at yaw 90, X is minus forward and Z is left.
        double desiredWorldX = left * cos - forward * sin;
        double desiredWorldZ = forward * cos + left * sin;
        detectRadicalVectorChange(desiredWorldX, desiredWorldZ, desiredLength);

        if (STATE.vectorPenaltyTicks > 0) {
            // The plant phase stops steering completely; after it, output eases toward the input
            // for the rest of the penalty.
            if (STATE.vectorPlantTicks > 0) {
                STATE.outputWorldX = 0.0;
                STATE.outputWorldZ = 0.0;
            } else {
                double response = MovementConfig.TURN_TIME.getAsDouble();
                // Responds more slowly in the air: with AIR_CONTROL 0.4, the response time is
                // multiplied by 1 + 0.6 × 0.5 = 1.3.
                if (!player.onGround()) response *= 1.0 + (1.0 - MovementConfig.AIR_CONTROL.getAsDouble()) * 0.5;
                STATE.outputWorldX = MovementMath.approach(
                        STATE.outputWorldX, desiredWorldX, response, TICK_SECONDS);
                STATE.outputWorldZ = MovementMath.approach(
                        STATE.outputWorldZ, desiredWorldZ, response, TICK_SECONDS);
            }
        } else {
            // With no penalty running, the output follows the input at once.
            STATE.outputWorldX = desiredWorldX;
            STATE.outputWorldZ = desiredWorldZ;
        }
        // The inverse of the rotation above, so the unpenalised path gives back the original
        // impulses.
        double finalLeft = STATE.outputWorldX * cos + STATE.outputWorldZ * sin;
        double finalForward = -STATE.outputWorldX * sin + STATE.outputWorldZ * cos;
        double lowStaminaStart = MovementConfig.LOW_STAMINA_THRESHOLD.getAsDouble();
        // Zero at or above the threshold, rising linearly to 1 at empty stamina; with threshold
        // 0.3 and fraction 0.15, the factor is 0.5, and a penalty of 0.4 then gives a multiplier
        // of 0.8.
        double lowStaminaFactor = Math.max(0.0, (lowStaminaStart - STATE.staminaFraction()) / lowStaminaStart);
        double lowStaminaMultiplier = 1.0 - lowStaminaFactor
                * MovementConfig.LOW_STAMINA_SPEED_PENALTY.getAsDouble();
        input.leftImpulse = (float) (finalLeft * lowStaminaMultiplier);
        input.forwardImpulse = (float) (finalForward * lowStaminaMultiplier);
        // Counts down after use, so a plant set this tick with N ticks zeroes output on exactly N
        // calls, this one included.
        tickVectorPenaltyCounters();
        // Moving is judged on the raw input, not the damped output, so a planted player still
        // counts as moving for stamina.
        tickStamina(player, input,
                desiredLength > MovementConfig.MOVEMENT_INPUT_THRESHOLD.getAsDouble());
        if (STATE.sprintLocked) player.setSprinting(false);
    }

    /**
     * Records the unit direction of any input above the threshold. If a previous direction was
     * held within the grace period, a turn of at least RADICAL_CHANGE_ANGLE starts a plant and
     * then a penalty. For example, an angle of 120 gives a limit of -0.5, and a full reversal
     * gives a similarity of -1, which triggers it.
     */
    private static void detectRadicalVectorChange(double worldX, double worldZ, double length) {
        if (length > MovementConfig.VECTOR_INPUT_THRESHOLD.getAsDouble()) {
            double unitX = worldX / length;
            double unitZ = worldZ / length;
            double limit = Math.cos(Math.toRadians(MovementConfig.RADICAL_CHANGE_ANGLE.getAsDouble()));
            // vectorNeutralTicks counts calls with no real input since the last direction, capped
            // at 1000; a brief release still counts as a reversal, while a longer pause forgives
            // it.
            if (STATE.hasLastDesiredVector && STATE.vectorNeutralTicks <= MovementConfig.VECTOR_NEUTRAL_GRACE_TICKS.getAsInt()) {
                double similarity = unitX * STATE.lastDesiredWorldX + unitZ * STATE.lastDesiredWorldZ;
                if (similarity <= limit) {
                    STATE.vectorPlantTicks = MovementConfig.REVERSAL_PLANT_TICKS.getAsInt();
                    // The penalty window covers the plant ticks plus the easing ticks that follow.
                    STATE.vectorPenaltyTicks = STATE.vectorPlantTicks + MovementConfig.VECTOR_PENALTY_TICKS.getAsInt();
                }
            }
            // Stored as a unit vector so that the dot product above is the cosine of the turn
            // angle.
            STATE.lastDesiredWorldX = unitX;
            STATE.lastDesiredWorldZ = unitZ;
            STATE.hasLastDesiredVector = true;
            STATE.vectorNeutralTicks = 0;
        } else if (STATE.vectorNeutralTicks < 1_000) {
            STATE.vectorNeutralTicks++;
        }
    }

    private static void tickVectorPenaltyCounters() {
        if (STATE.vectorPlantTicks > 0) STATE.vectorPlantTicks--;
        if (STATE.vectorPenaltyTicks > 0) STATE.vectorPenaltyTicks--;
    }

    /**
     * Sets input.jumping so that a jump happens only on the ground with stamina for it, and a
     * press shortly before landing fires on touchdown. A fast airborne sprint press, or a grounded
     * press soon after a locked-momentum landing, arms a series of precision hops that reuse the
     * captured momentum.
     */
    private static void updateJumpControl(LocalPlayer player, Input input) {
        boolean hold = input.jumping;
        // Rising edge only; holding the key does not refill the buffer.
        boolean press = hold && !STATE.jumpKeyHeld;
        // Landing while a precision hop is active ends that hop's flight.
        boolean finishingPrecisionHop = player.onGround() && STATE.precisionHopActive;
        if (finishingPrecisionHop) STATE.precisionHopActive = false;
        if (press && STATE.stamina >= MovementConfig.JUMP_COST.getAsDouble()) {
            STATE.jumpBufferTicks = MovementConfig.PRECISION_WINDOW_TICKS.getAsInt();
            Vec3 velocity = player.getDeltaMovement();
            double horizontalSpeed = Math.hypot(velocity.x, velocity.z);
            if (!STATE.precisionRearmBlocked && !player.onGround() && player.isSprinting() && horizontalSpeed >= MovementConfig.PRECISION_MIN_SPEED.getAsDouble()) {
                STATE.precisionLandingArmed = true;
                STATE.precisionMomentumX = velocity.x;
                STATE.precisionMomentumZ = velocity.z;
            } else if (!STATE.precisionRearmBlocked && player.onGround() && player.tickCount - STATE.lastLandingTick <= MovementConfig.PRECISION_WINDOW_TICKS.getAsInt()) {
                double landingSpeed = Math.hypot(STATE.lastLandingMomentumX, STATE.lastLandingMomentumZ);
                if (landingSpeed >= MovementConfig.PRECISION_MIN_SPEED.getAsDouble()) {
                    STATE.precisionLandingArmed = true;
                    STATE.precisionMomentumX = STATE.lastLandingMomentumX;
                    STATE.precisionMomentumZ = STATE.lastLandingMomentumZ;
                }
            }
        }
        // Either a held key or a still-running buffer fires the jump on the first grounded tick.
        boolean jumpNow = player.onGround() && (hold || STATE.jumpBufferTicks > 0)
                && STATE.stamina >= MovementConfig.JUMP_COST.getAsDouble();
        input.jumping = jumpNow;
        if (jumpNow) {
            // Arming becomes PRECISION_HOPS hops and blocks re-arming until the player has stayed
            // grounded long enough.
            if (STATE.precisionLandingArmed) {
                STATE.precisionHopsRemaining = MovementConfig.PRECISION_HOPS.getAsInt();
                STATE.precisionLandingArmed = false;
                STATE.precisionRearmBlocked = true;
                STATE.precisionGroundedResetTicks = 0;
            }
            if (STATE.precisionHopsRemaining > 0) {
                // Matches the second hop: with 3 hops, the first jump takes the count from 3 to 2,
                // and the second sees 2, scales the momentum, then leaves 1.
                if (STATE.precisionHopsRemaining == MovementConfig.PRECISION_HOPS.getAsInt() - 1) {
                    double secondHopCarry = MovementConfig.SECOND_PRECISION_HOP_CARRY.getAsDouble();
                    STATE.precisionMomentumX *= secondHopCarry;
                    STATE.precisionMomentumZ *= secondHopCarry;
                }
                STATE.precisionHopActive = true;
                STATE.precisionHopsRemaining--;
                if (STATE.precisionHopsRemaining == 0) {
                    // After the last precision hop, the next sprint jumps lose speed through
                    // registerSprintJump.
                    STATE.postPrecisionPenaltyHops = MovementConfig.POST_PRECISION_PENALTY_HOPS.getAsInt();
                }
            }
            registerSprintJump(player, STATE.precisionHopActive);
            STATE.jumpBufferTicks = 0;
        } else if (!press && STATE.jumpBufferTicks > 0) {
            STATE.jumpBufferTicks--;
            if (STATE.jumpBufferTicks == 0) STATE.precisionLandingArmed = false;
        }
        // Landing from a precision hop without jumping again ends the whole series.
        if (finishingPrecisionHop && !jumpNow) STATE.precisionHopsRemaining = 0;
        // The block clears after PRECISION_REARM_GROUND_TICKS consecutive grounded ticks without a
        // jump; any jump or airborne tick restarts the count.
        if (player.onGround() && !jumpNow) {
            if (STATE.precisionRearmBlocked) {
                STATE.precisionGroundedResetTicks++;
                if (STATE.precisionGroundedResetTicks >= MovementConfig.PRECISION_REARM_GROUND_TICKS.getAsInt()) {
                    STATE.precisionRearmBlocked = false;
                    STATE.precisionGroundedResetTicks = 0;
                }
            }
        } else {
            STATE.precisionGroundedResetTicks = 0;
        }
        STATE.jumpKeyHeld = hold;
    }

    /**
     * Chooses the speed multiplier for a new jump, which afterClientTick applies once the player
     * is airborne. Precision takeoffs and non-sprint jumps return early, leaving even
     * lastSprintJumpTick and the chain untouched.
     */
    private static void registerSprintJump(LocalPlayer player, boolean precisionTakeoff) {
        double horizontalSpeed = player.getDeltaMovement().horizontalDistance();
        boolean sprintTakeoff = player.isSprinting()
                || Minecraft.getInstance().options.keySprint.isDown()
                || horizontalSpeed >= MovementConfig.REPEATED_JUMP_SPEED_THRESHOLD.getAsDouble();
        if (precisionTakeoff || !sprintTakeoff) return;

        int elapsed = player.tickCount - STATE.lastSprintJumpTick;
        // A jump against a wall, or one taken at least HILL_JUMP_EXEMPTION above the previous
        // sprint jump, counts as climbing and clears every penalty.
        boolean hill = player.horizontalCollision
                || player.getY() - STATE.lastSprintJumpY >= MovementConfig.HILL_JUMP_EXEMPTION.getAsDouble();
        boolean repeated = elapsed <= MovementConfig.SPRINT_JUMP_CHAIN_TICKS.getAsInt() && !hill;
        if (hill) {
            STATE.sprintJumpChain = 0;
            STATE.postPrecisionPenaltyHops = 0;
            STATE.pendingSprintJumpMomentumScale = 1.0;
        } else if (STATE.postPrecisionPenaltyHops > 0) {
            // The index is 0 for the first hop after a precision series; with 3 hops, carry 0.6,
            // step 0.1 and max 0.75, the scales are 0.6, 0.7, then 0.75.
            int penaltyIndex = Math.max(0,
                    MovementConfig.POST_PRECISION_PENALTY_HOPS.getAsInt() - STATE.postPrecisionPenaltyHops);
            STATE.pendingSprintJumpMomentumScale = Math.min(
                    MovementConfig.POST_PRECISION_MAX_CARRY.getAsDouble(),
                    MovementConfig.POST_PRECISION_JUMP_CARRY.getAsDouble()
                            + penaltyIndex * MovementConfig.POST_PRECISION_CARRY_STEP.getAsDouble());
            STATE.postPrecisionPenaltyHops--;
            // Puts the chain at least at 2, so repeated jumps right after the penalty hops keep a
            // reduced carry.
            STATE.sprintJumpChain = Math.max(STATE.sprintJumpChain, 2);
        } else if (repeated) {
            STATE.sprintJumpChain++;
            double baseCarry = MovementConfig.REPEATED_SPRINT_JUMP_CARRY.getAsDouble();
            // With carry 0.9, loss 0.05 and a minimum of 0.7, chain 1 gives 0.9 and chain 2 gives
            // 0.85, down to 0.7.
            STATE.pendingSprintJumpMomentumScale = Math.max(
                    MovementConfig.REPEATED_JUMP_MIN_CARRY.getAsDouble(),
                    baseCarry - Math.max(0, STATE.sprintJumpChain - 1)
                            * MovementConfig.REPEATED_JUMP_PROGRESSIVE_LOSS.getAsDouble());
        } else {
            // A sprint jump outside the chain window restores full speed.
            STATE.sprintJumpChain = 0;
            STATE.pendingSprintJumpMomentumScale = 1.0;
        }
        STATE.lastSprintJumpTick = player.tickCount;
        STATE.lastSprintJumpY = player.getY();
    }

    /**
     * While sprint is locked, turns sprint off and releases a held sprint key for this tick,
     * noting that it must be pressed back afterwards.
     */
    public static void beforeClientTick(LocalPlayer player) {
        if (player.isCreative() || player.isInWaterOrBubble()) return;
        if (!STATE.sprintLocked) return;
        Minecraft minecraft = Minecraft.getInstance();
        player.setSprinting(false);
        if (minecraft.options.keySprint.isDown()) {
            STATE.restoreSprintKey = true;
            minecraft.options.keySprint.setDown(false);
        }
    }

    /**
     * The HUD fade runs first, even in creative or water, which skip the rest; that early branch
     * still clears sprint-jump penalties and restores the sprint key.
     */
    public static void afterClientTick(LocalPlayer player) {
        tickHudVisibility();
        if (player.isCreative() || player.isInWaterOrBubble()) {
            MovementMath.setGroundSprintBoost(player, false);
            STATE.airborneMomentumLocked = false;
            STATE.precisionHopActive = false;
            STATE.precisionHopsRemaining = 0;
            STATE.postPrecisionPenaltyHops = 0;
            STATE.pendingSprintJumpMomentumScale = 1.0;
            restoreSprintKeyIfNeeded();
            return;
        }
        if (STATE.sprintLocked) player.setSprinting(false);
        // The ground boost applies only to grounded sprinting in normal movement.
        boolean groundBoost = player.isSprinting() && player.onGround() && !STATE.sprintLocked
                && !player.isSwimming() && !player.isPassenger()
                && !player.isFallFlying() && !player.getAbilities().flying;
        MovementMath.setGroundSprintBoost(player, groundBoost);
        // The pending scale is used once: it applies only if the player is airborne by now, and is
        // cleared either way; values within 0.001 of 1 are skipped.
        if (STATE.pendingSprintJumpMomentumScale < 0.999) {
            if (!player.onGround()) {
                Vec3 velocity = player.getDeltaMovement();
                double scale = STATE.pendingSprintJumpMomentumScale;
                player.setDeltaMovement(velocity.x * scale, velocity.y, velocity.z * scale);
            }
            STATE.pendingSprintJumpMomentumScale = 1.0;
        }
        // Runs after the scaling, so momentum captured on the first airborne tick already includes
        // the carry reduction.
        enforceAirborneMomentum(player);
        restoreSprintKeyIfNeeded();
    }

    /**
     * Visibility rises toward 1 whenever stamina is not full, and fades to 0 once stamina has
     * stayed full for HUD_FULL_FADE_DELAY seconds. A fade of 0.5 seconds steps 0.1 per tick, while
     * a fade of zero or less changes it in a single tick.
     */
    private static void tickHudVisibility() {
        double fadeSeconds = MovementConfig.HUD_FADE_DURATION.getAsDouble();
        double stepPerTick = fadeSeconds <= 0.0 ? 1.0 : 1.0 / (fadeSeconds * 20.0);
        // The tolerance stops rounding in the fraction from keeping the HUD visible.
        if (STATE.staminaFraction() >= 0.999_999) {
            STATE.fullStaminaTicks++;
            int fullDelayTicks = (int) Math.ceil(MovementConfig.HUD_FULL_FADE_DELAY.getAsDouble() * 20.0);
            if (STATE.fullStaminaTicks >= fullDelayTicks) {
                STATE.hudVisibility = Math.max(0.0, STATE.hudVisibility - stepPerTick);
            } else {
                STATE.hudVisibility = Math.min(1.0, STATE.hudVisibility + stepPerTick);
            }
        } else {
            STATE.fullStaminaTicks = 0;
            STATE.hudVisibility = Math.min(1.0, STATE.hudVisibility + stepPerTick);
        }
    }

    private static void restoreSprintKeyIfNeeded() {
        if (!STATE.restoreSprintKey) return;
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.options.keySprint.setDown(true);
        STATE.restoreSprintKey = false;
    }

    /**
     * Clears steering, precision and sprint-jump state but leaves stamina, sprintLocked and
     * restoreSprintKey alone; the jump key is still tracked so a held key is not a new press
     * later.
     */
    private static void disableMovementSystem(LocalPlayer player, Input input) {
        STATE.outputWorldX = 0.0;
        STATE.outputWorldZ = 0.0;
        STATE.hasLastDesiredVector = false;
        STATE.vectorPlantTicks = 0;
        STATE.vectorPenaltyTicks = 0;
        STATE.vectorNeutralTicks = 1000;
        STATE.airborneMomentumLocked = false;
        STATE.precisionLandingArmed = false;
        STATE.precisionHopActive = false;
        STATE.precisionHopsRemaining = 0;
        STATE.precisionRearmBlocked = false;
        STATE.postPrecisionPenaltyHops = 0;
        STATE.sprintJumpChain = 0;
        STATE.pendingSprintJumpMomentumScale = 1.0;
        STATE.jumpKeyHeld = input.jumping;
        MovementMath.setGroundSprintBoost(player, false);
    }

    /**
     * Holds horizontal velocity at the momentum captured when an airborne arc begins, leaving
     * vertical velocity to the game.
     */
    private static void enforceAirborneMomentum(LocalPlayer player) {
        // A locked arc that lands records its momentum and tick for the grounded precision arming
        // in updateJumpControl.
        if (player.onGround()) {
            if (STATE.airborneMomentumLocked) {
                STATE.lastLandingMomentumX = STATE.airborneMomentumX;
                STATE.lastLandingMomentumZ = STATE.airborneMomentumZ;
                STATE.lastLandingTick = player.tickCount;
            }
            STATE.airborneMomentumLocked = false;
            return;
        }
        if (player.isInWaterOrBubble() || player.isPassenger() || player.isSwimming()
                || player.isFallFlying() || player.getAbilities().flying) {
            STATE.airborneMomentumLocked = false;
            return;
        }

        Vec3 velocity = player.getDeltaMovement();
        // Hitting a wall while falling re-captures the velocity after the collision and cancels
        // any precision hop.
        if (player.horizontalCollision && velocity.y <= 0.0) {
            STATE.airborneMomentumX = velocity.x;
            STATE.airborneMomentumZ = velocity.z;
            STATE.airborneMomentumLocked = true;
            STATE.precisionHopActive = false;
            STATE.precisionHopsRemaining = 0;
            return;
        }
        // A wall hit while rising, with nothing locked, is left to normal physics.
        if (player.horizontalCollision && velocity.y > 0.0
                && !STATE.airborneMomentumLocked && !STATE.precisionHopActive) {
            return;
        }

        if (STATE.precisionHopActive) {
            STATE.airborneMomentumX = STATE.precisionMomentumX;
            STATE.airborneMomentumZ = STATE.precisionMomentumZ;
            STATE.airborneMomentumLocked = true;
        } else if (!STATE.airborneMomentumLocked) {
            // The first airborne tick divides by the configured drag; for example, 0.273 with a
            // drag of 0.91 becomes 0.3.
            double bootstrapDrag = MovementConfig.INITIAL_AIR_DRAG.getAsDouble();
            STATE.airborneMomentumX = velocity.x / bootstrapDrag;
            STATE.airborneMomentumZ = velocity.z / bootstrapDrag;
            STATE.airborneMomentumLocked = true;
        }
        player.setDeltaMovement(STATE.airborneMomentumX, velocity.y, STATE.airborneMomentumZ);
    }

    /**
     * Sprint drain applies only while moving, grounded and out of water, and it also resets the
     * regen delay. A grounded jump costs JUMP_COST, and regen starts only once the delay has run
     * out.
     */
    private static void tickStamina(LocalPlayer player, Input input, boolean moving) {
        double max = MovementConfig.MAX_STAMINA.getAsDouble();
        boolean sprinting = player.isSprinting()
                && moving
                && player.onGround()
                && !player.isInWaterOrBubble();
        if (sprinting) {
            STATE.stamina -= MovementConfig.SPRINT_DRAIN.getAsDouble() * TICK_SECONDS;
            // Converts seconds to ticks, rounding up: 1.5 seconds becomes 30 ticks.
            STATE.recoveryDelay = (int) Math.ceil(MovementConfig.REGEN_DELAY.getAsDouble() * 20.0);
        }
        // On the normal path, updateJumpControl already required stamina of at least JUMP_COST
        // before setting input.jumping.
        if (input.jumping
                && player.onGround()
                && !player.isSwimming()
                && !player.isInWaterOrBubble()
                && !player.isPassenger()
                && !player.getAbilities().flying) {
            STATE.stamina -= MovementConfig.JUMP_COST.getAsDouble();
            STATE.recoveryDelay =
                    (int) Math.ceil(MovementConfig.REGEN_DELAY.getAsDouble() * 20.0);
        }
        if (!sprinting) {
            if (STATE.recoveryDelay > 0) {
                STATE.recoveryDelay--;
            } else {
                // Crouching takes priority over moving, which takes priority over standing still.
                double multiplier = player.isCrouching()
                        ? MovementConfig.CROUCH_REGEN_MULTIPLIER.getAsDouble()
                        : moving ? MovementConfig.MOVING_REGEN_MULTIPLIER.getAsDouble() : 1.0;
                STATE.stamina += MovementConfig.REGEN.getAsDouble() * multiplier * TICK_SECONDS;
            }
        }
        STATE.stamina = MovementMath.clamp(STATE.stamina, 0.0, max);
        // Sprint locks near empty and unlocks only at the SPRINT_UNLOCK fraction; with a maximum
        // of 180 and unlock 0.3, that is 54.
        if (STATE.stamina <= 0.01) STATE.sprintLocked = true;
        if (STATE.sprintLocked && STATE.stamina >= max * MovementConfig.SPRINT_UNLOCK.getAsDouble()) {
            STATE.sprintLocked = false;
        }
    }
}
