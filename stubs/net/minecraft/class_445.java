// Stands in for Minecraft 1.16.1's client.gui.screen.CreditsScreen (net.minecraft.class_445).
package net.minecraft;

/**
 * Draws no credits text, unlike the game.
 */
public class class_445 extends class_437 {
    private final boolean endCredits;
    private final Runnable finishAction;
    public class_445(boolean endCredits, Runnable finishAction) { super(class_2585.field_24366); this.endCredits = endCredits; this.finishAction = finishAction; }
    @Override public void method_25419() { this.finishAction.run(); this.field_22787.method_1507(null); }
}
