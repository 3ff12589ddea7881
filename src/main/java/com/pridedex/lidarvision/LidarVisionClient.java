/*
 * Client-side driver for a lidar-style scanner that replaces the normal view with projected
 * points. Key presses send requests to the server, and its replies (onAuthorizedScan for a sweep
 * scan, onFocusedScan for the held focus beam) fill a LidarScanWork queue. advanceScan runs that
 * queue one slice per rendered frame. Each ray hit goes through recordScanPoint into SCAN_POINTS
 * and the current map data. renderLidarScene then projects the stored points onto the screen every
 * GUI frame. All state is static and shared: a non-null scanWork marks a running scan and blocks
 * new ones, and updateMapContext must bring map storage and point sets in line with the connection
 * and dimension before anything is recorded.
 */
package com.pridedex.lidarvision;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = "lidarvision", dist = Dist.CLIENT)
public class LidarVisionClient {
    /**
     * Map storage shared by every scan. updateMapContext and onMapWorldId open and close it per
     * connection, and recordScanPoint and forgetPoint write into its current data whenever that
     * data is non-null.
     */
    static final LidarMapStorage MAP_STORAGE = new LidarMapStorage();
    /**
     * Connection that map storage was last opened for. When the live connection differs, storage
     * is reopened; when the live connection disappears while this is set, the logout cleanup runs.
     */
    private static ClientPacketListener mapConnection;
    /**
     * Level whose dimension is currently selected in map storage. Any mismatch with the live level
     * clears every stored point and resets focus state.
     */
    private static ClientLevel mapLevel;
    /**
     * World id last received from a remote server. It stays null until the first id arrives, which
     * binds a directory instead of reopening storage.
     */
    private static UUID remoteWorldId;
    /**
     * Opens LidarMapScreen from onClientTick, but only with no screen open and a lidar equipped.
     */
    public static final KeyMapping MAP_KEY = new KeyMapping(
            "key.lidarvision.map",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            "key.categories.lidarvision"
    );
    /**
     * Each click asks the server for a scan. When this is bound to the same key as the inventory,
     * handleEquipmentKeys drains the inventory clicks so one press does not do both.
     */
    public static final KeyMapping SCAN_KEY = new KeyMapping(
            "key.lidarvision.scan",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_E,
            "key.categories.lidarvision"
    );
    /**
     * Only its held state matters. While held it drives focused scans, and it also makes scan-key
     * presses be ignored. tickFocusedScan discards its clicks every tick.
     */
    public static final KeyMapping FOCUS_KEY = new KeyMapping(
            "key.lidarvision.focus",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.lidarvision"
    );
    /**
     * Opens the player inventory through handleEquipmentKeys, apart from the vanilla inventory
     * key.
     */
    public static final KeyMapping INVENTORY_KEY = new KeyMapping(
            "key.lidarvision.inventory", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_I, "key.categories.lidarvision");

    /**
     * Six RGB stops, ordered from near to far, that getDistanceGradientColor interpolates for the
     * advanced profile's distance colouring.
     */
    private static final int[] DISTANCE_COLORS = {
            0x36BFFF, 0x38D9C5, 0x70E65B, 0xFFD447, 0xFF923D, 0xFF3548
    };

    /**
     * Memo of isNetherBlock(Block), filled lazily with one entry per distinct block, so the
     * registry-name string tests run once per block.
     */
    private static final Map<Block, Boolean> NETHER_BLOCK_CACHE = new HashMap<>();


    /**
     * While a screen is open, draws the lidar scene first and the screen backdrop on top of it.
     * This happens only when the scanner is on, a world is loaded and LidarScreenBackdrop reports
     * itself enabled.
     */
    private static void onScreenRenderPre(net.neoforged.neoforge.client.event.ScreenEvent.Render.Pre event) {
        if (!scannerEnabled)
            return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null)
            return;

