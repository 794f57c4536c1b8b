package dev.miratia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Starts the mod once for the whole run, as the loader does on the client, and posts the game's
 * events in its tick order. Players are plain state that the tests set.
 */
final class Game {
    /**
     * The file lives under target and is deleted first, so the first load writes the defaults.
     */
    static final Path CONFIG_FILE = Path.of("target", "test-config", "miratia-common.toml");
    static final ModContainer CONTAINER = new ModContainer(MiraTia.MOD_ID, CONFIG_FILE.getParent());
    static final LayeredDraw.Layer HUD;

    static {
        try {
            Files.deleteIfExists(CONFIG_FILE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This bus carries only registration events. Tick events go to NeoForge.EVENT_BUS.
        IEventBus modBus = BusBuilder.builder().build();
        new MiraTia(modBus, CONTAINER);
        new dev.miratia.client.MiraTiaClient(modBus, CONTAINER);
        // The HUD layer is looked up once and shared by every test.
        HUD = modBus.post(new RegisterGuiLayersEvent()).layers
            .get(ResourceLocation.fromNamespaceAndPath(MiraTia.MOD_ID, "stamina_hud"));
    }

    private Game() {
    }

    static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    /** A newly joined player on the ground, past the first ticks in which the mod resets it. */
    static LocalPlayer join() {
        LocalPlayer player = new LocalPlayer();
        player.onGround = true;
        minecraft().player = player;
        // The key and hideGui are reset because earlier tests may leave them changed.
        minecraft().options.keySprint.setDown(false);
        minecraft().options.hideGui = false;
        // The first four ticks belong to the mod's reset of a new player. Tests start after them.
        while (player.tickCount < 4) {
            tick(player, 0, 0, false);
        }
        return player;
    }

    static Input tick(LocalPlayer player, float forward, float left, boolean jump) {
        return tick(player, forward, left, jump, () -> { });
    }

    /** One client tick; playerTick stands for the player's own movement after its input. */
    static Input tick(LocalPlayer player, float forward, float left, boolean jump, Runnable playerTick) {
        // The order follows the game: Pre, then the input event, then the player's own tick, then
        // Post. playerTick must run after the input event.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        player.tickCount++;
        Input input = new Input();
        input.forwardImpulse = forward;
        input.leftImpulse = left;
        input.jumping = jump;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        playerTick.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        return input;
    }

    static void serverTick(Player player) {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }

    static double speed(Player player) {
        return player.getAttribute(Attributes.MOVEMENT_SPEED).getValue();
    }

    static GuiGraphics drawHud() {
        GuiGraphics graphics = new GuiGraphics(427, 240);
        HUD.render(graphics, null);
        return graphics;
    }

    /** Loads a config file with these lines; null writes the defaults again. */
    static void config(String toml) {
        try {
            // Deleting first means a null argument leaves no file, so registering writes the
            // defaults again.
            Files.deleteIfExists(CONFIG_FILE);
            if (toml != null) {
                Files.writeString(CONFIG_FILE, toml);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Registering again loads whatever the file now holds.
        CONTAINER.registerConfig(ModConfig.Type.COMMON, MovementConfig.SPEC);
    }
}
