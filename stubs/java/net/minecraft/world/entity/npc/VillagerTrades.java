// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerTrades; see README.
package net.minecraft.world.entity.npc;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

// Trade lists per profession and level (1-5). The game's own trades are not carried; the lists
// start empty and NeoForge's VillagerTradesEvent fills them.
public class VillagerTrades {
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = new HashMap<>();

    static {
        for (VillagerProfession profession : new VillagerProfession[] {VillagerProfession.CARTOGRAPHER, VillagerProfession.CLERIC}) {
            Int2ObjectMap<ItemListing[]> levels = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) levels.put(level, new ItemListing[0]);
            TRADES.put(profession, levels);
        }
    }

    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
