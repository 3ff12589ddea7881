// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType; see README.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Sound settings for a block, holding only break and place events named block.<name>.break and
 * block.<name>.place; the game's SoundType also carries step, hit and fall sounds and has a public
 * constructor taking all five events.
 */
public class SoundType {
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType STONE = of("stone");
    public static final SoundType METAL = of("metal");
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType SAND = of("sand");
    public static final SoundType SNOW = of("snow");
    public static final SoundType POWDER_SNOW = of("powder_snow");
    public static final SoundType ANVIL = new SoundType(0.3F, 1.0F, "anvil");
    public static final SoundType SLIME_BLOCK = of("slime_block");
    public static final SoundType CORAL_BLOCK = of("coral_block");
    public static final SoundType SWEET_BERRY_BUSH = of("sweet_berry_bush");
    public static final SoundType VINE = of("vine");
    public static final SoundType NETHERRACK = of("netherrack");
    public static final SoundType NETHER_ORE = of("nether_ore");
    public static final SoundType ANCIENT_DEBRIS = of("ancient_debris");
    public static final SoundType MOSS = of("moss");
    public static final SoundType MOSS_CARPET = of("moss_carpet");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType GLOW_LICHEN = of("glow_lichen");
    public static final SoundType SCULK_SENSOR = of("sculk_sensor");
    public static final SoundType SCULK_CATALYST = of("sculk_catalyst");
    public static final SoundType SCULK = of("sculk");
    public static final SoundType SCULK_VEIN = of("sculk_vein");
    public static final SoundType SCULK_SHRIEKER = of("sculk_shrieker");

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound, placeSound;

    // The events are minecraft:block.<name>.break/place.
    private SoundType(float volume, float pitch, String name) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = event(name, "break");
        this.placeSound = event(name, "place");
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, name);
    }

    private static SoundEvent event(String name, String action) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + action));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
