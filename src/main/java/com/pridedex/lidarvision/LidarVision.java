/*
 * Serves as the mod's entry point. The loader constructs it with the mod event bus, and it
 * registers the scanner and tracker items through a deferred register. It then hands that bus to
 * each content module and attaches runtime handlers to the game-wide NeoForge bus for ticks,
 * logins, logouts, deaths, respawns and server shutdown. Last, it adds the mod's items to the
 * vanilla creative tabs. Registration and payload hooks go on the mod bus, while gameplay
 * listeners go on the game bus.
 */
package com.pridedex.lidarvision;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(LidarVision.MOD_ID)
public class LidarVision {
    public static final String MOD_ID = "lidarvision";

    /**
     * Entries declared on this register only resolve after the register is attached to the mod bus
     * in the constructor and the registry events have run, so their get() must not be called
     * before then.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    /**
     * The four scanner variants are plain items capped at one per stack and differ only by id.
     * Other code tells them apart with stack.is checks against these holders.
     */
    public static final DeferredItem<Item> LIDAR_SCANNER = ITEMS.register("lidar_scanner",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> LIDAR_SCANNER_IMPROVED = ITEMS.register("lidar_scanner_improved",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> LIDAR_SCANNER_ADVANCED = ITEMS.register("lidar_scanner_advanced",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> LIDAR_SCANNER_VISION = ITEMS.register("lidar_scanner_vision",
            () -> new Item(new Item.Properties().stacksTo(1)));

    /** The anomaly tracker, with 600 durability. */
    public static final DeferredItem<Item> ANOMALY_TRACKER = ITEMS.register("anomaly_tracker",
            () -> new AnomalyTrackerItem(new Item.Properties().durability(600)));

    public LidarVision(IEventBus modEventBus, ModContainer modContainer) {
        // Without this call the deferred items are never bound to the item registry, and every
        // DeferredItem in this class stays unresolved.
        ITEMS.register(modEventBus);

        // Mobs and their content.
        ScanWraithContent.register(modEventBus);
        PlayerCorpseContent.register(modEventBus);
        PhantomContent.register(modEventBus);
        SnidderContent.register(modEventBus);
        BodilessContent.register(modEventBus);
        EchoEaterContent.register(modEventBus);
        EchoMimicContent.register(modEventBus);
        EchoArrowContent.register(modEventBus);
        DecoyContent.register(modEventBus);
        MartyrContent.register(modEventBus);
        // NeoForge.EVENT_BUS carries in-game events such as ticks and player events, whereas
        // modEventBus carries loading-time events such as registration. A listener on the wrong
        // bus would never fire.
        NeoForge.EVENT_BUS.addListener(MartyrAltarEvent::tick);

        BedLichenEvent.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(BedLichenEvent::tick);
        // The explicit priority and the true flag let this death handler still receive the event
        // when another listener has already cancelled it.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, true, ScarletColonyFeeding::death);
        NeoForge.EVENT_BUS.addListener(AncientCityPopulation::tick);
        NeoForge.EVENT_BUS.addListener(AncientCityHearts::tick);
        // Echo Block interference.
        NeoForge.EVENT_BUS.addListener(EchoInterference::tick);
        NeoForge.EVENT_BUS.addListener(EchoInterference::logout);
        NeoForge.EVENT_BUS.addListener(EchoInterference::death);
        NeoForge.EVENT_BUS.addListener(EchoInterference::stopped);
        NeoForge.EVENT_BUS.addListener(BodilessSpawns::tick);
        NeoForge.EVENT_BUS.addListener(BodilessSpawns::sleepAttempt);

        LidarEquipmentSlot.TYPES.register(modEventBus);
        // Network payload types are registered through a mod-bus event, so this hook, like the
        // later registerPayload hooks, belongs on modEventBus.
        modEventBus.addListener(LidarScanNetwork::register);
        // Lidar overload.
        NeoForge.EVENT_BUS.addListener(LidarOverload::tick);
        NeoForge.EVENT_BUS.addListener(LidarOverload::logout);
        NeoForge.EVENT_BUS.addListener(LidarOverload::clonePlayer);
        NeoForge.EVENT_BUS.addListener(LidarOverload::stopped);
        // Tactile chest search.
        modEventBus.addListener(TactileChestNetwork::register);
        NeoForge.EVENT_BUS.addListener(TactileShulkerItem::use);
        NeoForge.EVENT_BUS.addListener(TactileChestSearch::opened);
        NeoForge.EVENT_BUS.addListener(TactileChestSearch::closed);
        NeoForge.EVENT_BUS.addListener(TactileChestSearch::tick);
        NeoForge.EVENT_BUS.addListener(TactileChestSearch::logout);
        NeoForge.EVENT_BUS.addListener(TactileChestSearch::stopped);
        NeoForge.EVENT_BUS.addListener(LidarEquipmentSlot::onDeathDrops);

        // Anomaly tracker.
        modEventBus.addListener(AnomalyTrackerItem::registerPayload);
        NeoForge.EVENT_BUS.addListener(AnomalyTrackerItem::playerTick);
        NeoForge.EVENT_BUS.addListener(AnomalyTrackerItem::loggedOut);
        NeoForge.EVENT_BUS.addListener(AnomalyTrackerItem::onLogin);

        // Echo Storm event.
        modEventBus.addListener(EchoStorm::registerPayload);
        NeoForge.EVENT_BUS.addListener(EchoStorm::levelTick);
        NeoForge.EVENT_BUS.addListener(EchoStorm::registerCommands);

        // Ancient City loot.
        NeoForge.EVENT_BUS.addListener(LidarAncientCityLoot::onLoad);

        // Sonaris Notes: loot and trades.
        NeoForge.EVENT_BUS.addListener(SonarisNotes::loot);
        NeoForge.EVENT_BUS.addListener(SonarisNotes::trades);

        // The event fires once per creative tab as it is built. The method reference binds this
        // instance.
        modEventBus.addListener(this::addCreative);

        // World id for keeping saved maps of different worlds apart.
        modEventBus.addListener(LidarMapWorldId::registerPayload);
        NeoForge.EVENT_BUS.addListener(LidarMapWorldId::onLogin);

        NeoForge.EVENT_BUS.addListener(LidarPlayerEquipment::onLogin);
        NeoForge.EVENT_BUS.addListener(LidarPlayerEquipment::onRespawn);
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Each branch matches one tab key, so every item is added only to its own tab. Items show
        // up in the order they are accepted.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(LIDAR_SCANNER);
            event.accept(LIDAR_SCANNER_IMPROVED);
            event.accept(LIDAR_SCANNER_ADVANCED);
            event.accept(LIDAR_SCANNER_VISION);
            event.accept(ANOMALY_TRACKER);
            event.accept(DecoyContent.ITEM);
        }
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(BedLichenEvent.HEART_ITEM);
            event.accept(BedLichenEvent.LICHEN_ITEM);
        }
        // Only six spawn eggs are listed here. Items accepted in a branch are the only additions
        // that tab receives from this mod.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(PhantomContent.EGG);
            event.accept(SnidderContent.EGG);
            event.accept(BodilessContent.EGG);
            event.accept(EchoEaterContent.EGG);
            event.accept(EchoMimicContent.EGG);
            event.accept(ScanWraithContent.EGG);
        }
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(EchoArrowContent.ITEM);
        }
    }
}
