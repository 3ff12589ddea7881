// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns; see README.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns, counted in the owner's ticks (tick() is called once per player tick). */
public class ItemCooldowns {
    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** Remaining fraction of the cooldown, 1 just after it started and 0 when over. */
    public float getCooldownPercent(Item item, float partialTick) {
        Cooldown cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float remaining = cooldown.end - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, remaining / (cooldown.end - cooldown.start)));
    }

    public void tick() {
        tickCount++;
        cooldowns.entrySet().removeIf(entry -> {
            if (entry.getValue().end > tickCount) return false;
            onCooldownEnded(entry.getKey());
            return true;
        });
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }

    public void removeCooldown(Item item) {
        if (cooldowns.remove(item) != null) onCooldownEnded(item);
    }

    protected void onCooldownStarted(Item item, int ticks) {
    }

    protected void onCooldownEnded(Item item) {
    }

    private record Cooldown(int start, int end) {}
}
