/*
 * Provides a shared base for the simulator's QueUI screens in three parts: background painting,
 * text helpers, and page-aware rendering and input routing. The background choice flows from
 * SimulatorOptions through renderRankedGuiBackground, which returns true when it painted the
 * screen so that callers skip their own fallback. method_25433 and the match background variants
 * build on that call and end by resetting widget render state through RenderUtils. Pagination is
 * tracked in two places: the QueUI pagination object and pagedElements, which maps page numbers to
 * the elements added through addPageElement, so both must change together. Mouse clicks pass
 * through handleMouseClick, which sets focus and the dragging flag that method_25403 later reads.
 */
package com.example.mcsrranked.sim.gui;

import com.example.mcsrranked.sim.config.SimulatorOptions;
import com.example.mcsrranked.sim.gui.pagination.PaginationElementRemove;
import com.example.mcsrranked.sim.gui.util.CustomBackgroundService;
import com.example.mcsrranked.sim.gui.util.RenderUtils;
import com.mcsrranked.queui.gui.screen.QueUIScreen;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Base QueUI screen for the ranked simulator GUI, with background and pagination helpers.
 */
public abstract class RankedScreen extends QueUIScreen {

    /**
     * Passed both as the sampled region and as the texture size in method_25293, so the whole 1920
     * by 1080 image is stretched over the target area whatever its aspect ratio.
     */
    private static final int BANNER_W = 1920;
    private static final int BANNER_H = 1080;

    // Textura principal de la GUI
    private static final class_2960 TEX_BACKGROUND = GuiIdentifiers.BACKGROUND;
    /**
     * Chosen over TEX_BACKGROUND only when the option is BackgroundType.BLUR;
     * renderSpecialBackground always uses TEX_BACKGROUND.
     */
    private static final class_2960 TEX_BACKGROUND_BLUR = GuiIdentifiers.BACKGROUND_BLUR;

    /**
     * Fill colour for the heavier dim drawn over backgrounds; LIGHT_DIM_OVERLAY differs only in
     * its top byte (0x78 against 0x96) and is used by the overlay and battle variants.
     */
    private static final int DIM_OVERLAY = 0x9600_0000;
    protected static final int LIGHT_DIM_OVERLAY = 0x7800_0000;
    /**
     * Built once at class load, so these hold whatever RankedScreenTexts.text() returned then, not
     * a fresh text per use.
     */
    public static final class_2561 TEXT_HIDE = RankedScreenTexts.HIDE.text();
    public static final class_2561 TEXT_SHOW = RankedScreenTexts.SHOW.text();

    /**
     * Maps a page number to the set of elements added on it through addPageElement; it mirrors the
     * pagination's own store for the visibility and click checks and is cleared with it in
     * clearPaginationUi.
     */
    private final java.util.Map<Integer, java.util.Set<class_364>> pagedElements = new java.util.HashMap<>();

