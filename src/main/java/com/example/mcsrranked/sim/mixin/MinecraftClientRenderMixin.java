/*
 * Lets other code queue tasks on class_310 and draws mod overlays in method_1523, just before its
 * call to class_374.method_1996. Tasks passed to ranked$addRenderTask go onto the shadowed
 * field_17404 queue. When field_1866 on field_1690 is false, this draws the queue-info HUD and,
 * for a RUNNING online match, the live match HUD unless a RankedScreen declines it. Under that
 * same field_1866 gate, it then draws a centred, animated practice label while the current weekly
 * race is practising.
 */
package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.gui.LiveMatchHud;
import com.example.mcsrranked.sim.gui.QueueInfoHud;
import com.example.mcsrranked.sim.gui.RankedScreen;
import com.example.mcsrranked.sim.model.MatchStatus;
import com.example.mcsrranked.sim.model.race.WeeklyRace;
import com.example.mcsrranked.sim.vanillafix.RenderTaskQueue;

import java.util.Queue;

import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftClientRenderMixin implements RenderTaskQueue {
	@Shadow
	@Final private Queue<Runnable> field_17404;

	@Shadow
	public class_315 field_1690;
	@Shadow
	public class_327 field_1772;

	@Override
	public void ranked$addRenderTask(Runnable task) {
		// Null tasks are dropped instead of being queued.
		if (task != null) {
			this.field_17404.add(task);
		}
	}

	@Inject(method = "method_1523", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_374;method_1996(Lnet/minecraft/class_4587;)V"))
	private void mcsrranked$renderQueueInfoHud(boolean tick, CallbackInfo ci) {
		// A null field_1690 counts as visible here, so neither HUD is drawn before the options
		// object exists.
		boolean f3Visible = this.field_1690 == null || this.field_1690.field_1866;
		if (!f3Visible) {
			QueueInfoHud.getInstance().render();

			MCSRRankedSimulatorClient.getOnlineMatch().ifPresent(match -> {
				if (match.getStatus() != MatchStatus.RUNNING) return;

				class_310 client1 = (class_310) (Object) this;
				if (client1.field_1755 instanceof RankedScreen
						&& !((RankedScreen) client1.field_1755).shouldRenderMatchHud()) {
					return;
				}

				LiveMatchHud.getInstance().render(match, new class_4587());
			});
		}

		// The same gate, tested the other way round: a null field_1690 lets the practice label
		// through, although it blocked the HUDs above.
		if (this.field_1690 != null && this.field_1690.field_1866) {
			return;
		}

		boolean practicing = MCSRRankedSimulatorClient.getCurrentRace()
				.map(WeeklyRace::isPracticing)
				.orElse(false);
		if (!practicing) {
			return;
		}

		class_310 client = (class_310) (Object) this;
		class_4587 matrices = new class_4587();

		// Cycles from 0 to 3 dots, stepping every 500 ms. For example, 10,700 ms gives 21 % 4 = 1
		// dot, and the count wraps to 0 after 3.
		int dotCount = (int) (System.currentTimeMillis() / 500L % 4L);
		StringBuilder dots = new StringBuilder(dotCount);
		for (int i = 0; i < dotCount; i++) {
			dots.append('.');
		}

		class_2588 practiceLabel = new class_2588("projectelo.button.practice");
		class_2585 label = new class_2585(practiceLabel.getString() + dots);
		int screenWidth = client.method_22683().method_4486();
		// Centres the label: a 320-wide screen and an 80-wide label give x = 120. The label is
		// drawn 4 units from the top.
		float x = (float) (screenWidth - this.field_1772.method_27525(label)) / 2.0f;
		this.field_1772.method_27517(matrices, label, x, 4.0f, -2013265920);
	}
}
