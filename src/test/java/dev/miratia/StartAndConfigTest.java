/*
 * Checks the mod's start-up and its config. The config file exists with every default key in
 * order, a server tick and a client tick of a sprinter both set the speed to 0.1 x 1.212, and
 * edited values change how many sprint ticks it takes to lock. Every edit is followed by
 * Game.config(null) in finally, so the next test reads the defaults.
 */
package dev.miratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class StartAndConfigTest {
    @Test
    void commonStartRegistersTheConfigAndTheServerGuard() {
        assertTrue(Files.exists(Game.CONFIG_FILE));
        ServerPlayer player = ServerMovementGuardTest.sprinter();
        Game.serverTick(player);
        // 0.1 is the Player stub's base speed, and the stub multiplies it by 1 + amount, so the
        // sprint modifier adds 0.212.
        assertEquals(0.1 * 1.212, Game.speed(player), 1e-9);
    }

    @Test
    void clientStartAddsInputAndTickListenersAndTheHudLayer() {
        assertNotNull(Game.HUD);
        LocalPlayer player = Game.join();
        player.sprinting = true;
        Input input = Game.tick(player, 1, 1, false);
        // A diagonal input of 1 and 1 yields a forward impulse of √0.5 ≈ 0.707, which is 1/√2, the
        // size of each of two equal parts of a length-1 vector.
        assertEquals(Math.sqrt(0.5), input.forwardImpulse, 1e-6);
        assertEquals(0.1 * 1.212, Game.speed(player), 1e-9);
    }

    @Test
    void configFileHoldsEveryDefaultAndEditedValuesTakeEffect() throws IOException {
        Game.config(null);
        String file = Files.readString(Game.CONFIG_FILE);
        assertTrue(file.startsWith("# Maximum leg stamina."));
        assertEquals(52, file.lines().filter(line -> line.contains(" = ")).count());
        assertTrue(file.indexOf("maxStamina = 180.0") < file.indexOf("sprintDrainPerSecond = 4.5"));
        assertTrue(file.indexOf("hudWidth = 92") < file.indexOf("serverGuard = true"));
        try {
            Game.config("sprintDrainPerSecond = 9.0\n");
            // Doubling the drain from 4.5 to 9.0 halves the ticks to lock, from 800 to 400.
            assertEquals(400, ServerMovementGuardTest.sprintToLock(ServerMovementGuardTest.sprinter()));
        } finally {
            Game.config(null);
        }
        assertEquals(800, ServerMovementGuardTest.sprintToLock(ServerMovementGuardTest.sprinter()));
    }

    @Test
    void aValueOutOfRangeOrOfTheWrongTypeGivesTheDefault() {
        try {
            for (String drain : new String[] {"900.0", "\"fast\""}) {
                // 900.0 is out of range and "fast" has the wrong type, so the drain falls back to
                // 4.5. The valid maxStamina of 90 halves the capacity, and that alone gives 400
                // instead of 800 ticks.
                Game.config("sprintDrainPerSecond = " + drain + "\nmaxStamina = 90.0\n");
                assertEquals(400, ServerMovementGuardTest.sprintToLock(ServerMovementGuardTest.sprinter()), drain);
            }
        } finally {
            Game.config(null);
        }
    }
}
