/*
 * Runs the server guard through Game.serverTick on ServerPlayers whose ground, sprint, crouch and
 * velocity fields the tests set each tick. It checks drain and lock timing, which rises count as
 * jumps, recovery rates, stand-down cases, the config switch and the horizontal speed cap.
 */
package dev.miratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ServerMovementGuardTest {
    /**
     * A grounded sprinter at horizontal speed 0.3, the start of each drain test.
     */
    static ServerPlayer sprinter() {
        ServerPlayer player = new ServerPlayer();
        player.onGround = true;
        player.sprinting = true;
        player.setDeltaMovement(0.0, 0.0, 0.3);
        return player;
    }

    /** Sprints on the ground until the guard turns sprinting off, and counts the ticks. */
    static int sprintToLock(ServerPlayer player) {
        int ticks = 0;
        // Ends when the guard clears sprinting; 5000 means it never did.
        while (player.isSprinting() && ticks < 5000) {
            Game.serverTick(player);
            ticks++;
        }
        return ticks;
    }

    /**
     * After the lock, the client keeps asking to sprint off the ground (so nothing drains) at the
     * given horizontal speed; counts the ticks until the guard lets it.
     */
    static int ticksToUnlock(ServerPlayer player, boolean crouching, double speed) {
        int ticks = 0;
        // Sprint is asked for again each tick, so the first tick the guard leaves it on ends the
        // loop.
        do {
            player.onGround = false;
            player.crouching = crouching;
            player.sprinting = true;
            player.setDeltaMovement(0.0, 0.0, speed);
            Game.serverTick(player);
            ticks++;
        } while (!player.isSprinting() && ticks < 5000);
        return ticks;
    }

    @Test
    void sprintingDrainsAndAJumpCostsUntilTheGuardLocksSprinting() {
        assertEquals(800, sprintToLock(sprinter()));

        ServerPlayer jumper = sprinter();
        jumper.sprinting = false;
        // A grounded tick, then a rising tick off the ground, counts as a jump: the cost leaves
        // 800 - 794 = 6 fewer sprint ticks.
        Game.serverTick(jumper);
        jumper.onGround = false;
        jumper.setDeltaMovement(0.0, 0.33, 0.3);
        Game.serverTick(jumper);
        jumper.onGround = true;
        jumper.sprinting = true;
        jumper.setDeltaMovement(0.0, 0.0, 0.3);
        // The jump tick still recovers 0.648 before the cost: (180 + 0.648 - 2) / 0.225 -> 794.
        assertEquals(794, sprintToLock(jumper));

        // First seen already rising in the air: not a jump from the ground.
        ServerPlayer midAir = sprinter();
        midAir.onGround = false;
        midAir.setDeltaMovement(0.0, 0.33, 0.3);
        // With no grounded tick seen first, the rise costs nothing, and the lock still takes 800
        // ticks.
        Game.serverTick(midAir);
        midAir.onGround = true;
        midAir.setDeltaMovement(0.0, 0.0, 0.3);
        assertEquals(800, sprintToLock(midAir));
    }

    @Test
    void recoveryWaitsForTheDelayThenRefillsToTheUnlockFraction() {
        // 17 ticks of delay, then 27 stamina at 0.9 a tick (30 ticks), 1.125 crouching (24) or
        // 0.648 moving (42).
        ServerPlayer standing = sprinter();
        sprintToLock(standing);
        // Standing still off the ground, the idle rate applies.
        assertEquals(17 + 30, ticksToUnlock(standing, false, 0.0));
        ServerPlayer crouching = sprinter();
        sprintToLock(crouching);
        assertEquals(17 + 24, ticksToUnlock(crouching, true, 0.0));
        ServerPlayer moving = sprinter();
        sprintToLock(moving);
        // A horizontal speed of 0.1 counts as moving, so the slower 0.648 rate applies.
        assertEquals(17 + 42, ticksToUnlock(moving, false, 0.1));
    }

    @Test
    void creativeAndWaterAreLeftAloneWithTheBoostRemoved() {
        for (Consumer<Player> situation : List.<Consumer<Player>>of(
                player -> player.creative = true, player -> player.inWater = true)) {
            ServerPlayer player = sprinter();
            // One sprinting tick applies the boost, 0.1 * 1.212.
            Game.serverTick(player);
            assertEquals(0.1 * 1.212, Game.speed(player), 1e-9);
            situation.accept(player);
            // Never locked within the cap, and the boost is removed.
            assertEquals(5000, sprintToLock(player));
            assertEquals(0.1, Game.speed(player), 1e-9);
        }
    }

    @Test
    void guardOffLeavesSprintAndSpeedAlone() {
        try {
            Game.config("serverGuard = false\n");
            ServerPlayer player = sprinter();
            assertEquals(5000, sprintToLock(player));
            // With the guard off, 1.5 horizontal passes unscaled, above the cap seen in the last
            // test.
            player.setDeltaMovement(0.0, 0.0, 1.5);
            Game.serverTick(player);
            assertEquals(1.5, player.getDeltaMovement().z);
        } finally {
            Game.config(null);
        }
    }

    @Test
    void groundSpeedAboveTheCapIsScaledDownKeepingDirectionAndVerticalSpeed() {
        ServerPlayer player = sprinter();
        // Horizontal length sqrt(0.81 + 1.44) = 1.5 is scaled by 1.2 / 1.5 = 0.8 to 0.72 and 0.96;
        // y is kept and hurtMarked is set.
        player.setDeltaMovement(0.9, 0.1, 1.2);
        Game.serverTick(player);
        Vec3 capped = player.getDeltaMovement();
        assertEquals(0.72, capped.x, 1e-9);
        assertEquals(0.1, capped.y, 1e-9);
        assertEquals(0.96, capped.z, 1e-9);
        assertTrue(player.hurtMarked);

        // A length of exactly 1.0 is under the cap and kept, and the cap does not apply in the
        // air.
        player.setDeltaMovement(0.6, 0.0, 0.8);
        Game.serverTick(player);
        assertEquals(0.8, player.getDeltaMovement().z);
        player.onGround = false;
        player.setDeltaMovement(0.9, 0.1, 1.2);
        Game.serverTick(player);
        assertEquals(1.2, player.getDeltaMovement().z);
    }
}
