// Stand-in for Minecraft's net.minecraft.client.Minecraft; see README.
package net.minecraft.client;

import java.io.File;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

// The client: window, options, GUI, the client level and local player, and the tick and frame
// the host drives on the main thread. Sides log in through ClientPacketListener.
public class Minecraft {
    /**
     * Fixed false in this stub; the game sets it from the running platform, so it is true on
     * macOS.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public HitResult hitResult;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final SoundManager soundManager = new SoundManager();
    private final Tutorial tutorial = new Tutorial();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemColors itemColors = new ItemColors();
    private MinecraftServer singleplayerServer;
    private boolean pause;
    private float partialTick = 1;
    private final DeltaTracker timer = runsNormally -> partialTick;

    // Opens the 854x480 window with its GL context; call on the thread that will render.
    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        window = new Window(854, 480, "Minecraft* 1.21.1 (stand-in)");
        mainRenderTarget = new MainTarget(window.getWidth(), window.getHeight());
        mouseHandler = new MouseHandler(this);
        keyboardHandler = new KeyboardHandler(this);
        gui = new Gui(this);
        entityRenderDispatcher = new EntityRenderDispatcher(this, entityModels);
        gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Tutorial getTutorial() {
        return tutorial;
    }

    // The stand-in has no loading overlay.
    public Overlay getOverlay() {
        return null;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public ResourceManager getResourceManager() {
        return ResourceManager.ASSETS;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        singleplayerServer = server;
    }

    // Single player only, so there is never a multiplayer server entry.
    public ServerData getCurrentServer() {
        return null;
    }

    public boolean isPaused() {
        return pause;
    }

    /**
     * Always the player in this stub; the game returns its separate camera entity, which can be
     * another entity, as when spectating.
     */
    public Entity getCameraEntity() {
        return player;
    }

    /**
     * Unlike the game, this stub does not grab or release the mouse cursor or call the screen's
     * added hook when the screen changes.
     */
    public void setScreen(Screen screen) {
        if (screen == null && level == null) screen = new TitleScreen();
        if (this.screen != null && screen != this.screen) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        updatePause();
    }

    private void updatePause() {
        // The game also stays unpaused while the single-player world is open to LAN; this stub
        // does not check that.
        pause = singleplayerServer != null && screen != null && screen.isPauseScreen();
    }

    // One client tick (20 per second), run by the host after the server tick.
    public void tick() {
        updatePause();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        gui.tick(pause);
        if (level != null && player != null) pick();
        if (player != null && gameMode != null) handleKeybinds();
        if (level != null && !pause) {
            gameRenderer.tick();
            level.tickEntities();
        }
        soundManager.tick(pause);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Vanilla key handling for the bindings the stand-in knows.
    private void handleKeybinds() {
        // Only clicks are read here: the game also keeps breaking while the attack key is held and
        // repeats use every four ticks while the use key is held, which this stub does not.
        while (options.keyInventory.consumeClick()) {
            if (gameMode.isServerControlledInventory()) {
                player.sendOpenInventory();
            } else {
                tutorial.onOpenInventory();
                setScreen(new InventoryScreen(player));
            }
        }
        // The stand-in has no advancements screen; the presses are used up.
        while (options.keyAdvancements.consumeClick()) {}
        while (options.keyChat.consumeClick()) setScreen(new ChatScreen(""));
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
    }

    private void startAttack() {
        // Only the entity case posts the interaction event in this stub; NeoForge posts it before
        // handling any hit, blocks and misses included, and the game's miss case resets the attack
        // cooldown, which here does nothing.
        if (hitResult instanceof EntityHitResult hit) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND));
            if (!event.isCanceled()) gameMode.attack(player, hit.getEntity());
            if (!event.isCanceled() || event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
        } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
            player.swing(InteractionHand.MAIN_HAND);
        }
    }

    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            InteractionResult result = InteractionResult.PASS;
            if (hitResult instanceof EntityHitResult hit) {
                result = gameMode.interact(player, hit.getEntity(), hand);
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                result = gameMode.useItemOn(player, hand, hit);
            }
            if (!result.consumesAction() && !stack.isEmpty()) result = gameMode.useItem(player, hand);
            if (result.consumesAction()) {
                if (result.shouldSwing()) player.swing(hand);
                return;
            }
        }
    }

    // What the crosshair points at: the nearest block within 4.5 or entity within 3 blocks.
    private void pick() {
        // Reach is fixed at 4.5 and 3 blocks here, where the game reads the player's block and
        // entity interaction range attributes.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1);
        Vec3 end = eye.add(look.scale(4.5));
        hitResult = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double best = Math.min(3, hitResult.getLocation().distanceTo(eye));
        Vec3 reach = eye.add(look.scale(3));
        AABB area = player.getBoundingBox().expandTowards(look.scale(3)).inflate(1);
        for (Entity entity : level.getEntities(player, area, e -> !e.isSpectator() && e.isPickable())) {
            var hit = entity.getBoundingBox().clip(eye, reach);
            if (hit.isPresent() && hit.get().distanceTo(eye) < best) {
                best = hit.get().distanceTo(eye);
                hitResult = new EntityHitResult(entity, hit.get());
            }
        }
    }

    // One frame: RenderFrameEvent.Pre, the game renderer (level, hand, GUI, screen), Post, then the
    // main target goes to the window.
    public void renderFrame(float partialTick) {
        this.partialTick = partialTick;
        updatePause();
        GuiGraphics.startFrame();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
        mainRenderTarget.bindWrite(true);
        gameRenderer.render(timer, true);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(timer));
        mainRenderTarget.blitToScreen(window.getWidth(), window.getHeight());
        window.updateDisplay();
    }

    public void close() {
        window.close();
    }
}
