/*
 * Shows a short touch description near the top of the screen when the player uses an empty main
 * hand on a reachable block or entity. interact picks the target and builds its text through
 * describe. It then stores that text, the current level and a tick countdown in static fields.
 * tick counts the timer down and clears everything once the level changes or the player is gone.
 * render draws the stored text in a panel while the countdown is positive, and the three handlers
 * share only these static fields.
 */
package com.pridedex.lidarvision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

final class TouchHud {
	/**
	 * Text to show; null until the first touch and again after tick clears it.
	 */
	private static Component message;
	/**
	 * Level the message belongs to; tick and render compare it by identity with the current level,
	 * so a message is never drawn in another level.
	 */
	private static ClientLevel world;
	/**
	 * Ticks left to show the message; render draws only while this is above zero.
	 */
	private static int remaining;

	private TouchHud() {
	}

	static void interact(InputEvent.InteractionKeyMappingTriggered event) {
		var mc = Minecraft.getInstance();
		// Only a main-hand use with an empty hand, no open screen and no spectator mode counts as
		// a touch; any other use returns early and leaves a running message untouched.
		if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND || mc.player == null
				|| mc.level == null || mc.screen != null || mc.player.isSpectator()
				|| !mc.player.getMainHandItem().isEmpty())
			return;
		Component subject;
		if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
			var state = mc.level.getBlockState(hit.getBlockPos());
			// Air or a block outside the player's interaction range gives no touch; the zero adds
			// no extra reach to the normal range.
			if (state.isAir() || !mc.player.canInteractWithBlock(hit.getBlockPos(), 0))
				return;
			subject = state.getBlock().getName();
		} else if (mc.hitResult instanceof EntityHitResult entityHit) {
			if (!mc.player.canInteractWithEntity(entityHit.getEntity(), 0))
				return;
			subject = entityHit.getEntity().getType().getDescription();
		} else
			return;
		// Setting all three fields replaces any message still on screen and restarts the
		// countdown.
		message = describe(mc.hitResult, mc.level, subject);
		world = mc.level;
		// display time in ticks
		remaining = 60;
	}

	/**
	 * Picks a translation key from the hit. Entities from this mod's namespace get an
	 * unknown-creature key: the four listed paths keep their name and any other path becomes
	 * other. Special blocks get their own keys, and everything else falls back to the generic
	 * touch key with the subject as argument. For example, glow lichen yields touch_damp_lichen
	 * and a stone-tagged block yields touch_cold with its block name.
	 */
	static Component describe(HitResult hit, ClientLevel level, Component subject) {
		if (hit instanceof EntityHitResult entityHit) {
			var id = BuiltInRegistries.ENTITY_TYPE.getKey(entityHit.getEntity().getType());
			if ("lidarvision".equals(id.getNamespace())) {
				var type = switch (id.getPath()) {
					case "phantom" -> "phantom";
					case "snidder" -> "snidder";
					case "bodiless" -> "bodiless";
					case "echo_eater" -> "echo_eater";
					default -> "other";
				};
				return Component.translatable("hud.lidarvision.touch_unknown_" + type);
			}
		} else if (hit instanceof BlockHitResult blockHit) {
			var state = level.getBlockState(blockHit.getBlockPos());
			// Checks run in order, so a block matching several rules takes the first match.
			if (state.is(BedLichenEvent.HEART.get()))
				return Component.translatable("hud.lidarvision.touch_heart");
			if (state.is(BedLichenEvent.LICHEN.get()))
				return Component.translatable("hud.lidarvision.touch_colony_" + state.getValue(ScarletLichenBlock.MATURITY));
			if (state.is(Blocks.GLOW_LICHEN))
				return Component.translatable("hud.lidarvision.touch_damp_lichen");
			if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
					|| state.is(BlockTags.STONE_BRICKS))
				return Component.translatable("hud.lidarvision.touch_cold", subject);
			if (state.is(Blocks.SCULK) || state.is(Blocks.SCULK_VEIN) || state.is(Blocks.SCULK_SENSOR))
				return Component.translatable("hud.lidarvision.touch_vibrating", subject);
		}
		return Component.translatable("hud.lidarvision.touch", subject);
	}

	static void tick(ClientTickEvent.Post event) {
		var mc = Minecraft.getInstance();
		// Comparing by identity catches any change of level object, not only leaving the world.
		if (mc.level != world || mc.player == null) {
			message = null;
			world = null;
			remaining = 0;
		} else if (remaining > 0)
			remaining--;
	}

	static void render(RenderGuiEvent.Post event) {
		var mc = Minecraft.getInstance();
		if (remaining <= 0 || message == null || mc.level != world || mc.player == null || mc.screen != null
				|| mc.options.hideGui)
			return;
		var graphics = event.getGuiGraphics();
		// Keeps a 16-pixel margin per side but never drops below 40. Text is wrapped 20 pixels
		// narrower, leaving 10 pixels of padding per side. A 320-wide GUI gives maxWidth 288 and a
		// wrap width of 268.
		var maxWidth = Math.max(40, graphics.guiWidth() - 32);
		var lines = mc.font.split(message, maxWidth - 20);
		var width = lines.stream().mapToInt(mc.font::width).max().orElse(0) + 20;
		var x = (graphics.guiWidth() - width) / 2;
		var y = 16;
		// Height is 7 pixels above and below the text plus one font line per wrapped line,
		// matching the y + 7 text offset below.
		LidarMapRenderer.drawPanel(graphics, x, y, width, 14 + lines.size() * mc.font.lineHeight, 90);
		for (var i = 0; i < lines.size(); i++) {
			var line = lines.get(i);
			// Each line is centred on its own width rather than aligned to the panel's left edge.
			graphics.drawString(mc.font, line, (graphics.guiWidth() - mc.font.width(line)) / 2, y + 7
					+ i * mc.font.lineHeight, 0xFFD2EBEE, false);
		}
	}
}
