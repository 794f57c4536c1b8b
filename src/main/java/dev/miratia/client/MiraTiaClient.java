/*
 * Connects client input and tick events to MovementController and draws a stamina bar HUD layer.
 * Movement input for the local player goes to MovementController.apply. On every client tick with
 * a loaded player, beforeClientTick runs at the start and afterClientTick at the end. The HUD
 * layer reads MovementController.state() and config values each frame to size, color and fade the
 * bar.
 */
package dev.miratia.client;

import dev.miratia.MiraTia;
import dev.miratia.MovementConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = MiraTia.MOD_ID, dist = Dist.CLIENT)
public final class MiraTiaClient {
    private static final ResourceLocation HUD_LAYER = ResourceLocation.fromNamespaceAndPath(MiraTia.MOD_ID, "stamina_hud");

    /**
     * Game events are registered on the global NeoForge bus, while GUI layer registration is a
     * mod-bus event.
     */
    public MiraTiaClient(IEventBus modBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(MiraTiaClient::onMovementInput);
        NeoForge.EVENT_BUS.addListener(MiraTiaClient::onClientTickPre);
        NeoForge.EVENT_BUS.addListener(MiraTiaClient::onClientTickPost);
        modBus.addListener(MiraTiaClient::registerGuiLayers);
    }

    private static void onMovementInput(MovementInputUpdateEvent event) {
        // Only the client's own player is steered, and input events for other entities are
        // ignored.
        if (event.getEntity() instanceof LocalPlayer player) {
            MovementController.apply(player, event.getInput());
        }
    }

    private static void onClientTickPre(ClientTickEvent.Pre event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            MovementController.beforeClientTick(player);
        }
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            MovementController.afterClientTick(player);
        }
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(HUD_LAYER, (graphics, deltaTracker) -> renderHud(graphics));
    }

    private static void renderHud(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn when the HUD is off in config, the GUI is hidden, or no player is
        // loaded.
        if (!MovementConfig.SHOW_HUD.getAsBoolean() || minecraft.options.hideGui || minecraft.player == null) {
            return;
        }
        if (minecraft.player.isCreative() || minecraft.player.isSpectator()) {
            return;
        }

        ClientMovementState state = MovementController.state();
        int width = MovementConfig.HUD_WIDTH.getAsInt();
        int height = MovementConfig.HUD_HEIGHT.getAsInt();
        // The border is clamped to half the smaller side so the inner area stays non-negative,
        // e.g. width 80, height 6 and border 5 give border 3.
        int border = Math.min(MovementConfig.HUD_BORDER.getAsInt(), Math.min(width / 2, height / 2));
        int x = graphics.guiWidth() / 2 - width / 2 + MovementConfig.HUD_X_OFFSET.getAsInt();
        int y = graphics.guiHeight() - MovementConfig.HUD_BOTTOM_DISTANCE.getAsInt();
        int innerWidth = Math.max(0, width - border * 2);
        // With an inner width of 74 and a stamina fraction of 0.5, the fill is 37 pixels.
        int fill = (int) Math.round(innerWidth * state.staminaFraction());

        int rgb;
        // The exhausted color takes priority over the low-stamina color while sprinting is locked.
        if (state.sprintLocked()) {
            rgb = MovementConfig.HUD_EXHAUSTED_RGB.getAsInt();
        } else if (state.staminaFraction() < MovementConfig.HUD_LOW_THRESHOLD.getAsDouble()) {
            rgb = MovementConfig.HUD_LOW_RGB.getAsInt();
        } else {
            rgb = MovementConfig.HUD_NORMAL_RGB.getAsInt();
        }

        double visibility = state.hudVisibility();
        // Both alphas scale with hudVisibility so the whole bar fades together, e.g. alpha 200 at
        // visibility 0.5 becomes 100.
        int backgroundAlpha = (int) Math.round(MovementConfig.HUD_BACKGROUND_ALPHA.getAsInt() * visibility);
        int barAlpha = (int) Math.round(MovementConfig.HUD_BAR_ALPHA.getAsInt() * visibility);

        int background = argb(backgroundAlpha, MovementConfig.HUD_BACKGROUND_RGB.getAsInt());
        int bar = argb(barAlpha, rgb);

        graphics.fill(x, y, x + width, y + height, background);
        // The bar is skipped when it is empty or when the borders use the full height.
        if (fill > 0 && height > border * 2) {
            graphics.fill(x + border, y + border, x + border + fill, y + height - border, bar);
        }
    }

    private static int argb(int alpha, int rgb) {
        // The RGB value is masked to 24 bits so high bits in the config value cannot overwrite the
        // alpha byte.
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }
}
