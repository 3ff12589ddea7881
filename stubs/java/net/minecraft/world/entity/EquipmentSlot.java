// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot; see README.
package net.minecraft.world.entity;

/**
 * Minecraft's slots also carry a type (hand or armour) that tells equal indices apart; this stub
 * has none.
 */
public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(1), FEET(0), LEGS(1), CHEST(2), HEAD(3), BODY(0);

    private final int index;

    EquipmentSlot(int index) {
        this.index = index;
    }

    public int getIndex() { return index; }
}
