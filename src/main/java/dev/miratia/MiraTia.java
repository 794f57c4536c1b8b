/*
 * Entry point of the mod: the constructor registers the movement settings as a common config and
 * subscribes the server guard's static tick handler to the game event bus.
 */
package dev.miratia;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(MiraTia.MOD_ID)
public final class MiraTia {
    public static final String MOD_ID = "miratia";

    public MiraTia(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, MovementConfig.SPEC);
        NeoForge.EVENT_BUS.register(ServerMovementGuard.class);
    }
}
