package com.example.mcsrranked.sim.mixin;

import com.example.mcsrranked.sim.MCSRRankedSimulatorClient;
import com.example.mcsrranked.sim.model.MatchFlag;

import net.minecraft.class_309;
import net.minecraft.class_310;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_309.class)
public class MatchFlagKeyboardMixin {
	/**
	 * Key codes compared against the key argument of method_1468; only these two are tied to the
	 * copy-location flag.
	 */
	private static final int KEY_C = 67;
	private static final int KEY_I = 73;

	@Shadow private boolean field_1679;
	@Shadow @Final private class_310 field_1678;

	/**
	 * True only while the match status is playing or preparing; any other status leaves the debug
	 * keys alone.
	 */
	private static boolean hasActiveMatch() {
		return MCSRRankedSimulatorClient.getOnlineMatch()
				.map(m -> m.getStatus().isPlaying() || m.getStatus().isPreparing())
				.orElse(false);
	}

	// Block F3 key combos (copy location/data and other debug keys) according to match flags
	@Inject(method = "method_1468", at = @At("HEAD"), cancellable = true)
	private void processF3MatchFlags(int key, CallbackInfoReturnable<Boolean> cir) {
		if (key == KEY_C || key == KEY_I) {
			boolean copyDisabled = MCSRRankedSimulatorClient.getOnlineMatch()
					.map(m -> m.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISABLE_COPY_LOCATION))
					.orElse(false);
			if (copyDisabled) {
				cir.setReturnValue(false);
				return;
			}
		}

		if (key != KEY_C && key != KEY_I) {
			if (!hasActiveMatch()) return;
			boolean disableF3 = MCSRRankedSimulatorClient.getOnlineMatch()
					.map(m -> m.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISABLE_F3_DEBUGS))
					.orElse(false);
			if (disableF3) {
				cir.setReturnValue(false);
			}
		}
	}

	// Hide entire F3 overlay
	@Redirect(method = "method_1466",
			at = @At(value = "FIELD", opcode = Opcodes.GETFIELD, ordinal = 0,
					target = "Lnet/minecraft/class_309;field_1679:Z"))
	private boolean suppressF3Screen(class_309 keyboard) {
		// Only ordinal 0 of the field read is replaced, so later reads of field_1679 in
		// method_1466 still see the real value. field_1866 is cleared on every call for as long as
		// the flag stays on.
		boolean disableF3Screen = MCSRRankedSimulatorClient.getOnlineMatch()
				.map(m -> m.getOption().getFlag().isEnableFlag(MatchFlag.Type.DISABLE_F3_SCREEN))
				.orElse(false);
		if (disableF3Screen) {
			if (this.field_1678 != null && this.field_1678.field_1690 != null) {
				this.field_1678.field_1690.field_1866 = false;
			}
			return true;
		}
		// Without the flag the shadowed field's own value is returned, so the check behaves as
		// before.
		return this.field_1679;
	}
}
