/*
 * Checks a movement script, starts the mod's common and client entry points on a private mod bus,
 * then drives one LocalPlayer and one ServerPlayer through a fixed event order and prints a table
 * row each tick. Each tick sets the sprint key and posts ClientTickEvent.Pre. It then builds an
 * Input from the script words and posts MovementInputUpdateEvent so the mod can rewrite it. Next,
 * move runs simple flat-ground physics and ClientTickEvent.Post is posted. Finally the client
 * player's state is copied onto the server player for PlayerTickEvent.Post, and the stamina HUD
 * layer is rendered; the last rendered frame can be saved as a PNG.
 */
package dev.miratia.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import dev.miratia.MiraTia;
import dev.miratia.client.ClientMovementState;
import dev.miratia.client.MiraTiaClient;
import dev.miratia.client.MovementController;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Does the loader's and the game's part with the stand-ins in stubs/: starts both @Mod classes,
 * then plays a scripted player on flat ground through the game's tick order, printing a line a
 * tick. Script lines read "<ticks> [forward] [back] [left] [right] [sprint] [jump] [sneak]".
 */
public final class ExampleGame {
    /**
     * Words allowed after the tick count; readable rejects a line with any other word.
     */
    private static final Set<String> KEYS = Set.of("forward", "back", "left", "right", "sprint", "jump", "sneak");

