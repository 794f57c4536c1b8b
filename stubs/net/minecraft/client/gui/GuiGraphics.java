// Stand-in for Minecraft's GUI renderer, which cannot be had here: each fill is painted,
// alpha-blended, onto an in-memory image that a host can read or save.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GuiGraphics {
    public final BufferedImage image;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Graphics2D graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setColor(new Color(color, true));
        // Reversed corners draw nothing, unlike Minecraft, which swaps them.
        graphics.fillRect(minX, minY, maxX - minX, maxY - minY);
        graphics.dispose();
    }
}
