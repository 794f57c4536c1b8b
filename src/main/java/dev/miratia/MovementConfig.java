/*
 * Declares the mod's stamina, momentum, anti-jiggle, precision-jump, HUD and server-guard settings
 * as one NeoForge config spec. Each setting has a default, an allowed range and a description that
 * the builder writes into the config file. All fields are static and initialized in textual order
 * against one shared builder. SPEC is built only after every setting has been defined, and MiraTia
 * registers it as a common config. Rates are given per second; ServerMovementGuard divides the
 * ones it reads by 20 ticks, so one tick is 50 ms.
 */
package dev.miratia;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MovementConfig {
    /**
     * This must be declared above every setting: static initializers run top to bottom, so a
     * define placed earlier would see a null builder.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * With the default drain, 180 / 4.5 = 40 seconds of sprinting, which matches the description.
     * The server guard seeds each player's state with this value and rereads it every tick as the
     * clamp bound, so lowering it trims stored stamina on the next tick.
     */
    public static final ModConfigSpec.DoubleValue MAX_STAMINA = value("maxStamina", 180.0, 20.0, 500.0,
        "Maximum leg stamina. The default supports roughly forty seconds of unencumbered sprinting.");
    /**
     * The guard charges 4.5 / 20 = 0.225 per sprinting tick, so a full bar of 180 lasts 800 ticks.
     */
    public static final ModConfigSpec.DoubleValue SPRINT_DRAIN = value("sprintDrainPerSecond", 4.5, 0.0, 100.0,
        "Base stamina drained each second while sprinting.");
    /**
     * This cost is charged whole on the takeoff tick rather than per second, and it restarts the
     * recovery delay; a full bar covers 180 / 2 = 90 jumps with no regeneration.
     */
    public static final ModConfigSpec.DoubleValue JUMP_COST = value("jumpCost", 2.0, 0.0, 100.0,
        "Stamina consumed when jumping from the ground.");
    /**
     * At rest this gives 18 / 20 = 0.9 per tick, so an empty bar refills in 10 seconds while
     * standing still.
     */
    public static final ModConfigSpec.DoubleValue REGEN = value("regenPerSecond", 18.0, 0.0, 100.0,
        "Base stamina regenerated each second after the recovery delay.");
    /**
     * The guard converts this with ceil(0.85 * 20) = 17 ticks, so regeneration resumes 17 ticks
     * after the last drain or jump.
     */
    public static final ModConfigSpec.DoubleValue REGEN_DELAY = value("regenDelaySeconds", 0.85, 0.0, 10.0,
        "Delay after exertion before stamina recovery starts.");
    /**
     * With defaults, the lock lifts at 0.15 * 180 = 27 stamina. Even the lowest allowed pair, 0.05
     * * 20 = 1.0, stays above the 0.01 level that sets the lock, so some regeneration is always
     * needed before sprinting resumes.
     */
    public static final ModConfigSpec.DoubleValue SPRINT_UNLOCK = value("sprintUnlockFraction", 0.15, 0.05, 0.95,
        "Fraction of maximum stamina required to sprint again after exhaustion.");
    /**
     * The multiplier is 1 + 0.212 = 1.212, and 5.61 * 1.212 gives about 6.80 blocks per second.
     */
    public static final ModConfigSpec.DoubleValue GROUND_SPRINT_SPEED_BOOST = value("groundSprintSpeedBoost", 0.212, 0.0, 1.0,
        "Additional grounded sprint-speed multiplier. The default raises vanilla sprinting from 5.61 to roughly 6.8 blocks per second.");
    public static final ModConfigSpec.DoubleValue TURN_TIME = value("radicalVectorChangeSeconds", 0.145, 0.02, 2.5,
        "Time constant used only after an abrupt radical change of the intended world movement vector.");
    /**
     * Integer settings call the builder directly here; the effect matches the intValue helper
     * below.
     */
    public static final ModConfigSpec.IntValue REVERSAL_PLANT_TICKS = BUILDER
        .comment("Ticks spent planting after an abrupt radical change of the intended world movement vector.")
        .defineInRange("vectorChangePlantTicks", 2, 0, 10);
    /**
     * The allowed range of 90 to 179 degrees keeps the trigger at least a right angle and short of
     * an exact reversal.
     */
    public static final ModConfigSpec.DoubleValue RADICAL_CHANGE_ANGLE = value("radicalChangeAngleDegrees", 135.0, 90.0, 179.0,
        "Minimum one-tick world-vector angle change that triggers the anti-jiggle response.");
    public static final ModConfigSpec.DoubleValue AIR_CONTROL = value("airControl", 0.18, 0.0, 1.0,
        "How quickly direction can change while airborne.");
    public static final ModConfigSpec.DoubleValue INITIAL_AIR_DRAG = value("initialAirDragFactor", 0.91, 0.75, 1.0,
        "Vanilla's first airborne horizontal drag factor, compensated before momentum is locked. Lower values restore more of the takeoff momentum.");
    public static final ModConfigSpec.DoubleValue REPEATED_SPRINT_JUMP_CARRY = value("repeatedJumpMomentumMultiplier", 0.68, 0.30, 1.0,
        "Horizontal momentum retained by the second repeated flat-ground jump; later jumps lose substantially more.");
    public static final ModConfigSpec.DoubleValue POST_PRECISION_JUMP_CARRY = value("postPrecisionJumpMomentumMultiplier", 0.48, 0.20, 0.90,
        "Horizontal momentum retained by the first continuous jump after a completed two-hop precision chain.");
    public static final ModConfigSpec.DoubleValue SECOND_PRECISION_HOP_CARRY = value("secondPrecisionHopMomentumMultiplier", 0.85, 0.40, 1.0,
        "Horizontal momentum retained by the second hop of a successful precision chain.");
    /**
     * The default of 14 ticks is 0.7 seconds between takeoffs.
     */
    public static final ModConfigSpec.IntValue SPRINT_JUMP_CHAIN_TICKS = BUILDER
        .comment("Maximum ticks between takeoffs for them to count as repeated sprint jumping.")
        .defineInRange("sprintJumpChainTicks", 14, 2, 40);
    public static final ModConfigSpec.DoubleValue HILL_JUMP_EXEMPTION = value("hillJumpExemptionHeight", 0.35, 0.1, 1.5,
        "Minimum elevation gained between sprint jumps that exempts hill traversal from the repeat penalty.");
    public static final ModConfigSpec.DoubleValue LOW_STAMINA_THRESHOLD = value("lowStaminaMovementThreshold", 0.15, 0.01, 1.0,
        "Stamina fraction below which the low-stamina movement penalty begins.");
    /**
     * The range stops at 0.8, so at most 80 percent of movement input is removed.
     */
    public static final ModConfigSpec.DoubleValue LOW_STAMINA_SPEED_PENALTY = value("maximumLowStaminaSpeedPenalty", 0.08, 0.0, 0.8,
        "Maximum movement-input reduction at zero stamina.");
    /**
     * While walking, 18 * 0.72 = 12.96 per second.
     */
    public static final ModConfigSpec.DoubleValue MOVING_REGEN_MULTIPLIER = value("movingStaminaRegenMultiplier", 0.72, 0.0, 2.0,
        "Stamina regeneration multiplier while walking.");
    /**
     * This multiplier takes precedence in the guard: a crouching player regenerates at 18 * 1.25 =
     * 22.5 per second even while moving.
     */
    public static final ModConfigSpec.DoubleValue CROUCH_REGEN_MULTIPLIER = value("crouchingStaminaRegenMultiplier", 1.25, 0.0, 3.0,
        "Stamina regeneration multiplier while crouching.");
    public static final ModConfigSpec.DoubleValue VECTOR_INPUT_THRESHOLD = value("radicalVectorInputThreshold", 0.35, 0.01, 1.0,
        "Minimum input magnitude used by the radical-vector detector.");
    public static final ModConfigSpec.DoubleValue MOVEMENT_INPUT_THRESHOLD = value("movementInputThreshold", 0.08, 0.0, 1.0,
        "Input magnitude above which the stamina system considers the player to be moving.");
    public static final ModConfigSpec.IntValue VECTOR_NEUTRAL_GRACE_TICKS = intValue("radicalVectorNeutralGraceTicks", 3, 0, 20,
        "Neutral-input ticks that still count as one momentary direction change.");
    public static final ModConfigSpec.IntValue VECTOR_PENALTY_TICKS = intValue("radicalVectorPenaltyTicks", 4, 0, 30,
        "Additional easing ticks after the plant phase of a radical vector change.");
    /**
     * The default of 1 tick is 50 ms on each side of the landing.
     */
    public static final ModConfigSpec.IntValue PRECISION_WINDOW_TICKS = intValue("precisionLandingWindowTicks", 1, 0, 5,
        "Precision timing window on each side of landing. One tick equals 50 ms.");
    public static final ModConfigSpec.IntValue PRECISION_HOPS = intValue("precisionHopCount", 2, 1, 8,
        "Number of hops granted by a successful precision landing.");
    public static final ModConfigSpec.DoubleValue PRECISION_MIN_SPEED = value("precisionMinimumHorizontalSpeed", 0.12, 0.0, 1.0,
        "Minimum horizontal speed required to arm a precision landing.");
    public static final ModConfigSpec.IntValue PRECISION_REARM_GROUND_TICKS = intValue("precisionRearmGroundedTicks", 2, 1, 20,
        "Grounded ticks without jumping required before another precision chain can arm.");
    public static final ModConfigSpec.IntValue POST_PRECISION_PENALTY_HOPS = intValue("postPrecisionPenaltyHops", 2, 0, 8,
        "Continuous hops penalized after the precision chain ends.");
    public static final ModConfigSpec.DoubleValue REPEATED_JUMP_SPEED_THRESHOLD = value("repeatedJumpSpeedThreshold", 0.085, 0.0, 1.0,
        "Takeoff speed above which repeated flat-ground jumps are penalized.");
    public static final ModConfigSpec.DoubleValue REPEATED_JUMP_PROGRESSIVE_LOSS = value("repeatedJumpAdditionalLossPerHop", 0.07, 0.0, 0.50,
        "Additional momentum fraction lost for each hop in a repeated-jump chain.");
    public static final ModConfigSpec.DoubleValue REPEATED_JUMP_MIN_CARRY = value("repeatedJumpMinimumMomentumMultiplier", 0.42, 0.0, 1.0,
        "Lowest horizontal momentum multiplier for repeated jumps.");
    public static final ModConfigSpec.DoubleValue POST_PRECISION_CARRY_STEP = value("postPrecisionMomentumRecoveryPerHop", 0.08, 0.0, 0.50,
        "Momentum-multiplier increase for each post-precision penalty hop.");
    public static final ModConfigSpec.DoubleValue POST_PRECISION_MAX_CARRY = value("postPrecisionMaximumMomentumMultiplier", 0.60, 0.0, 1.0,
        "Maximum momentum multiplier during post-precision penalty hops.");
    /**
     * The cap is in blocks per tick and is compared against the horizontal part of delta movement,
     * so 1.2 means 24 blocks per second.
     */
    public static final ModConfigSpec.DoubleValue SERVER_GROUND_SPEED_CAP = value("serverGroundSpeedCap", 1.2, 0.1, 5.0,
        "Maximum horizontal ground velocity accepted by the optional server guard.");

    /**
     * Booleans use define, which has no range, so this setting bypasses the range helpers.
     */
    public static final ModConfigSpec.BooleanValue SHOW_HUD = BUILDER
        .comment("Show the stamina bar.")
        .define("showHud", true);
    public static final ModConfigSpec.IntValue HUD_WIDTH = intValue("hudWidth", 92, 10, 1000,
        "Stamina bar width in GUI pixels.");
    public static final ModConfigSpec.IntValue HUD_HEIGHT = intValue("hudHeight", 5, 1, 100,
        "Stamina bar height in GUI pixels.");
    public static final ModConfigSpec.IntValue HUD_X_OFFSET = intValue("hudHorizontalOffset", 0, -2000, 2000,
        "Horizontal offset from screen center in GUI pixels.");
    public static final ModConfigSpec.IntValue HUD_BOTTOM_DISTANCE = intValue("hudBottomDistance", 47, 0, 2000,
        "Distance from the bottom edge of the screen in GUI pixels.");
    public static final ModConfigSpec.IntValue HUD_BORDER = intValue("hudBorderThickness", 1, 0, 20,
        "Stamina bar border thickness in GUI pixels.");
    /**
     * The range of 0 to 0xFFFFFF, which is 16777215, covers 24-bit RGB with no alpha byte; opacity
     * is a separate 0 to 255 setting.
     */
    public static final ModConfigSpec.IntValue HUD_BACKGROUND_RGB = intValue("hudBackgroundRgb", 0, 0, 0xFFFFFF,
        "Stamina bar background color as decimal RGB.");
    /**
     * 176 out of 255 is about 69 percent opacity.
     */
    public static final ModConfigSpec.IntValue HUD_BACKGROUND_ALPHA = intValue("hudBackgroundAlpha", 176, 0, 255,
        "Stamina bar background opacity from 0 to 255.");
    /**
     * Defaults are written as hex literals but stored as decimal, so 0x82C96B appears in the file
     * as 8571243.
     */
    public static final ModConfigSpec.IntValue HUD_NORMAL_RGB = intValue("hudNormalRgb", 0x82C96B, 0, 0xFFFFFF,
        "Normal stamina color as decimal RGB.");
    public static final ModConfigSpec.IntValue HUD_LOW_RGB = intValue("hudLowRgb", 0xE8B04D, 0, 0xFFFFFF,
        "Low-stamina color as decimal RGB.");
    public static final ModConfigSpec.IntValue HUD_EXHAUSTED_RGB = intValue("hudExhaustedRgb", 0xE05A47, 0, 0xFFFFFF,
        "Sprint-locked stamina color as decimal RGB.");
    public static final ModConfigSpec.IntValue HUD_BAR_ALPHA = intValue("hudBarAlpha", 255, 0, 255,
        "Filled stamina bar opacity from 0 to 255.");
    public static final ModConfigSpec.DoubleValue HUD_LOW_THRESHOLD = value("hudLowStaminaThreshold", 0.25, 0.0, 1.0,
        "Stamina fraction at which the bar changes to its low color.");
    public static final ModConfigSpec.DoubleValue HUD_FULL_FADE_DELAY = value("hudFullStaminaFadeDelaySeconds", 2.0, 0.0, 120.0,
        "Seconds stamina must remain full before the stamina bar starts fading out.");
    /**
     * One duration serves both directions, so fading out and fading back in take equally long.
     */
    public static final ModConfigSpec.DoubleValue HUD_FADE_DURATION = value("hudFadeDurationSeconds", 1.0, 0.0, 30.0,
        "Seconds used both to fade the stamina bar out and to fade it back in.");
    /**
     * The guard checks this first on every player tick, so setting it false stops the drain, the
     * sprint lock and the speed cap together.
     */
    public static final ModConfigSpec.BooleanValue SERVER_GUARD = BUILDER
        .comment("Have an installed server enforce sprint exhaustion and extreme-speed limits.")
        .define("serverGuard", true);

    /**
     * Building must come last; a setting defined after this line would not belong to the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * This class only holds static settings and is never instantiated.
     */
    private MovementConfig() {
    }

    /**
     * comment() applies to the next define, so keeping both in one chain pairs each description
     * with its own setting.
     */
    private static ModConfigSpec.DoubleValue value(String name, double fallback, double min, double max, String comment) {
        return BUILDER.comment(comment).defineInRange(name, fallback, min, max);
    }

    private static ModConfigSpec.IntValue intValue(String name, int fallback, int min, int max, String comment) {
        return BUILDER.comment(comment).defineInRange(name, fallback, min, max);
    }
}
