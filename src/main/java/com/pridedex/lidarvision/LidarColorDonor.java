package com.pridedex.lidarvision;

public final class LidarColorDonor {
    public static final int MOD_MOB_COLOR = -7465964;

    private LidarColorDonor() {
    }

    // Returns 1 when the object is one of this mod's mobs, otherwise 0.
    public static int isModMob(Object entity) {
        // A null or any other object gives 0.
        if (entity instanceof PhantomEntity) return 1;
        if (entity instanceof SnidderEntity) return 1;
        if (entity instanceof BodilessEntity) return 1;
        if (entity instanceof EchoEaterEntity) return 1;
        if (entity instanceof EchoMimicEntity) return 1;
        if (entity instanceof ScanWraithEntity) return 1;
        if (entity instanceof PlayerCorpseEntity) return 1;
        return 0;
    }

    // Echo-type mobs are shown as snidder points; everything else keeps its type.
    public static ScanPointType echoMobType(Object entity, ScanPointType parsed) {
        // A null or other entity returns parsed unchanged.
        if (entity instanceof EchoEaterEntity) {
            return ScanPointType.SNIDDER;
        }
        if (entity instanceof EchoMimicEntity) {
            return ScanPointType.SNIDDER;
        }
        if (entity instanceof ScanWraithEntity) {
            return ScanPointType.SNIDDER;
        }
        return parsed;
    }
}