    private ExampleGame() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ExampleGame <script> [hud.png]");
            System.exit(2);
        }
        // The whole script is checked before the mod starts, so a bad line exits with status 1 and
        // its 1-based line number instead of failing partway through the output.
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        for (int number = 1; number <= lines.size(); number++) {
            if (!skipped(lines.get(number - 1)) && !readable(lines.get(number - 1).trim())) {
                System.err.println(args[0] + ":" + number + ": cannot read '" + lines.get(number - 1) + "'");
                System.exit(1);
            }
        }

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(MiraTia.MOD_ID, Path.of("run", "config"));
        new MiraTia(modBus, container);
        new MiraTiaClient(modBus, container);
        // Registration is posted once by hand on the private bus, and the layer is then looked up
        // under the mod's "stamina_hud" id.
        RegisterGuiLayersEvent layers = modBus.post(new RegisterGuiLayersEvent());
        LayeredDraw.Layer hud = layers.layers.get(ResourceLocation.fromNamespaceAndPath(MiraTia.MOD_ID, "stamina_hud"));

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = new LocalPlayer();
        // Starting on the ground lets the first script line jump or sprint at once.
        player.onGround = true;
        minecraft.player = player;
        ServerPlayer serverPlayer = new ServerPlayer();
        // The mod's client state, read here only for the stamina, lock and HUD columns.
        ClientMovementState state = MovementController.state();
        // Kept outside the loop so the last tick's frame is the one written to the PNG.
        GuiGraphics frame = null;
        DeltaTracker deltaTracker = new DeltaTracker() { };

        System.out.println("tick y ground speed forward left sprint serverSprint stamina locked hud");
        for (String line : lines) {
            if (skipped(line)) {
                continue;
            }
            // Lines reaching here passed readable, so words[0] is one to six digits and parseInt
            // succeeds; a count of 0 runs no ticks.
            String[] words = line.trim().split("\\s+");
            List<String> keys = List.of(words).subList(1, words.length);
            for (int i = Integer.parseInt(words[0]); i > 0; i--) {
                // Set before the Pre event each tick, so the mod sees the scripted key state and
                // may change it for the tick; move reads isDown after the input event, inside that
                // tick.
                minecraft.options.keySprint.setDown(keys.contains("sprint"));
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
                player.tickCount++;
                // A fresh Input each tick, since the handlers may change the impulses and jump
                // flag that move and the printout then use.
                Input input = new Input();
                input.forwardImpulse = impulse(keys, "forward", "back");
                input.leftImpulse = impulse(keys, "left", "right");
                input.jumping = keys.contains("jump");
                NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
                // Sneak is set after the input event, so the handlers see last tick's crouch state
                // and move sees this tick's.
                player.crouching = keys.contains("sneak");
                move(player, input, minecraft.options.keySprint.isDown());
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());

                // The server player mirrors the client's result so the guard judges the movement
                // just made; the guard's sprint decision shows in the serverSprint column and is
                // not copied back here.
                serverPlayer.y = player.y;
                serverPlayer.deltaMovement = player.deltaMovement;
                serverPlayer.onGround = player.onGround;
                serverPlayer.sprinting = player.sprinting;
                serverPlayer.crouching = player.crouching;
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(serverPlayer));

                frame = new GuiGraphics(427, 240);
                hud.render(frame, deltaTracker);
                // horizontalDistance is the speed left after drag, which the next tick starts
                // from.
                System.out.printf(Locale.ROOT, "%d %.3f %b %.3f %.2f %.2f %b %b %.3f %b %.2f%n",
                    player.tickCount, player.y, player.onGround, player.deltaMovement.horizontalDistance(),
                    input.forwardImpulse, input.leftImpulse, player.sprinting, serverPlayer.sprinting,
                    state.staminaFraction(), state.sprintLocked(), state.hudVisibility());
            }
        }
        // Only the final frame is saved, and nothing is written when the script ran no ticks.
        if (args.length > 1 && frame != null) {
            File png = new File(args[1]);
            // Parents come from the absolute path, so a bare file name still has a parent
            // directory to create.
            png.getAbsoluteFile().getParentFile().mkdirs();
            ImageIO.write(frame.image, "png", png);
        }
    }

    /**
     * Blank lines, and lines whose first non-space character is #, are skipped in both passes.
     */
    private static boolean skipped(String line) {
        return line.isBlank() || line.trim().startsWith("#");
    }

    /**
     * Receives a trimmed line: "12 forward sprint" passes, "x forward" and "1234567" fail, and a
     * repeated key is accepted.
     */
    private static boolean readable(String line) {
        String[] words = line.split("\\s+");
        if (!words[0].matches("\\d{1,6}")) {
            return false;
        }
        for (int i = 1; i < words.length; i++) {
            if (!KEYS.contains(words[i])) {
                return false;
            }
        }
        return true;
    }

    private static float impulse(List<String> keys, String positive, String negative) {
        // Gives 1, -1 or 0; forward and back together cancel.
        return (keys.contains(positive) ? 1.0F : 0.0F) - (keys.contains(negative) ? 1.0F : 0.0F);
    }

    /**
     * The player's own tick, vanilla-like: sprint follows the key and forward input, a jump from
     * the ground, acceleration from the input rotated by the facing, then the move on flat ground
     * at y = 0 with drag and gravity.
     */
    private static void move(LocalPlayer player, Input input, boolean sprintKey) {
        // Sprint needs the key and positive forward input, so backing up with the key held does
        // not sprint.
        player.setSprinting(sprintKey && input.forwardImpulse > 0.0F);
        double yaw = Math.toRadians(player.getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        Vec3 velocity = player.getDeltaMovement();
        double vx = velocity.x;
        double vy = velocity.y;
        double vz = velocity.z;
        // A ground jump sets vy to 0.42 and, when sprinting, pushes 0.2 along the facing: at yaw
        // 0, sin is 0 and cos is 1, so only vz grows by 0.2.
        if (player.onGround() && input.jumping) {
            vy = 0.42;
            if (player.isSprinting()) {
                vx -= sin * 0.2;
                vz += cos * 0.2;
            }
        }
        // On the ground the attribute is scaled, e.g. 0.1 becomes 0.13 sprinting or 0.03 sneaking;
        // in the air a flat 0.026 sprinting or 0.02 otherwise.
        double speed = player.onGround()
            ? player.getAttribute(Attributes.MOVEMENT_SPEED).getValue()
                * (player.isSprinting() ? 1.3 : 1.0) * (player.isCrouching() ? 0.3 : 1.0)
            : player.isSprinting() ? 0.026 : 0.02;
        double left = input.leftImpulse;
        double forward = input.forwardImpulse;
        // Forward and left both 1 have length about 1.414 and are scaled to about 0.707 each, so
        // diagonals are no faster; shorter vectors pass unchanged.
        double length = Math.sqrt(left * left + forward * forward);
        if (length > 1.0) {
            left /= length;
            forward /= length;
        }
        vx += (left * cos - forward * sin) * speed;
        vz += (forward * cos + left * sin) * speed;

        // The only ground is y = 0. After a landing vy is zeroed and stored as (0 - 0.08) * 0.98 =
        // -0.0784, so the next tick dips below 0 and snaps back, keeping onGround true.
        player.y += vy;
        player.onGround = player.y <= 0.0;
        if (player.onGround) {
            player.y = 0.0;
            vy = 0.0;
        }
        // The jump's 0.42 is stored as (0.42 - 0.08) * 0.98 = 0.3332 for the next tick; horizontal
        // speed keeps 0.546 of itself on the ground, 0.91 in the air.
        double drag = player.onGround ? 0.546 : 0.91;
        player.setDeltaMovement(vx * drag, (vy - 0.08) * 0.98, vz * drag);
    }
}
