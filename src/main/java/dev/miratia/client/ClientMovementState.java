/*
 * Holds the mutable movement bookkeeping for the local player: stamina, the smoothed steering
 * direction, jump buffering, precision-hop and sprint-jump counters, locked air momentum and the
 * stamina HUD fade. The fields are package-private, so code in the same package reads and writes
 * them directly, and only three read accessors are public. reset puts every field back to its
 * starting value and marks the state initialized.
 */
package dev.miratia.client;

import dev.miratia.MovementConfig;

public final class ClientMovementState {
    /**
     * Starting value used before the first reset, which replaces it with the configured maximum.
     */
    double stamina = 180.0;
    double outputWorldX;
    double outputWorldZ;
    double lastDesiredWorldX;
    double lastDesiredWorldZ;
    int recoveryDelay;
    int jumpBufferTicks;
    int precisionHopsRemaining;
    int precisionGroundedResetTicks;
    int postPrecisionPenaltyHops;
    int vectorPlantTicks;
    int vectorPenaltyTicks;
    /**
     * Starts at the 1000 cap, meaning no recent steering direction, so the first input cannot
     * count as a sharp turn.
     */
    int vectorNeutralTicks = 1000;
    boolean hasLastDesiredVector;
    boolean jumpKeyHeld;
    boolean precisionLandingArmed;
    boolean precisionHopActive;
    boolean precisionRearmBlocked;
    boolean restoreSprintKey;
    double precisionMomentumX;
    double precisionMomentumZ;
    double airborneMomentumX;
    double airborneMomentumZ;
    double lastLandingMomentumX;
    double lastLandingMomentumZ;
    double lastSprintJumpY;
    /**
     * Multiplier for horizontal speed after a sprint jump; 1.0 leaves the speed unchanged.
     */
    double pendingSprintJumpMomentumScale = 1.0;
    /**
     * A far-past tick, so the first sprint jump's elapsed time is large and it never counts as a
     * repeated jump.
     */
    int lastSprintJumpTick = -1000;
    int sprintJumpChain;
    int lastLandingTick = -1000;
    int fullStaminaTicks;
    double hudVisibility = 1.0;
    boolean sprintLocked;
    boolean airborneMomentumLocked;
    boolean initialized;

    public double staminaFraction() {
        // Clamped to the range 0 to 1; for example, stamina 90 with a maximum of 180 gives 0.5.
        return Math.max(0.0, Math.min(1.0, this.stamina / MovementConfig.MAX_STAMINA.getAsDouble()));
    }

    public boolean sprintLocked() {
        return this.sprintLocked;
    }

    public double hudVisibility() {
        return this.hudVisibility;
    }

    void reset() {
        this.stamina = MovementConfig.MAX_STAMINA.getAsDouble();
        this.outputWorldX = 0.0;
        this.outputWorldZ = 0.0;
        this.lastDesiredWorldX = 0.0;
        this.lastDesiredWorldZ = 0.0;
        this.recoveryDelay = 0;
        this.jumpBufferTicks = 0;
        this.precisionHopsRemaining = 0;
        this.precisionGroundedResetTicks = 0;
        this.postPrecisionPenaltyHops = 0;
        this.vectorPlantTicks = 0;
        this.vectorPenaltyTicks = 0;
        this.vectorNeutralTicks = 1000;
        this.hasLastDesiredVector = false;
        this.jumpKeyHeld = false;
        this.precisionLandingArmed = false;
        this.precisionHopActive = false;
        this.precisionRearmBlocked = false;
        this.restoreSprintKey = false;
        this.precisionMomentumX = 0.0;
        this.precisionMomentumZ = 0.0;
        this.airborneMomentumX = 0.0;
        this.airborneMomentumZ = 0.0;
        this.lastLandingMomentumX = 0.0;
        this.lastLandingMomentumZ = 0.0;
        this.lastSprintJumpY = 0.0;
        this.pendingSprintJumpMomentumScale = 1.0;
        this.lastSprintJumpTick = -1000;
        this.sprintJumpChain = 0;
        this.lastLandingTick = -1000;
        this.fullStaminaTicks = 0;
        this.hudVisibility = 1.0;
        this.sprintLocked = false;
        this.airborneMomentumLocked = false;
        this.initialized = true;
    }
}
