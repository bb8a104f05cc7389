/*
 * Adds a 20x20 button next to the singleplayer row of class_442 that opens the ranked menu, and
 * removes buttons that look like QueUI test buttons. The button is inserted after either
 * method_2249 or method_2251 returns. Its own method_25359 is empty, so everything it shows comes
 * from the TAIL hook on method_25394: an icon, a colour pulse while hovered, and a tooltip.
 * Removal runs after both button builders, at the end of method_25426, and at the head of every
 * method_25394 call, so buttons added later are still caught.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.util.IconRenderHelper;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2585;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_442.class, priority = 2000)
public abstract class TitleScreenMixin {
	/**
	 * SINGLEPLAYER_X and SINGLEPLAYER_WIDTH describe a 200-wide row that starts 100 left of
	 * centre; ICON_GAP places the entry button 2 units past its right edge.
	 */
	private static final int SINGLEPLAYER_WIDTH = 200;
	private static final int SINGLEPLAYER_X = 100;
	private static final int ICON_GAP = 2;
	private static final int BUTTON_WIDTH = 20;
	private static final int ICON_WIDTH = 23;
	private static final int ICON_HEIGHT = 20;

	/**
	 * Assigned by mcsrranked$insertEntryButton. While it is null, the icon hook draws nothing.
	 */
	@Unique
	private class_4185 mcsrranked$entryButton;

	/**
	 * The millisecond time when the current hover began, with 0 meaning not hovered; it sets the
	 * phase of the pulse.
	 */
	@Unique
	private long mcsrranked$buttonHoverSince;

	@Inject(method = "method_2249", at = @At("RETURN"))
	private void mcsrranked$addEntryButtonNormal(int y, int spacingY, CallbackInfo ci) {
		mcsrranked$insertEntryButton(y);
		mcsrranked$removeQueuiTestButtons();
	}

	@Inject(method = "method_2251", at = @At("RETURN"))
	private void mcsrranked$addEntryButtonDemo(int y, int spacingY, CallbackInfo ci) {
		mcsrranked$insertEntryButton(y);
		mcsrranked$removeQueuiTestButtons();
	}

	@Inject(method = "method_25426", at = @At("TAIL"))
	private void mcsrranked$cleanupQueuiTestOnInitTail(CallbackInfo ci) {
		mcsrranked$removeQueuiTestButtons();
	}

	@Unique
	private void mcsrranked$insertEntryButton(int singleplayerY) {
		class_437 screen = (class_437) (Object) this;
		// On a 400-wide screen: 200 - 100 + 200 + 2 = 302, two units to the right of a row
		// spanning 100 to 300.
		int entryX = screen.field_22789 / 2 - SINGLEPLAYER_X + SINGLEPLAYER_WIDTH + ICON_GAP;
		// The button has empty text and an empty draw method, so it handles clicks and hover but
		// paints nothing itself.
		mcsrranked$entryButton = ((ScreenInvoker) screen).invokeAddButton(new class_4185(
				entryX, singleplayerY, BUTTON_WIDTH, BUTTON_WIDTH, class_2585.field_24366,
				button -> MCSRRankedSimulatorClient.openRankedMenu(class_310.method_1551(), true)) {
			@Override
			public void method_25359(class_4587 matrices, int mouseX, int mouseY, float delta) {
			}
		});
	}

	@Unique
	private void mcsrranked$removeQueuiTestButtons() {
		class_437 screen = (class_437) (Object) this;
		ScreenAccessor accessor = (ScreenAccessor) screen;
		// Matches are removed from both lists. This pass also deletes each matching button from
		// children, and the later pass over children catches elements that match by class name and
		// removes them from buttons.
		List<class_339> buttons = accessor.mcsrranked$getButtons();
		buttons.removeIf(button -> {
			// A null message or null string counts as empty, so that button is kept.
			String text = button.method_25369() == null ? "" : button.method_25369().method_10851();
			if (text == null || text.isEmpty()) {
				return false;
			}
			String lower = text.toLowerCase(Locale.ROOT);
			boolean isQueuiTest = lower.contains("queui")
					|| lower.contains("que ui")
					|| lower.contains("queueui")
					|| lower.contains("queue ui")
					|| lower.contains("queui test")
					|| lower.contains("queue test")
					|| lower.contains("queui测试")
					|| lower.contains("queue测试");
			if (isQueuiTest) {
				accessor.mcsrranked$getChildren().remove(button);
				return true;
			}
			return false;
		});
		// This second pass works from children and removes each match from buttons too, which
		// keeps the two lists in step.
		accessor.mcsrranked$getChildren().removeIf(element -> {
			if (mcsrranked$isQueuiTestElement(element, screen)) {
				buttons.remove(element);
				return true;
			}
			return false;
		});
	}

	@Unique
	private boolean mcsrranked$isQueuiTestElement(class_364 element, class_437 screen) {
		if (!(element instanceof class_339)) {
			return false;
		}
		class_339 button = (class_339) element;
		String text = button.method_25369() == null ? "" : button.method_25369().method_10851();
		String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
		if (lower.contains("queui")
				|| lower.contains("que ui")
				|| lower.contains("queueui")
				|| lower.contains("queue ui")
				|| lower.contains("queue test")
				|| lower.contains("queui test")
				|| lower.contains("queui测试")
				|| lower.contains("queue测试")) {
			return true;
		}
		// Fallback for buttons whose text does not match. A class name containing "queui" counts
		// only when the button's field_22760 and field_22761 lie within the first third of
		// field_22789 and field_22790; on a 480x270 screen, that means below 160 and 90.
		String className = element.getClass().getName().toLowerCase(Locale.ROOT);
		return className.contains("queui")
				&& button.field_22760 < screen.field_22789 / 3
				&& button.field_22761 < screen.field_22790 / 3;
	}

	@Inject(method = "method_25394", at = @At("HEAD"))
	private void mcsrranked$cleanupQueuiTestEveryFrame(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		mcsrranked$removeQueuiTestButtons();
	}

	@Inject(method = "method_25394", at = @At("TAIL"))
	private void mcsrranked$renderEntryIcon(class_4587 matrices, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		if (mcsrranked$entryButton == null) {
			return;
		}
		class_310.method_1551();
		int bx = mcsrranked$entryButton.field_22760;
		int by = mcsrranked$entryButton.field_22761;
		boolean hovered = mcsrranked$entryButton.method_25405(mouseX, mouseY);
		RenderSystem.pushMatrix();
		RenderSystem.enableBlend();
		RenderSystem.enableAlphaTest();
		if (hovered) {
			// The start time is recorded on the first hovered frame and reset to 0 on any frame
			// that is not hovered, so each new hover restarts the pulse at full brightness.
			if (mcsrranked$buttonHoverSince == 0L) {
				mcsrranked$buttonHoverSince = System.currentTimeMillis();
			}
			long elapsed = System.currentTimeMillis() - mcsrranked$buttonHoverSince;
			// A triangle wave over 2000 ms: t is 0 at 0 ms, 1 at 1000 ms and 0 again at 2000 ms,
			// so channel goes 1.0, then 0.4, then back to 1.0. At 500 ms, t is 0.5 and channel is
			// 0.7.
			float t = 1.0f - Math.abs((float) (elapsed % 2000L) - 1000f) / 1000f;
			float channel = 1.0f - 0.6f * t;
			RenderSystem.color3f(channel, channel, channel);
		} else {
			mcsrranked$buttonHoverSince = 0L;
		}

		// The icon is drawn one unit left of the button and is 23 wide, three units wider than the
		// button.
		IconRenderHelper.draw(matrices, bx - 1, by, ICON_WIDTH, ICON_HEIGHT);

		RenderSystem.disableAlphaTest();
		RenderSystem.disableBlend();
		RenderSystem.popMatrix();
		// The colour is reset after the pop so that the hover tint does not carry into later
		// rendering.
		RenderSystem.color4f(1.0f, 1.0f, 1.0f, 1.0f);
		if (hovered) {
			((class_437) (Object) this).method_25424(matrices, new class_2585("MCSR Ranked"), mouseX, mouseY);
		}
	}
}
