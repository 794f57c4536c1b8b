// Stand-in for NeoForge's config registration types, which cannot be had here.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
