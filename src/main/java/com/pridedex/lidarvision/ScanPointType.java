package com.pridedex.lidarvision;

/**
 * Each constant carries a packed colour. The one-argument constructor marks the type as not a
 * recognisable block.
 */
public enum ScanPointType {
    BLOCK(-2038291),
    FLUID(-13189121),
    WATER(-13189121),
    LAVA(-43230),
    ITEM(-18645),
    MOB(-45734),
    PHANTOM(LidarColorDonor.MOD_MOB_COLOR),
    SNIDDER(LidarColorDonor.MOD_MOB_COLOR),
    PLAYER(-6584469),
    BODILESS(LidarColorDonor.MOD_MOB_COLOR),
    FURNACE(-11645355, true),
    CRAFTING_TABLE(-7644629, true),
    STORAGE(-868018, true),
    DOOR(-8697048, true),
    BED(-3127234, true),
    ANVIL(-11117722, true),
    ENCHANTING_TABLE(-9552487, true),
    BREWING_STAND(-7371919, true),
    SCULK(-13609590, true),
    SCULK_VEIN(-13337171, true),
    SCULK_SENSOR(-11421217, true),
    SCULK_CATALYST(-7546385, true),
    SCULK_SHRIEKER(-4986630, true),
    NETHER_PORTAL(-5208344, true),
    PORTAL_OBSIDIAN(-10070905, true),
    END_PORTAL(-10041414, true),
    END_PORTAL_FRAME(-6304331, true),
    COAL_ORE(-5134593),
    IRON_ORE(-23461),
    COPPER_ORE(-35240),
    GOLD_ORE(-10163),
    REDSTONE_ORE(-49064),
    LAPIS_ORE(-11239937),
    EMERALD_ORE(-12392581),
    DIAMOND_ORE(-11932187),
    QUARTZ_ORE(-596267),
    ANCIENT_DEBRIS(-2323019),
    PULSING_LICHEN(-7598040, true),
    COLONY_HEART(-59842, true);

    private final int color;
    private final boolean recognizableBlock;

    ScanPointType(int color) {
        this(color, false);
    }

    ScanPointType(int color, boolean recognizableBlock) {
        this.color = color;
        this.recognizableBlock = recognizableBlock;
    }

    public int color() {
        return color;
    }

    /**
     * Pulsing Lichen and the Colony Heart keep their own colour in every
     * profile. Basic shows recognisable blocks in the plain block colour;
     * other profiles use the type's colour, with a shared colour for
     * generic mobs and bodiless clouds.
     */
    public int color(ScannerProfile profile) {
        // This check comes before the profile check, so these two keep their colour even under
        // BASIC.
        if (this == PULSING_LICHEN || this == COLONY_HEART) return color;
        if (profile == ScannerProfile.BASIC) return recognizableBlock ? BLOCK.color : color;
        return switch (this) {
            // Generic mobs and bodiless clouds share one colour here, while PHANTOM, SNIDDER and
            // PLAYER keep their own.
            case MOB, BODILESS -> -1003848;
            default -> color;
        };
    }

    /** A color identifies a familiar family, not a uniquely resolved stack. */
    public boolean hasRecognitionColor() {
        // Plain blocks, fluids, water and lava are the only types without a recognition colour.
        return recognizableBlock || isOre() || isMob() || this == ITEM;
    }

    public boolean isMob() {
        return this == MOB || this == PHANTOM || this == SNIDDER || this == PLAYER || this == BODILESS;
    }

    public boolean isOre() {
        // This relies on declaration order. The ore constants must stay contiguous from COAL_ORE
        // to ANCIENT_DEBRIS, and inserting any other constant between them makes it count as an
        // ore.
        return ordinal() >= COAL_ORE.ordinal() && ordinal() <= ANCIENT_DEBRIS.ordinal();
    }
}
