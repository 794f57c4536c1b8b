/*
 * Drives the client side of the movement mod through Game.tick and checks stamina, the sprint
 * lock, input reshaping and jump momentum by their numbers. Game.join gives each test a grounded
 * player with the sprint key up. The state read through STATE is one instance for the whole run,
 * so each test relies on the ticks join runs to reset it. Tests pass takeoff and other Runnables
 * as the player's own movement between the input event and the end of the tick.
 */
package dev.miratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import dev.miratia.client.ClientMovementState;
import dev.miratia.client.MovementController;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class ClientMovementTest {
    /**
     * MovementController's single state, shared by every test.
     */
    private static final ClientMovementState STATE = MovementController.state();
    private static final KeyMapping SPRINT_KEY = Game.minecraft().options.keySprint;

    /**
     * Stamina in points, the fraction times a 180-point maximum, so one sprinting tick reads 180 -
     * 0.225.
     */
    static double stamina() {
        return STATE.staminaFraction() * 180.0;
    }

    /** Sprints forward on the ground until the sprint lock, and counts the ticks. */
    static int exhaust(LocalPlayer player) {
        // At 0.225 a tick from full the lock comes after 180 / 0.225 = 800 ticks; the 5000 cap
        // bounds the loop if it never comes.
        int ticks = 0;
        while (!STATE.sprintLocked() && ticks < 5000) {
            // Set again each tick, since the mod's tick may turn sprinting off.
            player.sprinting = true;
            Game.tick(player, 1, 0, false);
            ticks++;
        }
        return ticks;
    }

    /** The player's own tick leaving the ground with this velocity. */
    static Runnable takeoff(LocalPlayer player, double x, double y, double z) {
        // Runs inside Game.tick after the input event, as the player leaving the ground that tick
        // with this velocity.
        return () -> {
            player.onGround = false;
            player.setDeltaMovement(x, y, z);
        };
    }

    /** A sprint jump held from the ground that leaves at 0.5, then airTicks in the air. */
    static double sprintJumpCarry(LocalPlayer player, int airTicks) {
        player.onGround = true;
        Game.tick(player, 1, 0, true, takeoff(player, 0.0, 0.4, 0.5));
        // Divided by 0.5 / 0.91, the reading of a full-speed takeoff, so 1.0 means all takeoff
        // speed was kept and 0.68 means 68 percent.
        double carry = player.getDeltaMovement().z * 0.91 / 0.5;
        for (int i = 0; i < airTicks; i++) {
            Game.tick(player, 1, 0, true);
        }
        return carry;
    }

    @Test
    void groundSprintBoostIsAppliedOnceAndFollowsTheConfig() {
        LocalPlayer player = Game.join();
        player.sprinting = true;
        Game.tick(player, 1, 0, false);
        Game.tick(player, 1, 0, false);
        // The default boost adds 21.2 percent to 0.1, and the second tick shows the modifier does
        // not stack.
        assertEquals(0.1 * 1.212, Game.speed(player), 1e-9);
        try {
            // A changed amount replaces the modifier on the next tick: 0.1 * 1.5 = 0.15.
            Game.config("groundSprintSpeedBoost = 0.5\n");
            Game.tick(player, 1, 0, false);
            assertEquals(0.15, Game.speed(player), 1e-9);
        } finally {
            // In finally, so a failed assertion still restores the defaults for later tests.
            Game.config(null);
        }
        // Without sprinting the modifier is removed and the base 0.1 returns.
        player.sprinting = false;
        Game.tick(player, 1, 0, false);
        assertEquals(0.1, Game.speed(player), 1e-9);
    }

    @Test
    void clientStaminaDrainsCostsAndRecoversAfterTheDelay() {
        LocalPlayer player = Game.join();
        player.sprinting = true;
        Game.tick(player, 1, 0, false);
        // Ten sprinting ticks take 2.25, leaving the 177.75 checked below.
        assertEquals(180.0 - 0.225, stamina(), 1e-9);
        for (int i = 1; i < 10; i++) {
            Game.tick(player, 1, 0, false);
        }
        player.sprinting = false;
        // These 17 ticks without sprinting add nothing; recovery only starts after them.
        for (int i = 0; i < 17; i++) {
            Game.tick(player, 1, 0, false);
        }
        assertEquals(177.75, stamina(), 1e-9);
        Game.tick(player, 1, 0, false);
        // Moving forward recovers 0.648 a tick; the crouching tick with no input recovers 1.125.
        assertEquals(177.75 + 0.648, stamina(), 1e-9);
        player.crouching = true;
        Game.tick(player, 0, 0, false);
        assertEquals(177.75 + 0.648 + 1.125, stamina(), 1e-9);
        player.crouching = false;
        double before = stamina();
        // A ground jump is passed through, and the tick ends exactly 2.0 lower.
        assertTrue(Game.tick(player, 0, 0, true).jumping);
        assertEquals(before - 2.0, stamina(), 1e-9);
    }

    @Test
    void sprintLockReleasesTheHeldKeyAroundTheTickUntilTheUnlockFraction() {
        LocalPlayer player = Game.join();
        SPRINT_KEY.setDown(true);
        // Exhaustion also turns sprinting off.
        assertEquals(800, exhaust(player));
        assertFalse(player.isSprinting());
        boolean[] keyDuringTick = {true};
        player.sprinting = true;
        // Read during the player's tick: the mod releases the held key there, the key is down
        // again after the tick, and sprinting set by hand is cleared.
        Game.tick(player, 0, 0, false, () -> keyDuringTick[0] = SPRINT_KEY.isDown());
        assertFalse(keyDuringTick[0]);
        assertTrue(SPRINT_KEY.isDown());
        assertFalse(player.isSprinting());
        // 17 ticks of delay, then 30 ticks of 0.9 up to 27.
        int ticks = 1;
        // Starting the count at 1 includes the tick above; idle recovery of 0.9 a tick takes 30
        // ticks to reach 27 points, 0.15 of 180.
        while (STATE.sprintLocked() && ticks < 5000) {
            Game.tick(player, 0, 0, false);
            ticks++;
        }
        assertEquals(17 + 30, ticks);
        // Released so later tests do not start with the key held.
        SPRINT_KEY.setDown(false);
    }

    @Test
    void reversalPlantsThenEasesTowardTheNewDirection() {
        LocalPlayer player = Game.join();
        Game.tick(player, 1, 0, false);
        // Back right after forward plants: two ticks of zero forward input.
        assertEquals(0.0, Game.tick(player, -1, 0, false).forwardImpulse);
        assertEquals(0.0, Game.tick(player, -1, 0, false).forwardImpulse);
        // Share of the gap kept each tick, exp(-0.05 / 0.145) ≈ 0.708, so the first eased tick
        // gives about -0.292.
        double keep = Math.exp(-0.05 / 0.145);
        for (int k = 1; k <= 4; k++) {
            assertEquals(-(1.0 - Math.pow(keep, k)), Game.tick(player, -1, 0, false).forwardImpulse, 1e-6);
        }
        // The fifth eased tick is expected at -1, although the curve alone would give about
        // -0.822.
        assertEquals(-1.0, Game.tick(player, -1, 0, false).forwardImpulse, 1e-6);
        // After easing, a diagonal is normalised to length 1, both impulses sqrt(0.5).
        Input diagonal = Game.tick(player, -1, 1, false);
        assertEquals(-Math.sqrt(0.5), diagonal.forwardImpulse, 1e-6);
        assertEquals(Math.sqrt(0.5), diagonal.leftImpulse, 1e-6);
    }

    @Test
    void reversalDetectionKeepsToItsAngleAndNeutralGrace() {
        // After three neutral ticks back still counts as a reversal and plants; after four it
        // passes at once.
        for (int neutral = 3; neutral <= 4; neutral++) {
            LocalPlayer player = Game.join();
            Game.tick(player, 1, 0, false);
            for (int i = 0; i < neutral; i++) {
                Game.tick(player, 0, 0, false);
            }
            assertEquals(neutral == 3 ? 0.0 : -1.0, Game.tick(player, -1, 0, false).forwardImpulse, 1e-6);
        }
        LocalPlayer turning = Game.join();
        Game.tick(turning, 1, 0, false);
        // Forward to left is not treated as a reversal, so left passes at full 1.0.
        assertEquals(1.0, Game.tick(turning, 0, 1, false).leftImpulse, 1e-6);

        LocalPlayer airborne = Game.join();
        Game.tick(airborne, 1, 0, false);
        Game.tick(airborne, -1, 0, false);
        Game.tick(airborne, -1, 0, false);
        // In the air the time constant is stretched by 1 + (1 - 0.18) * 0.5 = 1.41, from 0.145 to
        // about 0.204 s, so the step is smaller.
        airborne.onGround = false;
        double slower = Math.exp(-0.05 / (0.145 * (1.0 + (1.0 - 0.18) * 0.5)));
        assertEquals(-(1.0 - slower), Game.tick(airborne, -1, 0, false).forwardImpulse, 1e-6);
    }

    @Test
    void lowStaminaShrinksMovementInput() {
        LocalPlayer player = Game.join();
        assertEquals(1.0, Game.tick(player, 1, 0, false).forwardImpulse, 1e-6);
        exhaust(player);
        // At zero stamina forward input is scaled to 0.92.
        assertEquals(0.92, Game.tick(player, 1, 0, false).forwardImpulse, 1e-6);
        // Idle recovery, waiting until stamina is at least 0.05 of full.
        while (STATE.staminaFraction() < 0.05) {
            Game.tick(player, 0, 0, false);
        }
        double fraction = STATE.staminaFraction();
        // The formula gives 0.92 at 0 and 1 at 0.15; at a fraction of 0.06 it is 1 - 0.09 / 0.15 *
        // 0.08 = 0.952.
        assertEquals(1.0 - (0.15 - fraction) / 0.15 * 0.08, Game.tick(player, 1, 0, false).forwardImpulse, 1e-6);
    }

    @Test
    void jumpNeedsStaminaAndABufferedPressFiresOnLanding() {
        LocalPlayer player = Game.join();
        player.onGround = false;
        // A press in the air is not passed on; the next tick, landed with no key down, fires it
        // and costs 2.0.
        assertFalse(Game.tick(player, 0, 0, true).jumping);
        player.onGround = true;
        assertTrue(Game.tick(player, 0, 0, false).jumping);
        assertEquals(178.0, stamina(), 1e-9);

        // A press, then an airborne tick without it, is not remembered, so the landing fires
        // nothing.
        player.onGround = false;
        Game.tick(player, 0, 0, true);
        Game.tick(player, 0, 0, false);
        player.onGround = true;
        assertFalse(Game.tick(player, 0, 0, false).jumping);

        // With stamina exhausted the jump press is refused.
        exhaust(player);
        assertFalse(Game.tick(player, 0, 0, true).jumping);
    }

    @Test
    void precisionLandingGrantsLockedHopsThenPenalisedHops() {
        LocalPlayer player = Game.join();
        player.sprinting = true;
        player.onGround = false;
        // Landing from this fall while sprinting stores the horizontal 0.3.
        player.setDeltaMovement(0.0, -0.3, 0.3);
        Game.tick(player, 1, 0, true);
        player.onGround = true;
        // Ground speed at takeoff is 0.2, but the stored speed overrides it.
        player.setDeltaMovement(0.0, 0.0, 0.2);
        // Two hops locked at the stored 0.3, the second x0.85; then the penalty hops carry 0.48 and
        // 0.56 of a 0.5 takeoff, and the chain goes on at 0.68 - 2 x 0.07.
        double[] expected = {0.3, 0.3 * 0.85, 0.5 * 0.48 / 0.91, 0.5 * 0.56 / 0.91, 0.5 * 0.54 / 0.91};
        for (double hop : expected) {
            // Each hop is a takeoff at z 0.5, then an airborne tick trying x 0.1 and z 0.1; both
            // must show the hop's speed with x zeroed.
            player.onGround = true;
            Game.tick(player, 1, 0, true, takeoff(player, 0.0, 0.4, 0.5));
            assertEquals(hop, player.getDeltaMovement().z, 1e-9);
            Game.tick(player, 1, 0, true, takeoff(player, 0.1, 0.2, 0.1));
            assertEquals(hop, player.getDeltaMovement().z, 1e-9);
            assertEquals(0.0, player.getDeltaMovement().x, 1e-9);
        }
    }

    @Test
    void precisionRearmsOnlyAfterTheGroundedTicks() {
        LocalPlayer player = Game.join();
        player.sprinting = true;
        // One grounded tick after a hop does not re-arm the landing, so the second takeoff is full
        // speed, 0.5 / 0.91; two grounded ticks do, and the final hop is held at 0.3 again.
        for (int grounded = 1; grounded <= 2; grounded++) {
            player.onGround = false;
            player.setDeltaMovement(0.0, -0.3, 0.3);
            Game.tick(player, 1, 0, true);
            player.onGround = true;
            Game.tick(player, 1, 0, true, takeoff(player, 0.0, 0.4, 0.5));
            assertEquals(grounded == 1 ? 0.3 : 0.5 / 0.91, player.getDeltaMovement().z, 1e-9);
            player.onGround = true;
            for (int i = 0; i < grounded; i++) {
                Game.tick(player, 1, 0, false);
            }
        }
        player.onGround = false;
        player.setDeltaMovement(0.0, -0.3, 0.3);
        Game.tick(player, 1, 0, true);
        player.onGround = true;
        Game.tick(player, 1, 0, true, takeoff(player, 0.0, 0.4, 0.5));
        assertEquals(0.3, player.getDeltaMovement().z, 1e-9);
    }

    @Test
    void repeatedSprintJumpsKeepLessMomentumDownToTheMinimum() {
        LocalPlayer player = Game.join();
        player.sprinting = true;
        // The first chained jump keeps 0.68, then 0.07 less per jump down to a floor of 0.42,
        // since 0.47 - 0.07 would be 0.40.
        double[] expected = {1.0, 0.68, 0.61, 0.54, 0.47, 0.42};
        for (double carry : expected) {
            assertEquals(carry, sprintJumpCarry(player, 11), 1e-9);
        }
    }

    @Test
    void aClimbAPauseOrAWallClearsTheJumpChain() {
        LocalPlayer player = Game.join();
        player.sprinting = true;
        sprintJumpCarry(player, 11);
        assertEquals(0.68, sprintJumpCarry(player, 11), 1e-9);
        // Jumping from a raised y counts as a climb, and the next jump carries fully again.
        player.y = 0.35;
        assertEquals(1.0, sprintJumpCarry(player, 13), 1e-9);
        // 14 ticks between takeoffs still chain; 15 do not.
        assertEquals(0.68, sprintJumpCarry(player, 14), 1e-9);
        assertEquals(1.0, sprintJumpCarry(player, 11), 1e-9);
        // Rising against the wall is left alone, so the takeoff speed shows unlocked.
        player.onGround = true;
        // Rising with horizontalCollision set, the takeoff z stays at 0.5, neither rescaled nor
        // cut by the chain.
        player.horizontalCollision = true;
        Game.tick(player, 1, 0, true, takeoff(player, 0.0, 0.4, 0.5));
        assertEquals(0.5, player.getDeltaMovement().z, 1e-9);
    }

    @Test
    void airborneMomentumStaysAtTakeoffUntilAWallWhileFalling() {
        LocalPlayer player = Game.join();
        Game.tick(player, 1, 0, false, takeoff(player, 0.3, 0.4, 0.4));
        // The takeoff's horizontal speed is rescaled by 1 / 0.91; the vertical 0.4 is unchanged.
        assertEquals(0.3 / 0.91, player.getDeltaMovement().x, 1e-9);
        assertEquals(0.4, player.getDeltaMovement().y, 1e-9);
        Input steering = Game.tick(player, 0, 1, false, takeoff(player, 0.1, 0.3, 0.1));
        // Air steering is zeroed, and the takeoff's 0.4 / 0.91 replaces the 0.1 this tick tried.
        assertEquals(0.0, steering.leftImpulse);
        assertEquals(0.4 / 0.91, player.getDeltaMovement().z, 1e-9);
        // Falling into a wall drops the held speed to the 0.05 it allowed, and the next falling
        // tick keeps that with x zeroed.
        player.horizontalCollision = true;
        Game.tick(player, 1, 0, false, takeoff(player, 0.0, -0.1, 0.05));
        player.horizontalCollision = false;
        Game.tick(player, 1, 0, false, takeoff(player, 0.2, -0.2, 0.2));
        assertEquals(0.0, player.getDeltaMovement().x, 1e-9);
        assertEquals(0.05, player.getDeltaMovement().z, 1e-9);

        // Rising against a wall without a lock is left to vanilla.
        LocalPlayer climber = Game.join();
        climber.horizontalCollision = true;
        Game.tick(climber, 1, 0, false, takeoff(climber, 0.1, 0.3, 0.1));
        assertEquals(0.1, climber.getDeltaMovement().z, 1e-9);
    }

    @Test
    void landingMomentumArmsAPrecisionHopJustAfterLanding() {
        LocalPlayer player = Game.join();
        // Taking off at 0.3 and landing next tick stores 0.3, so the jump right after is held at
        // 0.3 / 0.91 instead of its 0.6.
        Game.tick(player, 1, 0, false, takeoff(player, 0.0, 0.4, 0.3));
        Game.tick(player, 1, 0, false, () -> player.onGround = true);
        Game.tick(player, 1, 0, true, takeoff(player, 0.0, 0.4, 0.6));
        assertEquals(0.3 / 0.91, player.getDeltaMovement().z, 1e-9);
    }

    @Test
    void movementSystemStandsDownAndRemovesTheBoost() {
        // In each case the mod stands down: the boost is removed and forward 1 with left 1 passes
        // unnormalised. After 17 more ticks stamina is back at 180, except in creative, where it
        // stays where it was.
        List<Consumer<Player>> situations = List.of(
            player -> player.creative = true, player -> player.inWater = true,
            player -> player.passenger = true, player -> player.swimming = true,
            player -> player.fallFlying = true, player -> player.getAbilities().flying = true);
        for (Consumer<Player> situation : situations) {
            LocalPlayer player = Game.join();
            player.sprinting = true;
            Game.tick(player, 1, 0, false);
            assertEquals(0.1 * 1.212, Game.speed(player), 1e-9);
            situation.accept(player);
            Game.tick(player, 1, 0, false);
            double stamina = stamina();
            Input input = Game.tick(player, 1, 1, false);
            assertEquals(1.0, input.forwardImpulse);
            assertEquals(0.1, Game.speed(player), 1e-9);
            for (int i = 0; i < 17; i++) {
                Game.tick(player, 1, 0, false);
            }
            assertEquals(player.isCreative() ? stamina : 180.0, stamina(), 1e-9);
        }
    }
}