        if (!LidarScreenBackdrop.enabled())
            return;
        renderLidarScene(event.getGuiGraphics());
        LidarScreenBackdrop.render(event.getGuiGraphics());
    }

    /**
     * Wires every client listener at mod construction. Registration events (renderers, shaders,
     * layers, colours, key mappings) go on the mod bus, and per-tick, per-frame and input
     * listeners go on the game bus. The set*Receiver calls route server replies into the matching
     * client handlers. Map settings are loaded here, before any listener can fire.
     */
    public LidarVisionClient(IEventBus modEventBus) {
        ScanWraithClientSetup.install(modEventBus);
        PlayerCorpseClientSetup.install(modEventBus);
        MartyrClientSetup.install(modEventBus);
        LidarMapSettings.INSTANCE.load();
        PhantomContent.setClientSpawner(PhantomAnomaly::useEgg);
        modEventBus.addListener(EntityRenderersEvent.RegisterLayerDefinitions.class, SonarisMonsterModel::registerLayers);
        modEventBus.addListener(PhantomRenderer::register);
        modEventBus.addListener(SnidderRenderer::register);
        modEventBus.addListener(BodilessRenderer::register);
        modEventBus.addListener(EchoEaterRenderer::register);
        modEventBus.addListener(EchoMimicRenderer::register);
        modEventBus.addListener(EchoArrowRenderer::register);
        EchoArrowContent.setReceiver(EchoArrowClient::receive);
        NeoForge.EVENT_BUS.addListener(EchoArrowClient::frame);
        NeoForge.EVENT_BUS.addListener(EchoInterferenceClient::tick);
        NeoForge.EVENT_BUS.addListener(EchoInterferenceClient::frame);
        NeoForge.EVENT_BUS.addListener(ReversePulseClient::tick);
        modEventBus.addListener(PhantomRenderer::colors);
        NeoForge.EVENT_BUS.addListener(LidarStatusHud::render);
        NeoForge.EVENT_BUS.addListener(LidarStatusHud::tick);
        NeoForge.EVENT_BUS.addListener(AnomalyTrackerHud::render);
        NeoForge.EVENT_BUS.addListener(AnomalyTrackerHud::tick);
        NeoForge.EVENT_BUS.addListener(AnomalyTrackerHud::onLogout);
        AnomalyTrackerItem.setClientReceiver(AnomalyTrackerHud::receive);
        NeoForge.EVENT_BUS.addListener(EchoStormClient::tick);
        NeoForge.EVENT_BUS.addListener(EchoStormClient::onLogout);
        NeoForge.EVENT_BUS.addListener(EchoStormClient::onEntityJoin);
        EchoStorm.setClientReceiver(EchoStormClient::receive);
        NeoForge.EVENT_BUS.addListener(TouchHud::interact);
        NeoForge.EVENT_BUS.addListener(TouchHud::tick);
        NeoForge.EVENT_BUS.addListener(TouchHud::render);
        NeoForge.EVENT_BUS.addListener(PhantomAnomaly::frame);
        // Focus replies go to onFocusedScan, which validates them against the request that
        // tickFocusedScan recorded.
        LidarScanNetwork.setFocusReceiver(LidarVisionClient::onFocusedScan);
        LidarScanNetwork.setOverloadReceiver(LidarOverloadClient::receive,
                boost -> LidarOverloadClient.authorizedBoost = boost);
        // The echo token is stored before onAuthorizedScan runs, so rays cast during that scan can
        // report echo hits with the current token.
        LidarScanNetwork.setReceiver((profile, echoToken) -> {
            echoScanToken = echoToken;
            onAuthorizedScan(profile);
        });
        LidarScanNetwork.setInterferenceReceiver(EchoInterferenceClient::receive);
        LidarScanNetwork.setReversePulseReceiver(ReversePulseClient::receive);
        LidarScanNetwork.setColonyReceiver(PhantomAnomaly::colonyAppearance);
        modEventBus.addListener(LidarVisionClient::onRegisterKeys);
        modEventBus.addListener(LidarHandOutline::registerShader);
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(DecoyContent.ENTITY.get(), DecoyRenderer::new));
        modEventBus.addListener(LidarScreenBackdrop::registerShader);
        NeoForge.EVENT_BUS.addListener(LidarScreenBackdrop::beginFrame);
        modEventBus.addListener(LidarWorldOutline::registerShader);
        NeoForge.EVENT_BUS.addListener(LidarWorldOutline::beginFrame);
        NeoForge.EVENT_BUS.addListener(LidarWorldOutline::renderWorld);
        modEventBus.addListener(LidarMap3DRenderer::registerShader);
        modEventBus.addListener(LidarPointRenderer::registerShader);
        NeoForge.EVENT_BUS.addListener(LidarPointRenderer::beginFrame);
        NeoForge.EVENT_BUS.addListener(LidarScanSweep::frame);
        NeoForge.EVENT_BUS.addListener(LidarVisionClient::advanceScan);
        NeoForge.EVENT_BUS.addListener(LidarHandOutline::beginFrame);
        NeoForge.EVENT_BUS.addListener(LidarHandOutline::captureHand);
        LidarMapWorldId.setClientReceiver(LidarVisionClient::onMapWorldId);
        NeoForge.EVENT_BUS.addListener(LidarVisionClient::onMapLogin);
        NeoForge.EVENT_BUS.addListener(LidarVisionClient::onMapLogout);
        NeoForge.EVENT_BUS.addListener(LidarDeathMarker::onRespawn);
        NeoForge.EVENT_BUS.addListener(LidarMapRenderer::renderHud);
        NeoForge.EVENT_BUS.addListener(LidarVisionClient::onScreenRenderPre);
        NeoForge.EVENT_BUS.addListener(LidarVisionClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(LidarVisionClient::onRenderGuiPre);
        NeoForge.EVENT_BUS.addListener(EchoArrowClient::render);
        NeoForge.EVENT_BUS.addListener(SonarisGuiStyle::render);
        NeoForge.EVENT_BUS.addListener(SonarisGuiStyle::tooltipColors);
        NeoForge.EVENT_BUS.addListener(LidarEquipmentSlotRenderer::background);
        NeoForge.EVENT_BUS.addListener(LidarEquipmentSlotRenderer::tooltip);
        TactileChestNetwork.setReceiver(TactileChestClient::receive);
        NeoForge.EVENT_BUS.addListener(TactileChestClient::tick);

    }

    /**
     * Registers the six key mappings. TOGGLE_KEY is declared further down, but static
     * initialisation has finished before this event handler can run.
     */
    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_KEY);
        event.register(MAP_KEY);
        event.register(SCAN_KEY);
        event.register(FOCUS_KEY);
        event.register(INVENTORY_KEY);
        event.register(LidarStatusHud.MODE_KEY);
    }

    /**
     * Processes equipment keys only while a world is loaded and no screen is open. Lidar mode is
     * enforced first, so a toggle press in a locked mode leaves the scanner on. Each scan click
     * sends at most one request, and the scan itself starts only when the server answers through
     * onAuthorizedScan.
     */
    public static void handleEquipmentKeys() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.screen != null) return;
        enforceLidarMode(mc);
        handleLidarToggle(mc);
        LidarStatusHud.handleModeKey(mc);
        while (SCAN_KEY.consumeClick()) {
            // Blocked presses are consumed and dropped, not queued. A click made while a scan or
            // sweep is running, the lidar is overloaded or jammed, focus is held, or no lidar is
            // equipped is lost.
            if (FOCUS_KEY.isDown() || scanWork != null || LidarScanSweep.active()
                    || LidarOverloadClient.broken()
                    || EchoInterferenceClient.blocked()
                    || !LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(mc.player))) {
                continue;
            }
            // Drains pending inventory clicks when both actions share one key, so the scan press
            // does not also open the inventory.
            if (SCAN_KEY.getKey().equals(mc.options.keyInventory.getKey())) {
                while (mc.options.keyInventory.consumeClick()) {}
            }
            // The request goes out only if the server registered the channel; on a server without
            // it the key does nothing.
            if (mc.getConnection() != null
                    && mc.getConnection().hasChannel(LidarScanNetwork.Request.TYPE)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new LidarScanNetwork.Request());
            }
        }
        // Inventories controlled by the server are opened by asking the server. Otherwise the
        // tutorial is notified and the inventory screen is opened locally.
        if (INVENTORY_KEY.consumeClick() && mc.screen == null) {
            if (mc.gameMode.isServerControlledInventory()) {
                mc.player.sendOpenInventory();
            } else {
                mc.getTutorial().onOpenInventory();
                mc.setScreen(new InventoryScreen(mc.player));
            }
        }

    }

    /**
     * Handles a server-authorized sweep scan. The profile index is range-checked against the enum,
     * and the reply is dropped if a world is missing, a screen is open, or another scan, sweep,
     * overload or interference is active. Level, player and item are captured so advanceScan can
     * abort when any of them changes. Origin and direction are fixed now, so the scan uses the
     * pose at authorization time even though the rays are cast over later frames.
     */
    private static void onAuthorizedScan(int profileIndex) {
        Minecraft mc = Minecraft.getInstance();
        if (profileIndex < 0 || profileIndex >= ScannerProfile.values().length
                || mc.player == null || mc.level == null || mc.screen != null
                || scanWork != null || LidarScanSweep.active()
                || LidarOverloadClient.broken()
                || EchoInterferenceClient.blocked()) {
            return;
        }
        activeProfile = ScannerProfile.values()[profileIndex];
        // Points still waiting for the previous sweep are revealed at once, so they do not stay
        // hidden when the new sweep restarts the progress.
        for (ScanPoint point : PENDING_POINTS) point.revealed = true;
        PENDING_POINTS.clear();
        scanLevel = mc.level;
        scanPlayer = mc.player;
        scanItem = LidarEquipmentSlot.equipped(mc.player).getItem();
        // Snapshot of the camera at the start of the sweep. New points take their reveal fraction
        // from it, so their appearance order matches where they were on screen when the sweep
        // began.
        scanProjection = ScanProjection.capture(mc);
        Vec3 origin = mc.player.getEyePosition();
        Vec3 forward = mc.player.getLookAngle().normalize();
        scanWork = new LidarScanWork();
        LidarScanWork work = scanWork;
        // prepareScan runs as the first queued item, inside the first slice, and appends the
        // validation, ray and entity steps to the same work object.
        work.add(() -> prepareScan(mc, work, origin, forward));
        LidarScanSweep.start(mc, activeProfile);
    }

    /**
     * Runs once per rendered frame. If the level, player or equipped item changed, the player
     * died, or overload or interference began, the work is dropped and the sweep animation
     * cancelled. While paused nothing advances, but the work is kept. A focused scan stops as soon
     * as focus is no longer allowed, without cancelling the sweep. Otherwise one slice runs, and
     * the references are cleared once the work reports done.
     */
    private static void advanceScan(net.neoforged.neoforge.client.event.RenderFrameEvent.Pre event) {
        if (scanWork == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != scanLevel || mc.player != scanPlayer || !scanPlayer.isAlive()
                || !LidarEquipmentSlot.equipped(scanPlayer).is(scanItem)
                || LidarOverloadClient.broken()
                || EchoInterferenceClient.blocked()) {
            interruptScanSweep();
            LidarScanSweep.cancel(mc);
            return;
        }
        if (mc.isPaused()) return;
        if (focusedWork && !focusAllowed(mc)) {
            interruptScanSweep();
            return;
        }
        scanWork.runSlice();
        if (scanWork.done()) {
            scanWork = null;
            scanLevel = null;
            scanPlayer = null;
            scanItem = null;
            focusedWork = false;
        }
    }

    /**
     * Drops the scan work still queued, its pending rays and the batch holding them. The sweep
     * animation is left to LidarScanSweep; callers cancel it where needed.
     */
    static void interruptScanSweep() {
        // Clearing scanWork is what lets handleEquipmentKeys, onAuthorizedScan and tickFocusedScan
        // accept a new scan. PENDING_POINTS and scanProjection are left untouched.
        scanWork = null;
        scanLevel = null;
        scanPlayer = null;
        scanItem = null;
        focusedWork = false;
    }

    /**
     * Drops pending points that are no longer the object stored under their own key, because they
     * were forgotten or evicted. It then recomputes, from the live camera, the reveal fraction of
     * every unrevealed point recorded by the current scan.
     */
    private static void scheduleScanSweep(Minecraft mc) {
        PENDING_POINTS.removeIf(point -> SCAN_POINTS.get(point.key) != point);
        for (ScanPoint point : PENDING_POINTS) {
            if (!point.revealed && point.lastScanId == activeScanId) {
                point.revealFraction = scanRevealFraction(mc, new Vec3(point.x, point.y, point.z));
            }
        }
    }

    /**
     * Maps a world point to its vertical screen position, from 0 at the top edge to 1 at the
     * bottom. depth is the distance along the view direction, and vertical is the offset along the
     * camera's up vector. Example: fov 70 gives tanHalfFov ≈ 0.700; a point 10 ahead and 3 up
     * gives 0.5 − 3/(2·0.700·10) ≈ 0.286. Points at 0.15 depth or less, including those behind the
     * camera, get 1.0 and are revealed last. Before the camera is initialised, the player's eye,
     * world up and the look angle stand in.
     */
    static double scanRevealFraction(Minecraft mc, Vec3 point) {
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 eye = camera.isInitialized() ? camera.getPosition() : mc.player.getEyePosition();
        org.joml.Vector3f up = camera.isInitialized() ? camera.getUpVector() : new org.joml.Vector3f(0f, 1f, 0f);
        org.joml.Vector3f look = camera.isInitialized() ? camera.getLookVector() : mc.player.getLookAngle().toVector3f();
        Vec3 relative = point.subtract(eye);
        double depth = relative.x * look.x() + relative.y * look.y() + relative.z * look.z();
        double vertical = relative.x * up.x() + relative.y * up.y() + relative.z * up.z();
        double fov = mc.options.fov().get();
        double tanHalfFov = Math.tan(Math.toRadians(fov) * 0.5);
        return depth <= 0.15 ? 1.0
                : Mth.clamp(0.5 - vertical / (2.0 * tanHalfFov * depth), 0.0, 1.0);
    }

    /**
     * Frozen camera pose and field of view taken at scan start. recordScanPoint uses it to give
     * points from one scan a consistent reveal order even if the camera moves mid-scan.
     */
    private static final class ScanProjection {
        private final Vec3 position;
        private final org.joml.Vector3f up;
        private final org.joml.Vector3f look;
        private final double tanHalfFov;

        private ScanProjection(Vec3 position, org.joml.Vector3f up, org.joml.Vector3f look, double tanHalfFov) {
            this.position = position;
            this.up = up;
            this.look = look;
            this.tanHalfFov = tanHalfFov;
        }

        /**
         * The up and look vectors are copied into new Vector3f objects, so later camera updates
         * cannot change the snapshot.
         */
        private static ScanProjection capture(Minecraft mc) {
            Camera camera = mc.gameRenderer.getMainCamera();
            return new ScanProjection(
                    camera.isInitialized() ? camera.getPosition() : mc.player.getEyePosition(),
                    camera.isInitialized()
                            ? new org.joml.Vector3f(camera.getUpVector())
                            : new org.joml.Vector3f(0, 1, 0),
                    camera.isInitialized()
                            ? new org.joml.Vector3f(camera.getLookVector())
                            : mc.player.getLookAngle().toVector3f(),
                    Math.tan(Math.toRadians(mc.options.fov().get()) * 0.5));
        }

        /**
         * Same top-to-bottom fraction as scanRevealFraction, computed against the snapshot instead
         * of the live camera.
         */
        double fraction(Vec3 point) {
            Vec3 relative = point.subtract(position);
            double depth = relative.x * look.x + relative.y * look.y + relative.z * look.z;
            double vertical = relative.x * up.x + relative.y * up.y + relative.z * up.z;
            return depth <= 0.15 ? 1.0
                    : Mth.clamp(0.5 - vertical / (2.0 * tanHalfFov * depth), 0.0, 1.0);
        }
    }


    /**
     * Toggles the scanner on and off, except in modes where lidarModeLocked holds.
     */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.lidarvision.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_L,
            "key.categories.lidarvision"
    );
    /**
     * Whether the lidar view is drawn. It is forced true whenever the mode is locked, and reset to
     * false on logout or when no player or level exists.
     */
    public static boolean scannerEnabled = false;
    /**
     * Profile of the last authorized scan. Besides shaping scans, it sets the point cap, the
     * visible range, the colouring and whether bodiless points render.
     */
    private static ScannerProfile activeProfile = ScannerProfile.BASIC;

    /**
     * Every recorded point keyed by PointKey. The x and z extractors back nearbySnapshot's
     * horizontal-radius queries, and revision() drives the render cache.
     */
    private static final LidarObservationStore<PointKey, ScanPoint> SCAN_POINTS =
            new LidarObservationStore<>(point -> point.x, point -> point.z);

    /**
     * New points from a sweep scan that the sweep has not revealed yet. Focused points never enter
     * it.
     */
    private static final ArrayList<ScanPoint> PENDING_POINTS = new ArrayList<>();

    /**
     * Reverse index from entity UUID to the keys of that entity's points, so forgetEntity can drop
     * them all. detachEntityPoint keeps it in step with removals.
     */
    private static final Map<UUID, Set<PointKey>> ENTITY_POINTS = new HashMap<>();

    /**
     * Per-scan snapshot of each entity by network id. It is cleared when a scan starts, so an
     * entity is captured and compared against its stored points only once per scan.
     */
    private static final Map<Integer, EntityObservation> ENTITY_OBSERVATIONS = new HashMap<>();

    private static final LidarPointDensityFilter POINT_DENSITY =
            new LidarPointDensityFilter();

    /**
     * View used to build the renderer's current point data. An equal view plus an unchanged point
     * revision lets the next frame reuse that data.
     */
    private static RenderView cachedView;

    /**
     * Every value that changes the projected output. Record equality decides the cache hit.
     * fadeStep is tick/4, so fading is recomputed every four game ticks even when nothing moves,
     * and revealProgress makes each step of the sweep rebuild.
     */
    private record RenderView(Vec3 position,
                              float lx, float ly, float lz,
                              float ux, float uy, float uz,
                              float fx, float fy, float fz,
                              Vec3 player,
                              int width, int height, int pixelsX, int pixelsY, int fov,
                              ScannerProfile profile, boolean distanceColor,
                              long fadeStep, double revealProgress) {}

    /**
     * Starts at −1 so the first frame cannot match the revision and always builds.
     */
    private static long cachedPointRevision = -1L;
    /**
     * Queue of the scan in progress. Non-null means a scan is running, and every entry point
     * refuses to start another.
     */
    private static LidarScanWork scanWork;
    private static ClientLevel scanLevel;
    private static LocalPlayer scanPlayer;
    private static Item scanItem;
    private static ScanProjection scanProjection;


    /**
     * Counter that only grows. Each scan takes the next value as activeScanId, which is stamped on
     * every point it records.
     */
    private static long scanSequence;
    private static long activeScanId;
    /**
     * Token from the server's latest authorization. Echo hits are reported only while it is above
     * zero.
     */
    private static long echoScanToken;
    /**
     * True while scanWork belongs to a focused scan: its points skip the sweep and
     * isInsideScanArea uses the focus shape.
     */
    private static boolean focusedWork;
    /**
     * A focus request was sent and no reply has arrived. tickFocusedScan expires it after 20 ticks
     * or on a level change.
     */
    private static boolean focusWaiting;
    /**
     * Beam length for the current focused scan: the profile's maxDistance, times 1.2 when boosted.
     */
    private static double focusedDistance;
    /**
     * Earliest game tick at which the next focus request may be sent.
     */
    private static long focusNextTick;
    /**
     * The tick, level and item at request time. A reply is rejected if the level or equipped item
     * has changed since.
     */
    private static long focusRequestTick;
    private static ClientLevel focusRequestLevel;
    private static Item focusRequestItem;

    /**
     * Runs after every client tick. Map context is synced first so storage matches the connection
     * and dimension. Without a player or level, all point sets are wiped and the scanner is
     * switched off. Otherwise lidar screens close if the lidar is no longer equipped, map-key
     * clicks are handled, the focus beam is ticked and the point cap is enforced.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        updateMapContext(mc);
        LidarDeathMarker.sync();
        MAP_STORAGE.tick();
        if (mc.player == null || mc.level == null) {
            SCAN_POINTS.clear();
            PENDING_POINTS.clear();
            ENTITY_POINTS.clear();
            ENTITY_OBSERVATIONS.clear();
            scannerEnabled = false;
            return;
        }
        enforceLidarMode(mc);
        if (!hasEquippedLidar(mc) && (mc.screen instanceof LidarMapScreen
                || mc.screen instanceof LidarMapSettingsScreen
                || mc.screen instanceof LidarWaypointScreen)) {
            mc.setScreen(null);
        }

        // The loop drains every queued click, so presses made while a screen is open or without a
        // lidar are discarded rather than replayed later.
        while (MAP_KEY.consumeClick()) {
            if (mc.screen == null && hasEquippedLidar(mc)) {
                mc.setScreen(new LidarMapScreen());
            }
        }
        tickFocusedScan(mc);
        // Trimming here also covers a profile switch to a lower maxPoints, which would otherwise
        // leave the store over the new cap until the next insert.
        trimScanPoints();
    }

    /**
     * Handles each toggle click. A click on a key shared with advancements drains the advancement
     * clicks. In a locked mode the scanner stays on with no message. Otherwise the state flips,
     * enabling sends an Activation packet when the server has that channel, and an action-bar
     * message shows the new state.
     */
    private static void handleLidarToggle(Minecraft minecraft) {
        while (TOGGLE_KEY.consumeClick()) {
            if (TOGGLE_KEY.getKey().equals(minecraft.options.keyAdvancements.getKey())) {
                while (minecraft.options.keyAdvancements.consumeClick()) {}
            }
            if (lidarModeLocked(minecraft)) {
                scannerEnabled = true;
                continue;
            }
            scannerEnabled = !scannerEnabled;
            if (scannerEnabled && minecraft.getConnection() != null
                    && minecraft.getConnection().hasChannel(LidarScanNetwork.Activation.TYPE)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new LidarScanNetwork.Activation());
            }
            minecraft.player.displayClientMessage(
                    Component.literal(scannerEnabled ? "Лидар включён" : "Лидар выключен"),
                    true
            );
        }
    }

    static boolean hasEquippedLidar(Minecraft minecraft) {
        return minecraft.player != null
                && minecraft.level != null
                && !minecraft.player.isSpectator()
                && LidarEquipmentSlot.isLidar(LidarEquipmentSlot.equipped(minecraft.player));
    }

    /**
     * True for a non-spectator in survival, or in any non-spectator mode of a hardcore world. In
     * that case the scanner cannot be switched off. Creative and adventure outside hardcore leave
     * it free.
     */
    static boolean lidarModeLocked(Minecraft minecraft) {
        return minecraft.player != null && minecraft.level != null
                && minecraft.gameMode != null
                && !minecraft.player.isSpectator()
                && (minecraft.gameMode.getPlayerMode() == GameType.SURVIVAL
                || minecraft.level.getLevelData().isHardcore());
    }

    private static void enforceLidarMode(Minecraft minecraft) {
        if (lidarModeLocked(minecraft)) scannerEnabled = true;
    }

    private static void recordScanPoint(Vec3 source,
                                        long tick,
                                        ScanPointType type) {
        recordScanPoint(source, tick, type, null, null);
    }

    private static ScanPoint recordScanPoint(Vec3 source,
                                        long tick,
                                        ScanPointType type,
                                        BlockPos sourceBlock,
                                        BlockState blockState) {
        return recordScanPoint(source, tick, type, sourceBlock, blockState, null);
    }

    /**
     * Central write path for all hits. Keys quantize the position to 1/64 block and also include
     * type, source block and entity, so repeated hits on the same spot merge into one point. A new
     * point gets its reveal fraction, is queued as pending (or revealed at once for focused scans)
     * and is indexed under its entity. An existing point only refreshes lastSeenTick and is
     * confirmed in the store. In both cases the scan id and source data are overwritten, the cap
     * is enforced, and a sample plus a 3D point go to map data.
     */
    private static ScanPoint recordScanPoint(Vec3 source,
                                        long tick,
                                        ScanPointType type,
                                        BlockPos sourceBlock,
                                        BlockState blockState,
                                        Entity sourceEntity) {
        // Observed before the key lookup because observeEntity may forget all of this entity's
        // older points when it has moved or changed. The lookup below then sees the store after
        // that cleanup.
        EntityObservation entityObservation = sourceEntity == null ? null : observeEntity(sourceEntity);
        PointKey key = PointKey.from(source, type, sourceBlock,
                sourceEntity == null ? null : sourceEntity.getUUID());
        ScanPoint point = SCAN_POINTS.get(key);
        if (point == null) {
            point = new ScanPoint(source, tick, type);
            // Without a snapshot the fraction stays at its default of 1.0, so the point appears
            // only when the sweep completes.
            if (scanProjection != null)
                point.revealFraction = scanProjection.fraction(source);
            point.key = key;
            SCAN_POINTS.put(key, point);
            if (focusedWork) {
                point.revealed = true;
            } else {
                PENDING_POINTS.add(point);
            }
            if (sourceEntity != null) {
                ENTITY_POINTS.computeIfAbsent(sourceEntity.getUUID(), id -> new HashSet<>())
                        .add(key);
            }
        } else {
            // The stored position and type stay as first recorded; only the seen tick is renewed,
            // which resets the point's fade age.
            point.lastSeenTick = tick;
            SCAN_POINTS.confirm(key);
        }
        point.lastScanId = activeScanId;
        point.sourceBlockPos = sourceBlock == null ? null : sourceBlock.immutable();
        point.sourceBlockState = blockState;
        point.sourceEntity = entityObservation;
        // Enforced on every insert, so the store never exceeds the active profile's maxPoints by
        // more than the point just added.
        trimScanPoints();
        LidarMapData mapData = MAP_STORAGE.currentData();
        if (mapData != null) {
            // Face hits lie exactly on block boundaries, so each map coordinate is clamped inside
            // the source block's column. Example: a hit on the east face of the block at x=4 has
            // x=5.0 and is stored as 4.9999999, keeping it in column 4 instead of column 5.
            mapData.recordSample(
                    sourceBlock == null ? point.x
                            : Mth.clamp(point.x, sourceBlock.getX(), sourceBlock.getX() + 1.0 - 1.0E-7),
                    sourceBlock == null ? point.z
                            : Mth.clamp(point.z, sourceBlock.getZ(), sourceBlock.getZ() + 1.0 - 1.0E-7),
                    type, mapColor(type, blockState));
            mapData.recordPoint(point.x, point.y, point.z, type, mapColor(type, blockState));
        }
        return point;
    }

    /**
     * Colour a point is given on the map. Generic fluid is grey. Every non-block type, WATER and
     * LAVA included, uses its own type colour. Plain blocks are green for grass, moss, ferns,
     * vines, leaves, saplings and flowers, and grey otherwise.
     */
    private static int mapColor(ScanPointType type, BlockState state) {
        if (type == ScanPointType.FLUID) return 0xFFAFB5BF;
        if (type != ScanPointType.BLOCK) return type.color();
        if (state != null && (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.MOSS_CARPET) || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN)
                || state.is(Blocks.LARGE_FERN) || state.is(Blocks.VINE)
                || state.is(BlockTags.LEAVES) || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.FLOWERS))) return 0xFF64AF62;
        return 0xFFAFB5BF;
    }

    private static void onMapLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        updateMapContext(Minecraft.getInstance());
    }

    /**
     * Also called from updateMapContext with a null event when the connection disappears, so it
     * must not read the event. It tears down the running scan, sweep, sounds, anomaly state and
     * map storage, and resets every point set and all focus state.
     */
    private static void onMapLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        LidarDeathMarker.reset();
        LidarOverloadClient.reset();
        interruptScanSweep();
        FocusedScanSound.stopCurrent(Minecraft.getInstance());
        PhantomAnomaly.close();
        LidarScanSweep.cancel(Minecraft.getInstance());
        MAP_STORAGE.close();
        mapConnection = null;
        mapLevel = null;
        remoteWorldId = null;
        SCAN_POINTS.clear();
        PENDING_POINTS.clear();
        ENTITY_POINTS.clear();
        ENTITY_OBSERVATIONS.clear();
        scannerEnabled = false;
        focusWaiting = false;
        focusNextTick = 0L;
        focusRequestLevel = null;
        focusRequestItem = null;
    }

    /**
     * Keeps map storage and point sets in line with the live connection and level, in three
     * stages. With no connection, a previously seen one triggers the logout cleanup. A new
     * connection closes the old storage and reopens it: in singleplayer under the world save at
     * lidarvision/maps/<player uuid>, and on a remote server with a null directory until
     * onMapWorldId supplies one. A level change, including the first, clears points and focus
     * state and selects the new dimension by its id string.
     */
    private static void updateMapContext(Minecraft minecraft) {
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) {
            if (mapConnection != null) onMapLogout(null);
            return;
        }
        if (minecraft.level == null || minecraft.player == null) return;
        if (connection != mapConnection) {
            MAP_STORAGE.close();
            mapConnection = connection;
            mapLevel = null;
            remoteWorldId = null;
            Path directory = minecraft.getSingleplayerServer() == null
                    ? null
                    : minecraft.getSingleplayerServer().getWorldPath(LevelResource.ROOT)
                    .resolve("lidarvision/maps")
                    .resolve(minecraft.player.getUUID().toString());
            MAP_STORAGE.open(directory);
            PhantomAnomaly.open(directory);
        }
        if (mapLevel != minecraft.level) {
            focusWaiting = false;
            focusNextTick = 0L;
            FocusedScanSound.stopCurrent(minecraft);
            PhantomAnomaly.dimensionChanged();
            LidarScanSweep.cancel(minecraft);
            SCAN_POINTS.clear();
            PENDING_POINTS.clear();
            ENTITY_POINTS.clear();
            ENTITY_OBSERVATIONS.clear();
            mapLevel = minecraft.level;
            MAP_STORAGE.selectDimension(
                    minecraft.level.dimension().location().toString());
        }
    }

    /**
     * Handles the world id sent by a remote server. Ids from a stale connection, in singleplayer,
     * or equal to the current one are ignored. The directory is
     * gameDirectory/lidarvision/maps/servers/<fileKey of the server address>/<world id>/<player
     * uuid>. The first id binds that directory to the storage opened at login. A later, different
     * id reopens storage there, and clearing mapLevel makes the following updateMapContext
     * reselect the dimension and drop the old world's points.
     */
    private static void onMapWorldId(UUID remoteWorldId, Connection connection) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null
                || minecraft.getConnection().getConnection() != connection) return;
        updateMapContext(minecraft);
        if (minecraft.getSingleplayerServer() != null
                || minecraft.player == null
                || remoteWorldId.equals(LidarVisionClient.remoteWorldId)) return;
        boolean firstWorld = LidarVisionClient.remoteWorldId == null;
        LidarVisionClient.remoteWorldId = remoteWorldId;
        String server = minecraft.getCurrentServer() == null
                ? connection.getRemoteAddress().toString()
                : minecraft.getCurrentServer().ip;
        var directory = minecraft.gameDirectory.toPath()
                .resolve("lidarvision/maps/servers")
                .resolve(LidarMapStorage.fileKey(server))
                .resolve(remoteWorldId.toString())
                .resolve(minecraft.player.getUUID().toString());
        if (firstWorld) {
            MAP_STORAGE.bindPersistentDirectory(directory);
            PhantomAnomaly.bind(directory);
            return;
        }
        MAP_STORAGE.open(directory);
        PhantomAnomaly.open(directory);
        mapLevel = null;
        updateMapContext(minecraft);
    }

    /**
     * Every condition a focus beam needs on each tick: a live player with no screen open and the
     * game not paused, the focus key held, the scanner on with a lidar equipped, and no overload,
     * interference or sweep in progress.
     */
    private static boolean focusAllowed(Minecraft minecraft) {
        return minecraft.player != null
                && minecraft.level != null
                && minecraft.player.isAlive()
                && minecraft.screen == null
                && !minecraft.isPaused()
                && FOCUS_KEY.isDown()
                && scannerEnabled
                && hasEquippedLidar(minecraft)
                && !LidarOverloadClient.broken()
                && !EchoInterferenceClient.blocked()
                && !LidarScanSweep.active();
    }

    /**
     * Runs every tick. The overload state is ticked with whether focusing is allowed, and focus
     * clicks are drained because only the held state counts. A pending request expires after 20
     * ticks: sent at tick 1000, it is dropped at 1021, where 21 > 20. A new request is sent only
     * when allowed, with no scan running, no request pending, the interval elapsed, no item
     * cooldown and the channel present.
     */
    private static void tickFocusedScan(Minecraft minecraft) {
        LidarOverloadClient.tick(minecraft, focusAllowed(minecraft));
        while (FOCUS_KEY.consumeClick()) {
        }
        if (focusWaiting && (minecraft.level != focusRequestLevel
                || minecraft.level.getGameTime() - focusRequestTick > 20L)) {
            focusWaiting = false;
        }
        if (!focusAllowed(minecraft) || scanWork != null || focusWaiting
                || minecraft.level.getGameTime() < focusNextTick) return;
        ItemStack lidar = LidarEquipmentSlot.equipped(minecraft.player);
        if (minecraft.player.getCooldowns().isOnCooldown(lidar.getItem())
                || minecraft.getConnection() == null
                || !minecraft.getConnection().hasChannel(LidarScanNetwork.FocusRequest.TYPE)) return;
        focusWaiting = true;
        focusRequestLevel = minecraft.level;
        focusRequestItem = lidar.getItem();
        focusRequestTick = minecraft.level.getGameTime();
        // The interval is paced by a profile inferred from the item: the base scanner maps to
        // BASIC, the improved one to IMPROVED and any other lidar to ADVANCED. The server reply
        // carries the profile actually used.
        ScannerProfile requested = lidar.is(LidarVision.LIDAR_SCANNER.get())
                ? ScannerProfile.BASIC
                : lidar.is(LidarVision.LIDAR_SCANNER_IMPROVED.get())
                ? ScannerProfile.IMPROVED
                : ScannerProfile.ADVANCED;
        focusNextTick = focusRequestTick + FocusedScan.interval(requested);
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new LidarScanNetwork.FocusRequest());
    }

    /**
     * Handles the server's answer to a focus request. A negative index is a refusal and allows a
     * retry on the next tick. Otherwise the reply must still match the request's level and item,
     * focusing must still be allowed and no scan may be running. Boosting scales the beam length
     * and disc radius by 1.2 and the ray count by 1.5; a profile with maxDistance 20 reaches 24
     * blocks.
     */
    private static void onFocusedScan(int profileIndex, long token) {
        Minecraft mc = Minecraft.getInstance();
        if (!focusWaiting) return;
        focusWaiting = false;
        if (profileIndex < 0) {
            focusNextTick = mc.level == null ? 0 : mc.level.getGameTime() + 1;
            return;
        }
        if (!focusAllowed(mc) || mc.level != focusRequestLevel
                || !LidarEquipmentSlot.equipped(mc.player).is(focusRequestItem)
                || profileIndex < 0 || profileIndex >= ScannerProfile.values().length
                || scanWork != null) return;
        activeProfile = ScannerProfile.values()[profileIndex];
        echoScanToken = token;
        boolean boosted = LidarOverloadClient.authorizedBoost;
        focusedDistance = activeProfile.maxDistance * (boosted ? 1.2 : 1.0);
        updateMapContext(mc);
        FocusedScanSound.authorized(mc, activeProfile);
        // Pending sweep points are revealed here because focused points skip the sweep, and a
        // later sweep must not leave these hidden.
        for (ScanPoint point : PENDING_POINTS) point.revealed = true;
        PENDING_POINTS.clear();
        ENTITY_OBSERVATIONS.clear();
        activeScanId = ++scanSequence;
        scanProjection = ScanProjection.capture(mc);
        scanRaycast = new LidarRaycast();
        scanLevel = mc.level;
        scanPlayer = mc.player;
        scanItem = focusRequestItem;
        focusedWork = true;
        scanWork = new LidarScanWork();
        Vec3 origin = mc.player.getEyePosition();
        Vec3 look = mc.player.getLookAngle().normalize();
        // Horizontal axis perpendicular to the view. When looking straight up or down it
        // degenerates, and east is used instead. up is then side × look, so the three axes are
        // orthogonal.
        Vec3 sideAxis = new Vec3(-look.z, 0, look.x);
        if (sideAxis.lengthSqr() < 1.0E-8) sideAxis = new Vec3(1, 0, 0);
        Vec3 side = sideAxis.normalize();
        Vec3 up = side.cross(look).normalize();
        Map<BlockPos, BlockState> focusedStates = new HashMap<>();
        // The entity search box is grown by the beam length plus 1.2 times the disc radius, the
        // largest boosted radius, so mobs near the disc's rim are included.
        List<LivingEntity> focusedEntities = mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(focusedDistance
                        + FocusedScan.radius(activeProfile) * 1.2),
                entity -> entity != mc.player && entity.isAlive() && !entity.isSpectator());
        List<ItemEntity> focusedItems = mc.level.getEntitiesOfClass(ItemEntity.class,
                mc.player.getBoundingBox().inflate(focusedDistance), Entity::isAlive);
        Map<Integer, LidarMobSurface> focusedSurfaces = new HashMap<>();
        // Existing points within the beam's horizontal reach are checked 64 per slice. A point
        // inside the focus area whose block (in a loaded chunk) has changed state, or whose entity
        // is gone or no longer matches its snapshot, is forgotten. The step reports done when the
        // iterator is exhausted.
        var existingFocusedPoints = new ArrayList<>(SCAN_POINTS
                .nearbySnapshot(origin.x, origin.z, focusedDistance));
        var focusedValidationPoints = existingFocusedPoints.iterator();
        scanWork.addStep(() -> {
            int invalidationBudget = 64;
            while (invalidationBudget-- > 0 && focusedValidationPoints.hasNext()) {
                ScanPoint point = focusedValidationPoints.next();
                if (!isInsideScanArea(new Vec3(point.x, point.y, point.z),
                        origin, look, side, up)) continue;
                if (point.sourceBlockPos != null && mc.level.hasChunkAt(point.sourceBlockPos)
                        && !focusedStates.computeIfAbsent(point.sourceBlockPos,
                        mc.level::getBlockState).equals(point.sourceBlockState)) {
                    forgetPoint(point);
                } else if (point.sourceEntity != null) {
                    Entity source = mc.level.getEntity(point.sourceEntity.id());
                    if (source == null || !source.isAlive()
                            || !point.sourceEntity.equals(EntityObservation.capture(source))) {
                        forgetPoint(point);
                    }
                }
            }
            return !focusedValidationPoints.hasNext();
        });
        // Ray count is truncated after boosting; 40 rays become 60.
        for (int ray = 0; ray < (int) (FocusedScan.rays(activeProfile)
                * (boosted ? 1.5 : 1.0)); ray++) {
            scanWork.add(() -> {
                // Taking the square root of a uniform number spreads rays evenly over the disc's
                // area. Half of them land within radius/√2, because sqrt(u) < 1/√2 exactly when u
                // < 0.5.
                double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2.0);
                double radius = Math.sqrt(ThreadLocalRandom.current().nextDouble())
                        * FocusedScan.radius(activeProfile) * (boosted ? 1.2 : 1.0);
                // Each ray aims at a random point on a disc centred focusedDistance ahead and
                // lying in the side/up plane.
                Vec3 target = origin.add(look.scale(focusedDistance))
                        .add(side.scale(Math.cos(angle) * radius))
                        .add(up.scale(Math.sin(angle) * radius));
                // With a non-basic profile and the eyes under water, rays pass through fluids.
                // Otherwise any fluid surface stops them.
                boolean water = activeProfile != ScannerProfile.BASIC
                        && mc.player.isEyeInFluid(FluidTags.WATER);
                HitResult hit = scanRaycast.clip(mc.level, new ClipContext(origin, target,
                        ClipContext.Block.COLLIDER,
                        water ? ClipContext.Fluid.NONE
                                : ClipContext.Fluid.ANY,
                        mc.player) {
                    // Chooses which shape a ray hits. The dragon egg and veins use
                    // LidarBlockSurface shapes, and vegetation with a surface uses its outline.
                    // Non-basic profiles also use the outline for themed or nether blocks, or for
                    // any non-air block in the Nether, so non-colliding blocks such as portals
                    // register. Everything else uses the collision shape.
                    @Override
                    public VoxelShape getBlockShape(BlockState state, BlockGetter world, BlockPos pos) {
                        if (state.is(Blocks.DRAGON_EGG) || LidarBlockSurface.isVein(state))
                            return LidarBlockSurface.shape(state);
                        if (LidarVegetation.hasSurface(state))
                            return state.getShape(world, pos);
                        if (activeProfile != ScannerProfile.BASIC && !state.isAir()
                                && (mc.level.dimension() == Level.NETHER
                                || classifyThemedBlock(state) != ScanPointType.BLOCK
                                || isNetherBlock(state))) return state.getShape(world, pos);
                        return super.getBlockShape(state, world, pos);
                    }
                });
                // Every ray's start and end are passed on, whether or not it hit anything.
                PhantomAnomaly.onRay(mc, origin, hit.getLocation());
                // An echo eater on the ray is reported with fraction 0 when a token exists,
                // independent of the sweep order used by normal scans.
                LivingEntity echoTarget = EchoRayHit.first(origin, hit.getLocation(), focusedEntities);
                if (echoTarget instanceof EchoEaterEntity && echoScanToken > 0L) {
                    Vec3 location = hit.getLocation();
                    EchoInterferenceClient.schedule(mc, new LidarScanNetwork.EchoHit(echoScanToken,
                            echoTarget.getId(), location.x, location.y, location.z), 0.0);
                }
                // Keeps whatever is nearest along the ray among the block hit point, mobs and
                // items. Bodiless mobs count only for ADVANCED.
                Vec3 best = hit.getLocation();
                LivingEntity bestMob = null;
                ItemEntity bestItem = null;
                for (LivingEntity mob : focusedEntities) {
                    if (mob instanceof BodilessEntity && activeProfile != ScannerProfile.ADVANCED)
                        continue;
                    // A cheap test against the box inflated by 0.5 skips mobs the ray cannot reach
                    // before any surface is built.
                    if (mob.getBoundingBox().inflate(0.5).clip(origin, target).isEmpty()) continue;
                    // BASIC clips the bounding box. Other profiles hit a captured mob surface,
                    // built once per mob per focused scan and reused for all its rays.
                    Vec3 candidate = activeProfile == ScannerProfile.BASIC
                            ? mob.getBoundingBox().clip(origin, target).orElse(null)
                            : focusedSurfaces.computeIfAbsent(mob.getId(), ignored ->
                            LidarMobSurface.capture(mc, mob))
                            .hit(mob.position(), origin, target);
                    if (candidate != null
                            && candidate.distanceToSqr(origin) < best.distanceToSqr(origin)) {
                        best = candidate;
                        bestMob = mob;
                        bestItem = null;
                    }
                }
                for (ItemEntity item : focusedItems) {
                    Vec3 candidate = item.getBoundingBox().clip(origin, target).orElse(null);
                    if (candidate != null
                            && candidate.distanceToSqr(origin) < best.distanceToSqr(origin)) {
                        best = candidate;
                        bestMob = null;
                        bestItem = item;
                    }
                }
                // The mob path is given Double.MAX_VALUE as range, so focused mob hits are not cut
                // by distance. With no mob or item, only an actual block hit is recorded; a ray
                // that hits nothing adds no point.
                long tick = mc.level.getGameTime();
                if (bestMob != null) {
                    addMobScanPoint(mc, bestMob, origin, tick, best, Double.MAX_VALUE, look, side, up);
                } else if (bestItem != null) {
                    recordScanPoint(best, tick, ScanPointType.ITEM, null, null, bestItem);
                } else if (hit instanceof BlockHitResult blockHit
                        && hit.getType() == HitResult.Type.BLOCK) {
                    recordBlockHit(mc, blockHit, tick, focusedStates);
                }
            });
        }
    }


    /**
     * Ray caster shared by all clips of the current scan. Each scan installs a fresh one before
     * casting.
     */
    private static LidarRaycast scanRaycast = new LidarRaycast();

    /**
     * Runs a complete scan in a single call by draining every slice of a freshly prepared work at
     * once.
     */
    private static void performScan(Minecraft minecraft) {
        scanProjection = ScanProjection.capture(minecraft);
        LidarScanWork work = new LidarScanWork();
        prepareScan(minecraft, work, minecraft.player.getEyePosition(),
                minecraft.player.getLookAngle().normalize());
        while (!work.done()) work.runSlice();
    }

    /**
     * Builds the sweep scan as ordered work. First, validation (128 points per slice) notes
     * changed blocks and entities. Then one item forgets the changed entities, and a removal pass
     * (128 per slice) forgets points of changed blocks. After that come living-entity sampling,
     * one item per grid row of rays, and finally dropped items. Removal has to follow validation
     * because changedBlocks is filled only there.
     */
    private static void prepareScan(Minecraft minecraft,
                                    LidarScanWork work,
                                    Vec3 eye,
                                    Vec3 look) {
        if (minecraft.level == null || minecraft.player == null) return;
        updateMapContext(minecraft);
        scanRaycast = new LidarRaycast();
        long tick = minecraft.level.getGameTime();
        // Looking straight up or down leaves no horizontal heading, so east stands in for it.
        Vec3 right = (look.x * look.x + look.z * look.z < 1.0E-8 ? new Vec3(1, 0, 0)
                : new Vec3(-look.z, 0, look.x)).normalize();
        Vec3 up = right.cross(look).normalize();
        activeScanId = ++scanSequence;
        ENTITY_OBSERVATIONS.clear();
        Map<BlockPos, BlockState> stateCache = new HashMap<>();
        Map<Integer, EntityObservation> currentEntities = new HashMap<>();
        Set<UUID> changedEntities = new HashSet<>();
        Set<BlockPos> changedBlocks = new HashSet<>();
        // Snapshot of points within 1.7 × maxDistance horizontally. The actual cut is
        // isInsideScanArea, so points outside the current frustum survive.
        var existingPoints = new ArrayList<>(SCAN_POINTS.nearbySnapshot(eye.x, eye.z,
                activeProfile.maxDistance * 1.7));
        var validationPoints = existingPoints.iterator();
        work.addStep(() -> {
            int validated = 0;
            while (validated++ < 128 && validationPoints.hasNext()) {
                ScanPoint point = validationPoints.next();
                if (!isInsideScanArea(new Vec3(point.x, point.y, point.z),
                        eye, look, right, up)) continue;
                if (point.sourceBlockPos != null) {
                    if (minecraft.level.hasChunkAt(point.sourceBlockPos)) {
                        BlockState current = stateCache.computeIfAbsent(point.sourceBlockPos,
                                minecraft.level::getBlockState);
                        if (!current.equals(point.sourceBlockState))
                            changedBlocks.add(point.sourceBlockPos);
                    }
                    continue;
                }
                if (point.sourceEntity == null) continue;
                EntityObservation source = point.sourceEntity;
                // Entity points in unloaded chunks are left alone. currentEntities caches one
                // lookup per id, storing null for an entity that is gone or dead, so that id
                // counts as changed.
                if (!minecraft.level.hasChunkAt(
                        BlockPos.containing(point.x, point.y, point.z))) continue;
                if (!currentEntities.containsKey(source.id())) {
                    Entity entity = minecraft.level.getEntity(source.id());
                    currentEntities.put(source.id(),
                            entity == null || !entity.isAlive() ? null
                                    : EntityObservation.capture(entity));
                }
                if (!source.equals(currentEntities.get(source.id()))) {
                    changedEntities.add(source.uuid());
                }
            }
            return !validationPoints.hasNext();
        });
        work.add(() -> {
            for (UUID entityId : changedEntities) forgetEntity(entityId);
        });
        var removalPoints = existingPoints.iterator();
        work.addStep(() -> {
            int removals = 0;
            while (removals++ < 128 && removalPoints.hasNext()) {
                ScanPoint point = removalPoints.next();
                if (point.sourceBlockPos != null
                        && changedBlocks.contains(point.sourceBlockPos)) {
                    forgetPoint(point);
                }
            }
            return !removalPoints.hasNext();
        });
        // Grid of rays across a square of half-width areaSize placed maxDistance ahead. side =
        // max(2, ceil(√raysPerScan)): 100 rays give side 10, and BASIC's areaSize 6 then gives a
        // step of 12/9 ≈ 1.33 with jitter ±0.67, clamped back into the square.
        double distance = activeProfile.maxDistance;
        ClipContext.Fluid fluidMode = activeProfile != ScannerProfile.BASIC
                && minecraft.player.isEyeInFluid(FluidTags.WATER)
                ? ClipContext.Fluid.NONE
                : ClipContext.Fluid.ANY;
        double areaSize = switch (activeProfile) {
            case BASIC -> 6.0;
            case IMPROVED -> 11.0;
            case ADVANCED -> 16.0;
        };
        int side = Math.max(2, (int) Math.ceil(Math.sqrt(activeProfile.raysPerScan)));
        List<LivingEntity> visibleEntities = minecraft.level.getEntitiesOfClass(LivingEntity.class,
                minecraft.player.getBoundingBox().inflate(distance + areaSize),
                entity -> entity != minecraft.player
                        && entity.isAlive() && !entity.isSpectator());
        // Held in an array so the ray lambdas can update it. An echo hit is reported only when its
        // screen fraction is lower, meaning higher on screen, than every earlier report in this
        // scan.
        double[] bestEchoFraction = {Double.POSITIVE_INFINITY};
        // Computed once, so echo checks are skipped entirely when no echo eater is in range.
        boolean canReportEcho = visibleEntities.stream()
                .anyMatch(entity -> entity instanceof EchoEaterEntity);

        scanLivingEntities(work, minecraft, eye, tick, look, right, up);
        // Rows run from the top (+areaSize) down, one row per work item. The cap sliceRow·side +
        // column < raysPerScan cuts the highest rows: with 90 rays and side 10, rows 0–8 take all
        // 90 and the top row casts none.
        for (int row = side - 1; row >= 0; row--) {
            final int sliceRow = row;
            work.add(() -> {
                for (int column = 0; column < side
                        && sliceRow * side + column < activeProfile.raysPerScan; column++) {
                    double step = 2.0 * areaSize / (side - 1);
                    double jitter = step * 0.5;
                    double sideOffset = -areaSize + 2.0 * areaSize
                            * column / (side - 1)
                            + ThreadLocalRandom.current().nextDouble(-jitter, jitter);
                    double upOffset = -areaSize + 2.0 * areaSize
                            * sliceRow / (side - 1)
                            + ThreadLocalRandom.current().nextDouble(-jitter, jitter);
                    sideOffset = Math.max(-areaSize, Math.min(areaSize, sideOffset));
                    upOffset = Math.max(-areaSize, Math.min(areaSize, upOffset));
                    Vec3 end = eye.add(look.scale(distance))
                            .add(right.scale(sideOffset)).add(up.scale(upOffset));
                    var result = scanRaycast.clip(minecraft.level, new ClipContext(
                            eye, end, ClipContext.Block.COLLIDER, fluidMode, minecraft.player) {
                        @Override
                        public VoxelShape getBlockShape(BlockState state,
                                                        BlockGetter world,
                                                        BlockPos pos) {
                            if (state.is(Blocks.DRAGON_EGG) || LidarBlockSurface.isVein(state))
                                return LidarBlockSurface.shape(state);
                            if (LidarVegetation.hasSurface(state))
                                return state.getShape(world, pos);
                            // Non-basic profiles hit the full outline of nether and themed blocks.
                            if (activeProfile != ScannerProfile.BASIC && !state.isAir()
                                    && (minecraft.level.dimension() == Level.NETHER
                                    || classifyThemedBlock(state) != ScanPointType.BLOCK
                                    || isNetherBlock(state))) {
                                return state.getShape(world, pos);
                            }
                            return super.getBlockShape(state, world, pos);
                        }
                    });
                    PhantomAnomaly.onRay(minecraft, eye, result.getLocation());
                    if (canReportEcho && echoScanToken > 0
                            && minecraft.getConnection() != null
                            && minecraft.getConnection().hasChannel(
                            LidarScanNetwork.EchoHit.TYPE)) {
                        LivingEntity echoEater = EchoRayHit.first(eye, result.getLocation(), visibleEntities);
                        if (echoEater instanceof EchoEaterEntity) {
                            Vec3 hit = result.getLocation();
                            // The fraction is taken where the ray enters the echo eater's box; if
                            // the clip misses, the eye position is used.
                            Vec3 visibleSurface = echoEater.getBoundingBox().clip(eye, hit)
                                    .orElse(eye);
                            double fraction = scanProjection.fraction(visibleSurface);
                            if (fraction < bestEchoFraction[0]) {
                                bestEchoFraction[0] = fraction;
                                EchoInterferenceClient.schedule(minecraft,
                                        new LidarScanNetwork.EchoHit(echoScanToken,
                                                echoEater.getId(), hit.x, hit.y, hit.z), fraction);
                            }
                        }
                    }
                    // Misses record nothing, so open sky adds no points.
                    if (result.getType() == HitResult.Type.BLOCK) {
                        recordBlockHit(minecraft, result, tick, stateCache);
                    }
                }
            });
        }

        work.add(() -> scanDroppedItems(minecraft, eye, tick, look, right, up));
    }

    /**
     * Classifies one block hit and records it. The cache avoids repeated block-state reads within
     * a scan. A fluid surface is a block with fluid and no collision shape, which rays reach when
     * fluids are not ignored. An ore type applies only when the hit falls on one of the face's ore
     * spots; elsewhere the block is classified as basic, so ore faces show as speckles.
     */
    private static void recordBlockHit(Minecraft minecraft,
                                       BlockHitResult blockHit,
                                       long tick,
                                       Map<BlockPos, BlockState> stateCache) {
        BlockPos blockPos = blockHit.getBlockPos();
        BlockState state = stateCache.computeIfAbsent(blockPos, minecraft.level::getBlockState);
        FluidState fluidState = state.getFluidState();
        // Only non-basic profiles use the themed classification.
        // Precedence is themed block, then open fluid surface, then ore spot, then basic block.
        ScanPointType themedType = activeProfile == ScannerProfile.BASIC
                ? ScanPointType.BLOCK : classifyThemedBlock(state);
        boolean fluidSurface = !fluidState.isEmpty()
                && state.getCollisionShape(minecraft.level, blockPos).isEmpty();
        ScanPointType type = ScanPointType.BLOCK;
        if (themedType != ScanPointType.BLOCK) {
            type = themedType;
        } else if (fluidSurface) {
            type = fluidState.is(FluidTags.LAVA) ? ScanPointType.LAVA
                    : fluidState.is(FluidTags.WATER) ? ScanPointType.WATER
                    : ScanPointType.FLUID;
        } else {
            ScanPointType oreType = null;
            if (state.is(BlockTags.COAL_ORES)) oreType = ScanPointType.COAL_ORE;
            else if (state.is(BlockTags.IRON_ORES)) oreType = ScanPointType.IRON_ORE;
            else if (state.is(BlockTags.COPPER_ORES)) oreType = ScanPointType.COPPER_ORE;
            else if (state.is(BlockTags.GOLD_ORES)) oreType = ScanPointType.GOLD_ORE;
            else if (state.is(BlockTags.REDSTONE_ORES)) oreType = ScanPointType.REDSTONE_ORE;
            else if (state.is(BlockTags.LAPIS_ORES)) oreType = ScanPointType.LAPIS_ORE;
            else if (state.is(BlockTags.EMERALD_ORES)) oreType = ScanPointType.EMERALD_ORE;
            else if (state.is(BlockTags.DIAMOND_ORES)) oreType = ScanPointType.DIAMOND_ORE;
            else if (state.is(Blocks.NETHER_QUARTZ_ORE)) oreType = ScanPointType.QUARTZ_ORE;
            else if (state.is(Blocks.ANCIENT_DEBRIS)) oreType = ScanPointType.ANCIENT_DEBRIS;
            type = oreType != null && isOreClusterPoint(blockPos, blockHit)
                    ? oreType : classifyBasicBlock(state);
        }
        ScanPoint point = recordScanPoint(blockHit.getLocation(), tick, type, blockPos, state);
        // Non-basic profiles in the Nether, or on nether blocks, tint plain points with the
        // block's map colour compressed to 40–244 per channel: 0 → 40, 200 → 200, 255 → 244.
        if (activeProfile != ScannerProfile.BASIC
                && !type.hasRecognitionColor()
                && (minecraft.level.dimension() == Level.NETHER || isNetherBlock(state))) {
            int vanillaColor = fluidSurface
                    ? type.color()
                    : state.getMapColor(minecraft.level, blockPos).col;
            point.surfaceColor = 0xFF000000
                    | (((vanillaColor >> 16 & 0xFF) * 4 / 5 + 40) << 16)
                    | (((vanillaColor >> 8 & 0xFF) * 4 / 5 + 40) << 8)
                    | ((vanillaColor & 0xFF) * 4 / 5 + 40);
        }

    }

    /**
     * Captures an entity once per scan by id. On that first capture, one arbitrary stored point of
     * the entity serves as anchor. If the anchor is missing or its snapshot differs in position,
     * box, rotation, walk animation, pose or age, all of the entity's points are forgotten so its
     * old silhouette does not linger.
     */
    private static EntityObservation observeEntity(Entity entity) {
        return ENTITY_OBSERVATIONS.computeIfAbsent(entity.getId(), ignored -> {
            EntityObservation observation = EntityObservation.capture(entity);
            Set<PointKey> existing = ENTITY_POINTS.get(entity.getUUID());
            if (existing != null && !existing.isEmpty()) {
                ScanPoint anchor = SCAN_POINTS.get(existing.iterator().next());
                if (anchor == null || !observation.equals(anchor.sourceEntity)) {
                    forgetEntity(entity.getUUID());
                }
            }
            return observation;
        });
    }

    private static void forgetEntity(UUID entityId) {
        Set<PointKey> points = ENTITY_POINTS.remove(entityId);
        if (points == null) return;
        for (PointKey key : points) {
            ScanPoint point = SCAN_POINTS.get(key);
            if (point != null) forgetPoint(point);
        }
    }

    /**
     * Removes a point everywhere it is held: the store, the entity index, and the map's 3D point
     * and sample. The sample coordinates are clamped exactly as when recorded, so the removal hits
     * the same column.
     */
    private static void forgetPoint(ScanPoint point) {
        SCAN_POINTS.remove(point.key);
        detachEntityPoint(point);
        LidarMapData mapData = MAP_STORAGE.currentData();
        if (mapData != null) {
            mapData.removePoint(point.x, point.y, point.z, point.type);
            mapData.removeSample(point.sourceBlockPos == null ? point.x
                            : Mth.clamp(point.x, point.sourceBlockPos.getX(),
                            point.sourceBlockPos.getX() + 1.0 - 1.0E-7),
                    point.sourceBlockPos == null ? point.z
                            : Mth.clamp(point.z, point.sourceBlockPos.getZ(),
                            point.sourceBlockPos.getZ() + 1.0 - 1.0E-7),
                    point.type);
        }
    }

    /**
     * Evicts through removeOldest until the store fits maxPoints, and detaches each evicted point
     * from the entity index.
     */
    private static void trimScanPoints() {
        while (SCAN_POINTS.size() > activeProfile.maxPoints) {
            ScanPoint oldest = SCAN_POINTS.removeOldest();
            if (oldest != null) detachEntityPoint(oldest);
        }
    }

    /**
     * An entity's set is removed once empty, so ENTITY_POINTS holds no empty entries.
     */
    private static void detachEntityPoint(ScanPoint point) {
        if (point.sourceEntity == null) return;
        Set<PointKey> points = ENTITY_POINTS.get(point.sourceEntity.uuid());
        if (points != null && points.remove(point.key) && points.isEmpty()) {
            ENTITY_POINTS.remove(point.sourceEntity.uuid());
        }
    }

    /**
     * Block type for echo arrows. It always applies themed classification and counts the whole
     * face as ore, with no spot test. Unlike recordBlockHit, ores are checked before fluid
     * surfaces, and generic fluids fall through to basic classification.
     */
    static ScanPointType echoArrowBlockType(BlockState state, BlockPos pos) {
        ScanPointType themed = classifyThemedBlock(state);
        if (themed != ScanPointType.BLOCK) return themed;
        if (state.is(BlockTags.COAL_ORES)) return ScanPointType.COAL_ORE;
        if (state.is(BlockTags.IRON_ORES)) return ScanPointType.IRON_ORE;
        if (state.is(BlockTags.COPPER_ORES)) return ScanPointType.COPPER_ORE;
        if (state.is(BlockTags.GOLD_ORES)) return ScanPointType.GOLD_ORE;
        if (state.is(BlockTags.REDSTONE_ORES)) return ScanPointType.REDSTONE_ORE;
        if (state.is(BlockTags.LAPIS_ORES)) return ScanPointType.LAPIS_ORE;
        if (state.is(BlockTags.EMERALD_ORES)) return ScanPointType.EMERALD_ORE;
        if (state.is(BlockTags.DIAMOND_ORES)) return ScanPointType.DIAMOND_ORE;
        if (state.is(Blocks.NETHER_QUARTZ_ORE)) return ScanPointType.QUARTZ_ORE;
        if (state.is(Blocks.ANCIENT_DEBRIS)) return ScanPointType.ANCIENT_DEBRIS;
        if (state.getCollisionShape(Minecraft.getInstance().level, pos).isEmpty()) {
            if (state.getFluidState().is(FluidTags.LAVA)) return ScanPointType.LAVA;
            if (state.getFluidState().is(FluidTags.WATER)) return ScanPointType.WATER;
        }
        return classifyBasicBlock(state);
    }

    /**
     * Checked for every profile. Colony heart and lichen come first, so even BASIC distinguishes
     * them, followed by workstation, storage, door, bed and similar types.
     */
    private static ScanPointType classifyBasicBlock(BlockState state) {
        if (state.is(BedLichenEvent.HEART.get())) return ScanPointType.COLONY_HEART;
        if (state.is(BedLichenEvent.LICHEN.get()) || state.is(Blocks.GLOW_LICHEN))
            return ScanPointType.PULSING_LICHEN;
        if (state.is(Blocks.FURNACE) || state.is(Blocks.BLAST_FURNACE) || state.is(Blocks.SMOKER))
            return ScanPointType.FURNACE;
        if (state.is(Blocks.CRAFTING_TABLE)) return ScanPointType.CRAFTING_TABLE;
        if (state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST) || state.is(Blocks.ENDER_CHEST)
                || state.is(Blocks.BARREL) || state.is(BlockTags.SHULKER_BOXES))
            return ScanPointType.STORAGE;
        if (state.is(BlockTags.DOORS) || state.is(BlockTags.TRAPDOORS)) return ScanPointType.DOOR;
        if (state.is(BlockTags.BEDS)) return ScanPointType.BED;
        if (state.is(BlockTags.ANVIL)) return ScanPointType.ANVIL;
        if (state.is(Blocks.ENCHANTING_TABLE)) return ScanPointType.ENCHANTING_TABLE;
        if (state.is(Blocks.BREWING_STAND)) return ScanPointType.BREWING_STAND;
        return ScanPointType.BLOCK;
    }

    /**
     * Types used only by non-basic profiles, ahead of fluid and ore classification. Anything
     * unmatched returns BLOCK, which callers read as "not themed".
     */
    private static ScanPointType classifyThemedBlock(BlockState state) {
        if (state.is(BedLichenEvent.HEART.get())) return ScanPointType.COLONY_HEART;
        if (state.is(BedLichenEvent.LICHEN.get()) || state.is(Blocks.GLOW_LICHEN))
            return ScanPointType.PULSING_LICHEN;
        if (state.is(Blocks.SCULK)) return ScanPointType.SCULK;
        if (state.is(Blocks.SCULK_VEIN)) return ScanPointType.SCULK_VEIN;
        if (state.is(Blocks.SCULK_SENSOR) || state.is(Blocks.CALIBRATED_SCULK_SENSOR))
            return ScanPointType.SCULK_SENSOR;
        if (state.is(Blocks.SCULK_CATALYST)) return ScanPointType.SCULK_CATALYST;
        if (state.is(Blocks.SCULK_SHRIEKER)) return ScanPointType.SCULK_SHRIEKER;
        if (state.is(Blocks.NETHER_PORTAL)) return ScanPointType.NETHER_PORTAL;
        if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN))
            return ScanPointType.PORTAL_OBSIDIAN;
        if (state.is(Blocks.END_PORTAL) || state.is(Blocks.END_GATEWAY))
            return ScanPointType.END_PORTAL;
        if (state.is(Blocks.END_PORTAL_FRAME)) return ScanPointType.END_PORTAL_FRAME;
        return ScanPointType.BLOCK;
    }

    private static boolean isNetherBlock(BlockState state) {
        return NETHER_BLOCK_CACHE.computeIfAbsent(state.getBlock(),
                LidarVisionClient::isNetherBlock);
    }

    /**
     * Name-based test limited to the minecraft namespace, so modded blocks are never counted.
     * Examples: crimson_planks matches by prefix, quartz_block by "quartz_", and bone_block by
     * exact name.
     */
    private static boolean isNetherBlock(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (!id.getNamespace().equals("minecraft")) return false;
        String path = id.getPath();
        return path.contains("nether")
                || path.startsWith("crimson_") || path.startsWith("warped_")
                || path.startsWith("soul_") || path.contains("blackstone")
                || path.contains("basalt") || path.startsWith("quartz_")
                || path.startsWith("smooth_quartz") || path.startsWith("chiseled_quartz")
                || path.startsWith("weeping_vines") || path.startsWith("twisting_vines")
                || path.equals("ancient_debris") || path.equals("magma_block")
                || path.equals("glowstone") || path.equals("shroomlight")
                || path.equals("bone_block") || path.equals("gilded_blackstone");
    }


    /**
     * Focused scans delegate to FocusedScan.inside with the beam length. Sweep scans use a square
     * pyramid whose half-width grows linearly with depth up to maxDistance. At depth 8, IMPROVED
     * allows 11·8/16 = 5.5 blocks sideways and up.
     */
    private static boolean isInsideScanArea(Vec3 point, Vec3 origin,
                                            Vec3 look, Vec3 right, Vec3 up) {
        Vec3 relative = point.subtract(origin);

        if (focusedWork) {
            return FocusedScan.inside(activeProfile, relative.dot(look),
                    relative.dot(right), relative.dot(up), focusedDistance);
        }

        double depth = relative.dot(look);
        if (depth <= 0.0 || depth > activeProfile.maxDistance) return false;
        double fieldRadius = switch (activeProfile) {
            case BASIC -> 6.0 * depth / 12.0;
            case IMPROVED -> 11.0 * depth / 16.0;
            case ADVANCED -> 16.0 * depth / 24.0;
        };
        double sideDistance = Math.abs(relative.dot(right));
        double upDistance = Math.abs(relative.dot(up));
        return sideDistance <= fieldRadius && upDistance <= fieldRadius;
    }

    /**
     * Decides whether a hit falls on an ore spot of its face. The hit is mapped to face-local u,v
     * in [0,1] using the two axes lying in the face. Four circles with centres in [0.12, 0.88] and
     * radii in [0.14, 0.24] are drawn from a Random seeded by block position and face. The same
     * face therefore has the same spots on every scan.
     */
    private static boolean isOreClusterPoint(BlockPos pos, BlockHitResult hit) {
        Vec3 point = hit.getLocation();
        Direction.Axis axis = hit.getDirection().getAxis();
        double u;
        double v;
        switch (axis) {
            case Y -> {
                u = point.x - pos.getX();
                v = point.z - pos.getZ();
            }
            case X -> {
                u = point.z - pos.getZ();
                v = point.y - pos.getY();
            }
            default -> {
                u = point.x - pos.getX();
                v = point.y - pos.getY();
            }
        }

        // java.util.Random with a fixed seed gives the same sequence each time, which is what
        // keeps the spots stable.
        long faceSeed = pos.asLong() * 31L + hit.getDirection().ordinal() * -7046029254386353131L;
        Random random = new Random(faceSeed);

        for (int i = 0; i < 4; i++) {
            double centerU = 0.12 + random.nextDouble() * 0.76;
            double centerV = 0.12 + random.nextDouble() * 0.76;
            double radius = 0.14 + random.nextDouble() * 0.10;
            double dx = u - centerU;
            double dv = v - centerV;
            if (dx * dx + dv * dv <= radius * radius) {
                return true;
            }
        }

        return false;
    }

    private static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        renderLidarScene(event.getGuiGraphics());
    }

    /**
     * Draws the lidar view. The screen is filled black unless the world outline is active. Points
     * are projected with a pinhole model. Height 480 at fov 70 gives focal = 240/tan 35° ≈ 342.8,
     * and a point 1 block left at 10 ahead lands at width/2 − 34.3. If the view and point revision
     * match the cached build, the stored renderer data is redrawn without reprojection.
     */
    private static void renderLidarScene(GuiGraphics guiGraphics) {
        Minecraft mc = Minecraft.getInstance();
        enforceLidarMode(mc);
        if (!scannerEnabled || mc.level == null || mc.player == null) return;

        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        // While the world outline is active, the screen is not blacked out.
        if (!LidarWorldOutline.active())
            guiGraphics.fill(0, 0, width, height, 0xFF000000);

        Camera camera = mc.gameRenderer.getMainCamera();
        if (!camera.isInitialized()) return;

        Vec3 cameraPosition = camera.getPosition();
        org.joml.Vector3f left = camera.getLeftVector();
        org.joml.Vector3f up = camera.getUpVector();
        org.joml.Vector3f look = camera.getLookVector();

        double fov = mc.options.fov().get();
        double focal = height * 0.5 / Math.tan(Math.toRadians(fov) * 0.5);
        long tick = mc.level.getGameTime();

        LidarPointRenderer renderer = LidarPointRenderer.INSTANCE;
        renderer.setSweep(LidarScanSweep.active(), LidarScanSweep.progress());
        renderer.setFarDistance((float) activeProfile.maxDistance);
        RenderView view = new RenderView(
                cameraPosition, left.x(), left.y(), left.z(),
                up.x(), up.y(), up.z(), look.x(), look.y(), look.z(),
                mc.player.getEyePosition(), width, height,
                mc.getWindow().getWidth(), mc.getWindow().getHeight(),
                mc.options.fov().get(), activeProfile,
                LidarStatusHud.distanceColor(), tick / 4L,
                LidarScanSweep.progress()
        );
        if (renderer.hasData() && view.equals(cachedView)
                && cachedPointRevision == SCAN_POINTS.revision()) {
            renderer.render(guiGraphics, width, height);
            LidarHandOutline.render(guiGraphics);
            return;
        }
        renderer.begin(activeProfile.maxPoints);
        POINT_DENSITY.begin(activeProfile.maxPoints, width, height,
                mc.getWindow().getWidth(), mc.getWindow().getHeight());

        double playerEyeX = mc.player.getX();
        double playerEyeY = mc.player.getEyeY();
        double playerEyeZ = mc.player.getZ();
        // Visible range is at least 64 blocks and otherwise twice maxDistance. The snapshot
        // filters horizontally, and the squared-distance check below trims it to a sphere.
        double maxVisibleDistance = Math.max(64.0, activeProfile.maxDistance * 2.0);
        double maxVisibleDistanceSqr = maxVisibleDistance * maxVisibleDistance;
        boolean distanceColor = LidarStatusHud.distanceColor();
        double revealProgress = LidarScanSweep.progress();

        var visiblePoints = SCAN_POINTS.nearbySnapshot(
                cameraPosition.x, cameraPosition.z, maxVisibleDistance);
        for (int pointIndex = 0; pointIndex < visiblePoints.size(); pointIndex++) {
            ScanPoint point = visiblePoints.get(pointIndex);
            if (point.type == ScanPointType.BODILESS
                    && activeProfile != ScannerProfile.ADVANCED) continue;
            // Unrevealed points stay hidden until sweep progress reaches their fraction. Once
            // shown they stay revealed even after the sweep ends.
            if (!point.revealed) {
                if (revealProgress < point.revealFraction) continue;
                point.revealed = true;
            }

            double worldX = point.x - cameraPosition.x;
            double worldY = point.y - cameraPosition.y;
            double worldZ = point.z - cameraPosition.z;
            if (worldX * worldX + worldY * worldY + worldZ * worldZ
                    > maxVisibleDistanceSqr) continue;

            double leftOffset = worldX * left.x() + worldY * left.y() + worldZ * left.z();
            double upOffset = worldX * up.x() + worldY * up.y() + worldZ * up.z();
            double forward = worldX * look.x() + worldY * look.y() + worldZ * look.z();

            // Points at 0.15 blocks or less in front of the camera are dropped, avoiding division
            // by a near-zero depth.
            if (forward <= 0.15) continue;

            double x = width * 0.5 - leftOffset * focal / forward;
            double y = height * 0.5 - upOffset * focal / forward;

            // Points up to 3 pixels outside the screen are kept, so their drawn size can still
            // reach the edge.
            if (x < -3 || x >= width + 3 || y < -3 || y >= height + 3) continue;

            double cameraDistance = Math.sqrt(worldX * worldX + worldY * worldY + worldZ * worldZ);
            // Brightness falls with camera distance down to a floor of 0.4. With maxDistance 20, a
            // point 17 away gets 1 − 17/34 = 0.5, before the profile multiplier. Channels are
            // capped at 255 below.
            double brightness = Math.max(0.4, 1.0 - cameraDistance / (activeProfile.maxDistance * 1.7))
                    * activeProfile.brightnessMultiplier;
            double playerDepth = Math.sqrt(
                    (point.x - playerEyeX) * (point.x - playerEyeX)
                            + (point.y - playerEyeY) * (point.y - playerEyeY)
                            + (point.z - playerEyeZ) * (point.z - playerEyeZ));
            // Colour precedence. The ADVANCED distance gradient applies to plain points without
            // their own colour. Otherwise mobs use their surface colour, ores their profile
            // colour, non-basic profiles any surface tint, and everything else the type colour.
            int baseColor = activeProfile == ScannerProfile.ADVANCED
                    && distanceColor
                    && !point.type.hasRecognitionColor()
                    && point.surfaceColor == null
                    ? getDistanceGradientColor(
                    Mth.clamp(playerDepth / activeProfile.maxDistance, 0.0, 1.0))
                    : point.type.isMob() && point.surfaceColor != null
                    ? point.surfaceColor
                    : point.type.isOre() ? point.type.color(activeProfile)
                    : activeProfile != ScannerProfile.BASIC && point.surfaceColor != null
                    ? point.surfaceColor : point.type.color(activeProfile);
            int red = Math.min(255, (int) (((baseColor >> 16) & 0xFF) * brightness));
            int green = Math.min(255, (int) (((baseColor >> 8) & 0xFF) * brightness));
            int blue = Math.min(255, (int) ((baseColor & 0xFF) * brightness));
            int alpha = (int) Math.round(255.0
                    * LidarPointVisibility.opacity(playerDepth,
                    Math.max(0L, tick - point.lastSeenTick)));
            // Points whose fade opacity rounds below 8 are skipped, which also keeps them out of
            // the density filter.
            if (alpha < 8) continue;
            int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
            boolean enhancedSurface = point.type != ScanPointType.BLOCK
                    && point.type != ScanPointType.FLUID
                    && point.type != ScanPointType.WATER
                    && point.type != ScanPointType.LAVA;
            // Mobs are drawn 1.25 times and items 2.5 times the base size. renderKey gives the
            // filter a stable identity per point.
            POINT_DENSITY.point((float) x, (float) y, forward, color,
                    enhancedSurface, point.renderKey,
                    point.type.isMob() ? 1.25F : point.type == ScanPointType.ITEM ? 2.5F : 1.0F);
        }

        POINT_DENSITY.emit(renderer);
        cachedView = view;
        cachedPointRevision = SCAN_POINTS.revision();
        renderer.render(guiGraphics, width, height);
        LidarHandOutline.render(guiGraphics);
    }

    /**
     * Linear interpolation across the six stops. 0.5 → progress 2.5 → halfway between 0x70E65B and
     * 0xFFD447, so red is round(112 + 143·0.5) = 184. At 1.0 the index is capped at 4 with local
     * progress 1, which yields the last stop exactly.
     */
    private static int getDistanceGradientColor(double distance) {
        distance = Mth.clamp(distance, 0.0, 1.0);
        double progress = distance * (DISTANCE_COLORS.length - 1);
        int leftIndex = Math.min((int) progress, DISTANCE_COLORS.length - 2);
        double localProgress = progress - leftIndex;
        int left = DISTANCE_COLORS[leftIndex];
        int right = DISTANCE_COLORS[leftIndex + 1];
        int red = channel(left, right, 16, localProgress);
        int green = channel(left, right, 8, localProgress);
        int blue = channel(left, right, 0, localProgress);
        return red << 16 | green << 8 | blue;
    }

    private static int channel(int left, int right, int shift, double progress) {
        int leftValue = left >> shift & 255;
        int rightValue = right >> shift & 255;
        return Mth.clamp((int) Math.round(leftValue + (rightValue - leftValue) * progress), 0, 255);
    }

    /**
     * Adds one point at the vertical centre of each non-empty item entity in range and inside the
     * scan area. A wall check that ignores fluids drops items behind blocks, and the 0.05 slack in
     * squared distance keeps items lying against the hit surface visible.
     */
    private static void scanDroppedItems(Minecraft minecraft,
                                         Vec3 eye,
                                         long tick,
                                         Vec3 look,
                                         Vec3 right,
                                         Vec3 up) {
        if (minecraft.level == null || minecraft.player == null) return;
        double maxDistance = activeProfile.maxDistance;
        double maxDistanceSqr = maxDistance * maxDistance;
        AABB searchBox = minecraft.player.getBoundingBox().inflate(maxDistance);
        for (ItemEntity item : minecraft.level.getEntitiesOfClass(ItemEntity.class,
                searchBox, entity -> entity.isAlive() && !entity.getItem().isEmpty())) {
            Vec3 point = item.position().add(0.0, item.getBbHeight() * 0.5, 0.0);
            if (!isInsideScanArea(point, eye, look, right, up)) continue;
            double squaredDistance = eye.distanceToSqr(point);
            if (squaredDistance > maxDistanceSqr) continue;
            HitResult wallCheck = scanRaycast.clip(minecraft.level, new ClipContext(eye, point,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player));
            if (wallCheck.getType() == HitResult.Type.BLOCK
                    && wallCheck.getLocation().distanceToSqr(eye) < squaredDistance - 0.05) continue;
            recordScanPoint(point, tick, ScanPointType.ITEM, null, null, item);
        }
    }

    /**
     * Queues mob sampling before the grid rows. Non-basic profiles get one step per entity that
     * captures the mob surface on its first advance and then delegates to that surface's sample
     * work. BASIC gets one item per entity with 12 rings of 8 box points plus 8 top points, 104
     * candidates. Both re-check that the entity is alive when they run, since that happens frames
     * later.
     */
    private static void scanLivingEntities(LidarScanWork work,
                                           Minecraft minecraft,
                                           Vec3 eye,
                                           long tick,
                                           Vec3 look,
                                           Vec3 right,
                                           Vec3 up) {
        if (minecraft.level == null || minecraft.player == null) return;
        double maxDistance = activeProfile.maxDistance;
        double maxDistanceSqr = maxDistance * maxDistance;
        AABB searchBox = minecraft.player.getBoundingBox().inflate(maxDistance);
        for (LivingEntity entity : minecraft.level.getEntitiesOfClass(LivingEntity.class,
                searchBox, candidate -> candidate.isAlive()
                        && candidate != minecraft.player
                        && (!(candidate instanceof BodilessEntity)
                        || activeProfile == ScannerProfile.ADVANCED))) {
            if (activeProfile != ScannerProfile.BASIC) {
                work.addStep(new LidarScanWork.Step() {
                    LidarScanWork.Step samples;

                    @Override
                    public boolean advance() {
                        if (entity.isRemoved() || !entity.isAlive()) return true;
                        if (samples == null) {
                            samples = LidarMobSurface.capture(minecraft, entity)
                                    .sampleWork(entity.position(), eye, activeProfile,
                                            point -> addMobScanPoint(minecraft, entity, eye,
                                                    tick, point, maxDistanceSqr,
                                                    look, right, up));
                        }
                        return samples.advance();
                    }
                });
                continue;
            }
            work.add(() -> {
                if (entity.isRemoved() || !entity.isAlive()) return;
                AABB box = entity.getBoundingBox();
                double minX = box.minX;
                double maxX = box.maxX;
                double minY = box.minY;
                double maxY = box.maxY;
                double minZ = box.minZ;
                double maxZ = box.maxZ;
                double centerX = (minX + maxX) * 0.5;
                double centerZ = (minZ + maxZ) * 0.5;

                double[] ringHeights = {0.04, 0.12, 0.20, 0.28, 0.36, 0.44, 0.52, 0.60, 0.68, 0.76, 0.84, 0.92};
                for (double heightPercent : ringHeights) {
                    double height = minY + (maxY - minY) * heightPercent;
                    Vec3[] ringPoints = {
                            new Vec3(minX, height, minZ), new Vec3(centerX, height, minZ), new Vec3(maxX, height, minZ),
                            new Vec3(maxX, height, centerZ), new Vec3(maxX, height, maxZ), new Vec3(centerX, height, maxZ),
                            new Vec3(minX, height, maxZ), new Vec3(minX, height, centerZ)
                    };
                    for (Vec3 point : ringPoints) {
                        addMobScanPoint(minecraft, entity, eye, tick, point, maxDistanceSqr, look, right, up);
                    }
                }

                Vec3[] topPoints = {
                        new Vec3(minX, maxY, minZ), new Vec3(maxX, maxY, minZ),
                        new Vec3(maxX, maxY, maxZ), new Vec3(minX, maxY, maxZ),
                        new Vec3(centerX, maxY, minZ), new Vec3(maxX, maxY, centerZ),
                        new Vec3(centerX, maxY, maxZ), new Vec3(minX, maxY, centerZ)
                };
                for (Vec3 point : topPoints) {
                    addMobScanPoint(minecraft, entity, eye, tick, point, maxDistanceSqr, look, right, up);
                }
            });
        }
    }

    /**
     * Records one mob surface point if it lies inside the scan area, within range and with no
     * block in front of it, using the same 0.05 slack as items. For a bodiless mob that is
     * watching through a window, glass and glass panes count as empty, so it shows through them.
     */
    private static void addMobScanPoint(Minecraft minecraft,
                                        LivingEntity entity,
                                        Vec3 eye,
                                        long tick,
                                        Vec3 point,
                                        double maxDistanceSqr,
                                        Vec3 look,
                                        Vec3 right,
                                        Vec3 up) {
        if (minecraft.level == null || minecraft.player == null) return;
        if (!isInsideScanArea(point, eye, look, right, up)) return;
        double squaredDistance = eye.distanceToSqr(point);
        if (squaredDistance > maxDistanceSqr) return;
        HitResult wallCheck = scanRaycast.clip(minecraft.level, new ClipContext(eye, point,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player) {
            @Override
            public VoxelShape getBlockShape(BlockState state, BlockGetter blockGetter, BlockPos pos) {
                net.minecraft.world.level.block.Block block = state.getBlock();
                if (entity instanceof BodilessEntity bodiless && bodiless.isWindowWatching()
                        && (block == Blocks.GLASS || block == Blocks.GLASS_PANE
                        || block instanceof StainedGlassBlock
                        || block instanceof StainedGlassPaneBlock)) {
                    return Shapes.empty();
                }
                return super.getBlockShape(state, blockGetter, pos);
            }
        });
        if (wallCheck.getType() == HitResult.Type.BLOCK
                && wallCheck.getLocation().distanceToSqr(eye) < squaredDistance - 0.05) return;
        // LidarColorDonor.echoMobType gets the default type from the entity's class and returns
        // the type actually stored. The surface colour is then overwritten on every hit.
        ScanPoint recordedPoint = recordScanPoint(point, tick, LidarColorDonor.echoMobType(entity,
                entity instanceof PhantomEntity ? ScanPointType.PHANTOM
                        : entity instanceof SnidderEntity ? ScanPointType.SNIDDER
                        : entity instanceof BodilessEntity ? ScanPointType.BODILESS
                        : entity instanceof Player ? ScanPointType.PLAYER
                        : ScanPointType.MOB), null, null, entity);
        recordedPoint.surfaceColor = mobTexturePaletteColor(minecraft, entity);
    }

    /**
     * Colour per mob texture, so mobs sharing a texture share a colour. The texture path's hash is
     * multiplied and folded, and the & 7 picks one of the 8 palette entries. With modKey 1 the
     * result is MOD_MOB_COLOR, and with modKey 0 it is the palette entry.
     */
    private static int mobTexturePaletteColor(Minecraft minecraft, LivingEntity entity) {
        int modKey = LidarColorDonor.isModMob(entity);
        int hash = minecraft.getEntityRenderDispatcher().getRenderer(entity)
                .getTextureLocation(entity).toString().hashCode() * 0x45D9F3B;
        int[] palette = {
                0xFF65D9FF, 0xFFFFB35C, 0xFFB98CFF, 0xFF70E38A,
                0xFFFF7290, 0xFFF3E66D, 0xFF60C8B5, 0xFFE88BDB
        };
        return modKey * LidarColorDonor.MOD_MOB_COLOR + (1 - modKey)
                * palette[(hash ^ (hash >>> 16)) & (palette.length - 1)];
    }

    static void clearPhantomPoints(UUID phantomUuid) {
        forgetEntity(phantomUuid);
    }

    /**
     * Identity of a stored point. Positions are floored to 1/64 block, so x = 10.3 becomes 659.
     * The key also carries type, source block and entity, so different sources at one spot stay
     * separate.
     */
    private record PointKey(int x, int y, int z, ScanPointType type, BlockPos block, UUID entity) {
        private static PointKey from(Vec3 position, ScanPointType type,
                                     BlockPos block, UUID entity) {
            // Positions are quantized to 1/64 of a block.
            double scale = 64.0;
            return new PointKey((int) Math.floor(position.x * scale),
                    (int) Math.floor(position.y * scale),
                    (int) Math.floor(position.z * scale),
                    type, block == null ? null : block.immutable(), entity);
        }
    }

    /**
     * Snapshot of an entity used to detect change by record equality. Any difference in position,
     * box, rotations, walk animation, pose or age marks the entity's points as stale. Non-living
     * entities store 0 for the body, head and walk fields.
     */
    private record EntityObservation(int id, UUID uuid, Vec3 position, AABB bounds, float yaw,
                                     float pitch, float bodyYaw, float headYaw, float walk,
                                     Pose pose, boolean baby) {
        private static EntityObservation capture(Entity entity) {
            LivingEntity living = entity instanceof LivingEntity mob ? mob : null;
            return new EntityObservation(
                    entity.getId(), entity.getUUID(), entity.position(),
                    entity.getBoundingBox(), entity.getYRot(), entity.getXRot(),
                    living == null ? 0 : living.yBodyRot,
                    living == null ? 0 : living.yHeadRot,
                    living == null ? 0 : living.walkAnimation.position(), entity.getPose(),
                    living != null && living.isBaby());
        }
    }

    /**
     * One stored hit. Position and type are fixed. Seen tick, scan id, reveal state, source data
     * and surface colour change as the point is seen again or revalidated.
     */
    private static class ScanPoint {
        private final double x;
        private final double y;
        private final double z;
        private long lastSeenTick;
        private long lastScanId = 0L;
        private boolean revealed;
        private double revealFraction = 1.0;
        private PointKey key;
        private EntityObservation sourceEntity;
        private final ScanPointType type;
        private final long renderKey;
        private BlockPos sourceBlockPos;
        private BlockState sourceBlockState;

        private Integer surfaceColor;

        private ScanPoint(Vec3 position, long lastSeenTick, ScanPointType type) {
            this.type = type;
            x = position.x;
            y = position.y;
            z = position.z;
            // Mixes the three coordinate bit patterns, rotated apart, with the type ordinal into a
            // stable per-point key for the density filter.
            renderKey = Double.doubleToLongBits(x)
                    ^ Long.rotateLeft(Double.doubleToLongBits(y), 21)
                    ^ Long.rotateLeft(Double.doubleToLongBits(z), 42)
                    ^ type.ordinal();
            this.lastSeenTick = lastSeenTick;
            surfaceColor = null;
        }
    }
}