    protected RankedScreen(class_437 parent, class_2561 title) {
        super(parent, title);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    /**
     * Whether the in-game match HUD is rendered while this screen is open.
     */
    public boolean shouldRenderMatchHud() {
        return true;
    }

    /** Closing is skipped when the screen has no client. */
    @Override
    public void method_25419() {
        if (this.field_22787 == null) {
            return;
        }
        super.method_25419();
    }

    public int getTitleCenter(){
        // Integer division, so a width of 427 gives 213.
        return field_22789/2;
    }

    protected void renderLoadingText(class_4587 matrices, int centerX, int y){
        String text;
        // The reading from class_156.method_658() is cut into steps of 300 and four steps make one
        // cycle; steps 1 and 3 share a frame, so the capital O goes left, middle, right, middle.
        // For a reading of 1000, 1000 / 300 = 3 and 3 % 4 = 3, giving "o O o".
        switch ((int) ((class_156.method_658() / 300L) % 4)){
            case 1:
            case 3:
                text = "o O o";
                break;
            case 2:
                text = "o o O";
                break;
            default:
                text = "O o o";
                break;
        }
        drawCenteredTextWithShadow(matrices, new class_2585(text), centerX, y, 0x808080);
    }

    protected void drawCenteredTextWithShadow(class_4587 matrices, class_2561 text, int centerX, int y, int color){
        drawCenteredTextWithShadow(matrices, this.field_22793, text, centerX, y, color);
    }

    protected void drawCenteredTextWithShadow(
        class_4587 matrices,
        class_327 textRenderer,
        class_2561 text, int centerX, int y, int color
    ) {
        int textWidth = textRenderer.method_27525(text);
        // Half the measured width is taken with integer division; centre 213 and width 51 give x =
        // 188, so odd widths sit half a pixel right of centre.
        drawTextWithShadow(matrices, textRenderer, text, centerX - (textWidth / 2), y, color);
    }

    protected void drawTextWithShadow(class_4587 matrices, class_327 textRenderer, class_2561 text, int x, int y, int color){
        textRenderer.method_27517(matrices, text, x, y, color);
    }

    /**
     * Draws: screen background -> [list] -> buttons -> optional foreground on top.
     */
    protected void renderLeaderboardFrame(
        class_4587 matrices,
        int mouseX,
        int mouseY,
        float delta,
        class_4068 listWidget,
        Runnable drawForeground
    ) {
        method_25420(matrices);
        // The list and the foreground are both optional, and null skips that layer.
        if (listWidget != null) {
            listWidget.method_25394(matrices, mouseX, mouseY, delta);
        }
        renderButtonsOnly(matrices, mouseX, mouseY, delta);
        if (drawForeground != null) {
            drawForeground.run();
        }
    }

    /**
     * Renderiza el fondo especial que se utiliza en el match
     */
    public void renderSpecialBackground(class_4587 matrices) {
        // Without a client or with a non-positive size nothing is drawn, and the widget render
        // state is not reset either.
        if (this.field_22787 == null || field_22789 <= 0 || field_22790 <= 0) {
            return;
        }
        // Always the regular background texture, whatever background type the options select.
        this.field_22787.method_1531().method_22813(TEX_BACKGROUND);

        RenderSystem.enableBlend();
        RenderSystem.color4f(1.0f, 1.0f, 1.0f, 1.0f);
        class_332.method_25293(matrices, 0, 0, field_22789, field_22790, 0.0f, 0.0f, BANNER_W, BANNER_H, BANNER_W, BANNER_H);
        RenderSystem.disableBlend();
        // Every background path in this class ends with this call, so later widget drawing starts
        // from the same state.
        RenderUtils.prepareWidgetRenderState();
    }

    protected boolean usesVanillaProfileBackground() {
        return false;
    }

    @Override
    public void method_25433(class_4587 matrices, int vOffset) {
        // Fondo de menú: el que eligió el usuario (imagen) o vanilla para "Vanilla"
        boolean vanilla = usesVanillaProfileBackground()
            || SimulatorOptions.get().getBackgroundType() == SimulatorOptions.BackgroundType.VANILLA;
        // When a custom or bundled background succeeds the method returns early, so the super
        // background and the extra state reset run only for the vanilla choice or when
        // renderRankedGuiBackground returns false, for example with no client.
        if (!vanilla && renderRankedGuiBackground(matrices, field_22789, field_22790, true)) {
            return;
        }
        super.method_25433(matrices, vOffset);
        RenderUtils.prepareWidgetRenderState();
    }

    /**
     * Fill the screen with the current menu background (blur, custom upload, or the vanilla one).
     */
    public void method_25420(class_4587 matrices) {
        // Offset 0 is passed, so subclasses that override method_25433 also change what this
        // draws.
        method_25433(matrices, 0);
    }

    protected void renderQueUiContent(class_4587 matrices, int mouseX, int mouseY, float delta) {
        renderRankedBody(matrices, mouseX, mouseY, delta);
    }

    @Override
    public void postRender(class_4587 matrices, int mouseX, int mouseY) {
        RenderUtils.prepareOverlayRenderState(); // Ensure correct state for overlays
        super.postRender(matrices, mouseX, mouseY);
        RenderUtils.prepareWidgetRenderState(); // Reset for next screen
    }

    protected void renderMatchOverlayBackground(class_4587 matrices) {
        // Draws the chosen menu background first, then the special background over it, then the
        // lighter dim.
        method_25433(matrices, 0);
        renderSpecialBackground(matrices);
        class_332.method_25294(matrices, 0, 0, field_22789, field_22790, LIGHT_DIM_OVERLAY);
        RenderUtils.prepareWidgetRenderState();
    }

    protected void renderMatchMenuBackground(class_4587 matrices) {
        // Unlike method_25433, this ignores usesVanillaProfileBackground and checks only the
        // option.
        boolean vanilla = SimulatorOptions.get().getBackgroundType() == SimulatorOptions.BackgroundType.VANILLA;
        // Short-circuit: with the vanilla option renderRankedGuiBackground is never called;
        // otherwise the super background is drawn only when that call returns false.
        if (vanilla || !renderRankedGuiBackground(matrices, field_22789, field_22790, true)) {
            super.method_25433(matrices, 0);
            RenderUtils.prepareWidgetRenderState();
        }
        renderSpecialBackground(matrices);
        // Drawn after the special background so the dim covers both layers.
        class_332.method_25294(matrices, 0, 0, field_22789, field_22790, DIM_OVERLAY);
        RenderUtils.prepareWidgetRenderState();
    }

    protected void renderMatchBattleBackground(class_4587 matrices) {
        // No menu background is drawn first, unlike the overlay and menu variants; if
        // renderSpecialBackground bails out on zero size or no client, only the dim is drawn.
        renderSpecialBackground(matrices);
        class_332.method_25294(matrices, 0, 0, field_22789, field_22790, LIGHT_DIM_OVERLAY);
        RenderUtils.prepareWidgetRenderState();
    }

    /** Draws the user-selected background over the current screen, with the dim overlay so text stays readable. */
    public static boolean renderRankedGuiBackground(class_4587 matrices) {
        class_310 client = class_310.method_1551();
        // Passing 0 for both sizes makes the four-argument overload fall back to the window's
        // scaled size, and with no client that overload returns false.
        if (client == null || client.field_1755 == null) {
            return renderRankedGuiBackground(matrices, 0, 0, true);
        }
        return renderRankedGuiBackground(
            matrices,
            client.field_1755.field_22789,
            client.field_1755.field_22790,
            true
        );
    }

    /**
     * Resolves the size the same way as the one-argument overload, but leaves the dim overlay to
     * the caller.
     */
    public static boolean renderRankedGuiBackground(class_4587 matrices, boolean withDimOverlay) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1755 == null) {
            return renderRankedGuiBackground(matrices, 0, 0, withDimOverlay);
        }
        return renderRankedGuiBackground(
            matrices,
            client.field_1755.field_22789,
            client.field_1755.field_22790,
            withDimOverlay
        );
    }

    public static boolean renderRankedGuiBackground(
        class_4587 matrices,
        int guiWidth,
        int guiHeight,
        boolean withDimOverlay
    ) {
        SimulatorOptions.BackgroundType type = SimulatorOptions.get().getBackgroundType();
        class_310 client = class_310.method_1551();
        // With no client this returns false, so callers paint their own fallback.
        if (client == null) {
            return false;
        }
        // A non-positive size means the window's size is used: guiWidth 0 takes method_4486() from
        // method_22683(), and if that is also 0 nothing is drawn.
        int w = guiWidth > 0 ? guiWidth : client.method_22683().method_4486();
        int h = guiHeight > 0 ? guiHeight : client.method_22683().method_4502();
        if (w <= 0 || h <= 0) {
            return false;
        }
        // A loaded custom texture for the type wins over everything else; it is checked before the
        // VANILLA test, so it is drawn even for that type if the service returns one.
        class_2960 custom = CustomBackgroundService.getLoadedTextureId(type);
        if (custom != null) {
            CustomBackgroundService.drawTextureCover(matrices, 0, 0, w, h, custom);
            if (withDimOverlay) {
                class_332.method_25294(matrices, 0, 0, w, h, DIM_OVERLAY);
            }
            RenderUtils.prepareWidgetRenderState();
            return true;
        }
        // Vanilla without a custom texture: draw nothing of our own so the default Minecraft
        // background shows through. Callers fall back to their vanilla background.
        if (type == SimulatorOptions.BackgroundType.VANILLA) {
            return false;
        }
        // Any type other than BLUR or VANILLA gets the regular background texture.
        class_2960 texture =
            type == SimulatorOptions.BackgroundType.BLUR ? TEX_BACKGROUND_BLUR : TEX_BACKGROUND;
        client.method_1531().method_22813(texture);
        RenderSystem.enableBlend();
        // The blend function is set explicitly here, whereas renderSpecialBackground keeps
        // whichever function is already active.
        RenderSystem.defaultBlendFunc();
        RenderSystem.color4f(1f, 1f, 1f, 1f);
        class_332.method_25293(
            matrices,
            0, 0,
            w, h,
            0f, 0f,
            BANNER_W, BANNER_H,
            BANNER_W, BANNER_H
        );
        if (withDimOverlay) {
            class_332.method_25294(matrices, 0, 0, w, h, DIM_OVERLAY);
        }
        RenderUtils.prepareWidgetRenderState();
        return true;
    }

    @Deprecated
    public static boolean renderRankedBackgroundBlur(class_4587 matrices) {
        // Delegates unchanged, so it draws whichever background the option selects, not only the
        // blur.
        return renderRankedGuiBackground(matrices);
    }

    @Deprecated
    public static boolean renderRankedBackgroundBlur(class_4587 matrices, boolean withDimOverlay) {
        return renderRankedGuiBackground(matrices, withDimOverlay);
    }

    /**
     * Empty by default; subclasses override these to add their own drawing.
     */
    protected void renderRankedDecorations(class_4587 matrices, int mouseX, int mouseY, float delta) {
    }

    protected void renderRankedForeground(class_4587 matrices, int mouseX, int mouseY, float delta) {
    }

    protected void clearPaginationUi() {
        // Both stores are cleared together; clearing only one would leave the visibility checks
        // disagreeing with what the pagination holds.
        getPagination().clear();
        pagedElements.clear();
    }

    protected void removePageElement(int page, class_364 element) {
        // Null is ignored. The element leaves the local set even when the pagination does not
        // implement PaginationElementRemove and so keeps it.
        if (element == null) {
            return;
        }
        java.util.Set<class_364> tracked = pagedElements.get(page);
        if (tracked != null) {
            tracked.remove(element);
        }
        if (getPagination() instanceof PaginationElementRemove) {
            ((PaginationElementRemove) getPagination()).mcsrranked$removeElement(page, element);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends class_364> T addPageElement(int page, T element) {
        // The element is tracked before delegating, and the unchecked cast returns whatever
        // addElement gives back, typed as the caller's T.
        pagedElements.computeIfAbsent(page, p -> new java.util.HashSet<>()).add(element);
        return (T) getPagination().addElement(page, element);
    }

    protected <T extends class_339> T registerPageTab(int page, T tab) {
        // Tabs are not added to pagedElements; isPaginationManagedElement and
        // reactivatePaginationElements find them by scanning pages 0 to 15 with
        // getPageSelectButton.
        getPagination().setPageSelectButton(page, tab);
        return tab;
    }

    protected void setPaginationPage(int page) {
        getPagination().setPage(page);
        // Runs after setPage so that it acts on the new page's elements.
        reactivatePaginationElements();
    }

    /** Re-activates the current page's widgets after a page switch; page select buttons are left as they are. */
    private void reactivatePaginationElements() {
        for (class_364 el : getPagination().getElementsInCurrentPage()) {
            // Only class_339 entries have the field_22763 flag set below; other element types are
            // skipped.
            if (!(el instanceof class_339)) {
                continue;
            }
            class_339 btn = (class_339) el;
            boolean isTab = false;
            // Tabs are matched by identity on pages 0 to 15 only.
            for (int page = 0; page < 16; page++) {
                if (getPagination().getPageSelectButton(page) == btn) {
                    isTab = true;
                    break;
                }
            }
            if (!isTab) {
                btn.field_22763 = true;
            }
        }
    }

    /**
     * This is a linear scan over all pages and returns null for unpaged elements. For an element
     * on several pages, the current page is preferred; otherwise the page found depends on
     * HashMap iteration order.
     */
    protected Integer getPagedPageForElement(class_364 element) {
        Integer current = getPagination().getCurrentPage();
        java.util.Set<class_364> currentSet = pagedElements.get(current);
        if (currentSet != null && currentSet.contains(element)) {
            return current;
        }
        for (java.util.Map.Entry<Integer, java.util.Set<class_364>> entry : pagedElements.entrySet()) {
            if (entry.getValue().contains(element)) {
                return entry.getKey();
            }
        }
        return null;
    }

    protected boolean isPaginationManagedElement(class_364 element) {
        // The pagination object counts as managed, so the child loops neither render nor click it
        // a second time.
        if (element == getPagination()) {
            return true;
        }
        if (getPagedPageForElement(element) != null) {
            return true;
        }
        for (int page = 0; page < 16; page++) {
            if (getPagination().getPageSelectButton(page) == element) {
                return true;
            }
        }
        return false;
    }

    protected boolean shouldRenderChild(class_364 child) {
        Integer page = getPagedPageForElement(child);
        // Unpaged children (null) are always shown, and paged ones only on their own page; an
        // element tracked on pages 2 and 5 shows while page 5 is current, because the current page
        // is preferred in the lookup.
        return page == null || page == getPagination().getCurrentPage();
    }

    /** Children on hidden pages receive no clicks. */
    protected boolean shouldReceiveChildClick(class_364 child) {
        return shouldRenderChild(child);
    }

    /**
     * Focus moves to the clicked element. A left click also sets the dragging flag
     * that method_25403 checks before forwarding drags.
     */
    protected boolean handleMouseClick(class_364 element, double pMouseX, double pMouseY, int pMouseButton) {
        // With a null element, or one that does not consume the click, this returns false and
        // leaves focus untouched.
        if (element != null && element.method_25402(pMouseX, pMouseY, pMouseButton)) {
            if (this.method_25399() != element) {
                this.method_25395(element);
            }
            if (pMouseButton == 0) {
                this.method_25398(true);
            }
            return true;
        }
        return false;
    }

    /** Pagination tabs + visible page elements + paged lists/widgets. */
    protected void renderRankedBody(class_4587 matrices, int mouseX, int mouseY, float delta) {
        RenderUtils.prepareWidgetRenderState();
        // The pagination draws first, then every field_22791 entry, then the remaining drawable
        // children, so later layers paint over earlier ones.
        getPagination().method_25394(matrices, mouseX, mouseY, delta);
        // Ensure vanilla-attached buttons are always rendered on paginated screens.
        for (class_339 button : this.field_22791) {
            // Reset before each button so that state changed while drawing one button does not
            // carry into the next.
            RenderUtils.prepareWidgetRenderState();
            button.method_25394(matrices, mouseX, mouseY, delta);
        }
        for (class_364 child : this.field_22786) {
            // Managed elements and class_339 children are skipped, because the pagination and the
            // field_22791 loop above already cover them.
            if (isPaginationManagedElement(child) || child instanceof class_339) {
                continue;
            }
            if (shouldRenderChild(child)
                && child instanceof class_4068) {
                ((class_4068) child).method_25394(matrices, mouseX, mouseY, delta);
            }
        }
    }

    protected void renderScreenChildren(class_4587 matrices, int mouseX, int mouseY, float delta) {
        renderRankedBody(matrices, mouseX, mouseY, delta);
    }

    /**
     * Optional list widget, then pagination and vanilla buttons.
     */
    protected void renderListThenWidgets(class_4587 matrices, int mouseX, int mouseY, float delta,
        class_4068 listWidget) {
        if (listWidget != null) {
            listWidget.method_25394(matrices, mouseX, mouseY, delta);
        }
        renderButtonsOnly(matrices, mouseX, mouseY, delta);
    }

    /** Vanilla buttons and visible non-paginated children, without the pagination itself. */
    protected void renderWidgetsOnly(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // Same as renderRankedBody except that the pagination itself is not drawn.
        RenderUtils.prepareWidgetRenderState();
        for (class_339 button : this.field_22791) {
            RenderUtils.prepareWidgetRenderState();
            button.method_25394(matrices, mouseX, mouseY, delta);
        }
        for (class_364 child : this.field_22786) {
            if (isPaginationManagedElement(child) || child instanceof class_339) {
                continue;
            }
            if (shouldRenderChild(child)
                && child instanceof class_4068) {
                ((class_4068) child).method_25394(matrices, mouseX, mouseY, delta);
            }
        }
    }

    /** Buttons-only variant for screens that use a scrolling entry list (leaderboards). */
    protected void renderButtonsOnly(class_4587 matrices, int mouseX, int mouseY, float delta) {
        RenderUtils.prepareWidgetRenderState();
        // Draws no field_22786 children, so a list or other child must be drawn by the caller, as
        // renderListThenWidgets and renderLeaderboardFrame do.
        getPagination().method_25394(matrices, mouseX, mouseY, delta);
        for (class_339 button : this.field_22791) {
            RenderUtils.prepareWidgetRenderState();
            button.method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    protected boolean forwardKeyPressToCurrentPageElements(int keyCode, int scanCode, int modifiers) {
        // Elements are tried in list order, and the first one that consumes the key stops the
        // loop; the pagination entry is skipped if it is listed.
        for (class_364 el : getPagination().getElementsInCurrentPage()) {
            if (el == getPagination()) {
                continue;
            }
            if (shouldReceiveChildClick(el) && el.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    protected boolean forwardMouseClickToCurrentPageElements(double mouseX, double mouseY, int button) {
        List<? extends class_364> pageElements = getPagination().getElementsInCurrentPage();
        // Walked from last to first, so the element added last gets the click first, unlike the
        // forward order used for keys and scrolling.
        for (int i = pageElements.size() - 1; i >= 0; i--) {
            class_364 el = pageElements.get(i);
            if (el == getPagination()) {
                continue;
            }
            if (shouldReceiveChildClick(el) && handleMouseClick(el, mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    protected boolean forwardMouseScrollToCurrentPageElements(
        double mouseX,
        double mouseY,
        double amount
    ) {
        // Forward order, stopping at the first element that consumes the scroll.
        for (class_364 el : getPagination().getElementsInCurrentPage()) {
            if (el == getPagination()) {
                continue;
            }
            if (shouldReceiveChildClick(el) && el.method_25401(mouseX, mouseY, amount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25402(double pMouseX, double pMouseY, int pMouseButton) {
        // Pagination first, then current page elements, buttons and the remaining children.
        if (handleMouseClick(getPagination(), pMouseX, pMouseY, pMouseButton)) {
            return true;
        }
        if (forwardMouseClickToCurrentPageElements(pMouseX, pMouseY, pMouseButton)) {
            return true;
        }
        // Both lists are walked from last to first, like the page-element loop, and the first
        // element that consumes the click ends the search and alone gains focus.
        for (int i = this.field_22791.size() - 1; i >= 0; i--) {
            if (handleMouseClick(this.field_22791.get(i), pMouseX, pMouseY, pMouseButton)) {
                return true;
            }
        }
        for (int i = this.field_22786.size() - 1; i >= 0; i--) {
            class_364 child = this.field_22786.get(i);
            if (isPaginationManagedElement(child)) {
                continue;
            }
            if (shouldReceiveChildClick(child) && handleMouseClick(child, pMouseX, pMouseY, pMouseButton)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cierra solo esta screen, volviendo a la anterior (o a ninguna si no hay), abriéndola de forma
     * directa a través de {@link RankedScreenNavigation#openScreenDirect}.
     */
    protected void closeToParent() {
        if (this.field_22787 == null) {
            return;
        }
        // Both branches go through openScreenDirect, so RankedScreenNavigation.isDirectOpen()
        // reports true while method_1507 runs.
        class_437 parent = this.getParent();
        if (parent != null) {
            RankedScreenNavigation.openScreenDirect(this.field_22787, parent);
        } else {
            RankedScreenNavigation.openScreenDirect(this.field_22787, null);
        }
    }

    @Override
    public boolean method_25401(double pMouseX, double pMouseY, double pAmount) {
        // Elements on the current page get the scroll first, and the QueUI super handler runs only
        // if none of them consumes it.
        if (forwardMouseScrollToCurrentPageElements(pMouseX, pMouseY, pAmount)) {
            return true;
        }
        return super.method_25401(pMouseX, pMouseY, pAmount);
    }

    @Override
    public boolean method_25403(double pMouseX, double pMouseY, int pMouseButton, double pDragX, double pDragY) {
        // Drags go only to the focused element, only for the left button and only while the
        // dragging flag from handleMouseClick is set; in every other case this returns false
        // without calling super.
        if (this.method_25399() != null && this.method_25397() && pMouseButton == 0) {
            if (this.method_25399().method_25403(pMouseX, pMouseY, pMouseButton, pDragX, pDragY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Full frame: background, QueUI content, then post-render overlays.
     */
    protected void renderRankedFrame(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // method_25420 goes through method_25433, so background overrides apply here too.
        method_25420(matrices);
        renderQueUiContent(matrices, mouseX, mouseY, delta);
        postRender(matrices, mouseX, mouseY); // Call postRender to ensure overlays are rendered correctly
    }
}
