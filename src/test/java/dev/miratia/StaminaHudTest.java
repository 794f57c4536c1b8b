/*
 * Draws the stamina bar with Game.drawHud into the GuiGraphics stub's in-memory image, then checks
 * the border's extent and alpha and counts the pixels of a given colour along the inner bar's top
 * row. sprint drains stamina one Game.tick at a time with the sprinting flag on, and idle ticks
 * let it refill and fade, so each assertion depends on the tick count before it.
 */
package dev.miratia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;

class StaminaHudTest {
    // 92 x 5 bar on a 427 x 240 GUI: x from 213 - 46 = 167, y from 240 - 47 = 193, border 1, so
    // the inner bar runs from x 168 over 90 pixels at y 194 to 196.
    private static final int BORDER_X = 167;
    private static final int INNER_X = 168;
    private static final int INNER_Y = 194;
    /**
     * Alpha 0xB0 is 176, the full-visibility value that the fade steps below scale down.
     */
    private static final int BACKGROUND = 0xB0000000;

    /**
     * Scans only row INNER_Y and needs an exact ARGB match, so a pixel blended with anything else
     * does not count.
     */
    private static int filledPixels(GuiGraphics graphics, int colour) {
        int count = 0;
        for (int x = INNER_X; x < INNER_X + 90; x++) {
            if (graphics.image.getRGB(x, INNER_Y) == colour) {
                count++;
            }
        }
        return count;
    }

    private static void sprint(LocalPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The flag is set again before every tick, so the player counts as sprinting on each
            // tick whatever the last tick left in it.
            player.sprinting = true;
            Game.tick(player, 1, 0, false);
        }
    }

    @Test
    void barShowsTheFractionInItsColourAndFadesWhileFull() {
        LocalPlayer player = Game.join();
        GuiGraphics full = Game.drawHud();
        assertEquals(BACKGROUND, full.image.getRGB(BORDER_X, 193));
        // The opposite corner of the border: 167 + 91 = 258 and 193 + 4 = 197 are the last pixels
        // of the 92 x 5 box.
        assertEquals(BACKGROUND, full.image.getRGB(BORDER_X + 91, 197));
        assertEquals(0, full.image.getRGB(BORDER_X + 92, 193));
        assertEquals(90, filledPixels(full, 0xFF82C96B));
        assertEquals(0, full.image.getRGB(INNER_X, 198));

        sprint(player, 400);
        // 400 ticks is half of the 800 that StartAndConfigTest needs to lock at the default drain,
        // so 45 of 90 pixels stay filled.
        assertEquals(45, filledPixels(Game.drawHud(), 0xFF82C96B));
        sprint(player, 220);
        // After 620 ticks the fill is down to 20 pixels and is drawn in a different colour.
        assertEquals(20, filledPixels(Game.drawHud(), 0xFFE8B04D));

        // The border shows the background's alpha, 176 scaled by the visibility.
        LocalPlayer resting = Game.join();
        for (int i = 0; i < 38; i++) {
            Game.tick(resting, 0, 0, false);
        }
        // The border stays at full alpha through 38 idle ticks. The next tick scales it by 19/20,
        // 176 x 19/20 = 167.2, which gives 167, and 19 more ticks reach 0.
        assertEquals(176, Game.drawHud().image.getRGB(BORDER_X, 193) >>> 24);
        Game.tick(resting, 0, 0, false);
        assertEquals(167, Game.drawHud().image.getRGB(BORDER_X, 193) >>> 24);
        for (int i = 0; i < 19; i++) {
            Game.tick(resting, 0, 0, false);
        }
        assertEquals(0, Game.drawHud().image.getRGB(BORDER_X, 193));
        sprint(resting, 1);
        // One sprint tick brings the border back one step: 176 x 1/20 = 8.8 gives 9.
        assertEquals(9, Game.drawHud().image.getRGB(BORDER_X, 193) >>> 24);
    }

    @Test
    void exhaustedColourShowsWhileLocked() {
        LocalPlayer player = Game.join();
        sprint(player, 800);
        for (int i = 0; i < 17 + 20; i++) {
            Game.tick(player, 0, 0, false);
        }
        // 800 sprint ticks reach the lock. After 37 idle ticks the bar has refilled 9 pixels, and
        // they are still in the exhausted colour.
        assertEquals(9, filledPixels(Game.drawHud(), 0xFFE05A47));
    }

    @Test
    void nothingIsDrawnWhenHiddenOffOrInCreativeOrSpectator() {
        List<Consumer<LocalPlayer>> hidden = List.of(
            player -> Game.minecraft().options.hideGui = true,
            player -> player.creative = true,
            player -> player.spectator = true,
            player -> Game.config("showHud = false\n"));
        try {
            for (Consumer<LocalPlayer> hide : hidden) {
                LocalPlayer player = Game.join();
                hide.accept(player);
                GuiGraphics graphics = Game.drawHud();
                // Covers the whole 427 x 240 image, so a stray fill anywhere fails the case.
                for (int x = 0; x < 427; x++) {
                    for (int y = 0; y < 240; y++) {
                        assertEquals(0, graphics.image.getRGB(x, y));
                    }
                }
            }
        } finally {
            // Restores the config and hideGui even when an assertion fails, because both live on
            // shared objects that later tests use.
            Game.config(null);
            Game.minecraft().options.hideGui = false;
        }
    }
}
