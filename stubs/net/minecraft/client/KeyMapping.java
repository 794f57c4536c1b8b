// Stand-in for Minecraft's key binding, which cannot be had here: it keeps its down state.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
