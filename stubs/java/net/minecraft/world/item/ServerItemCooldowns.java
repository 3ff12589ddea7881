// Stand-in for Minecraft's net.minecraft.world.item.ServerItemCooldowns; see README.
package net.minecraft.world.item;

/**
 * A server player's cooldowns. Starts and ends are passed on to the client player's cooldowns (the
 * game sends cooldown packets); the host links the two with syncTo.
 */
public class ServerItemCooldowns extends ItemCooldowns {
    private ItemCooldowns client;

    public void syncTo(ItemCooldowns client) {
        this.client = client;
    }

    @Override
    protected void onCooldownStarted(Item item, int ticks) {
        if (client != null) client.addCooldown(item, ticks);
    }

    @Override
    protected void onCooldownEnded(Item item) {
        if (client != null) client.removeCooldown(item);
    }
}
