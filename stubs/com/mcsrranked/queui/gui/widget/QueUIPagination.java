package com.mcsrranked.queui.gui.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4069;
import net.minecraft.class_4587;

/**
 * Stand-in for the screen library's pagination (reached only through QueUIScreen.getPagination()):
 * elements grouped by page, one page current; its page select buttons are shown on every page unless
 * told otherwise, and the current page's one is inactive. Per page: a renderer before the elements,
 * one after, and a listener called on entering it.
 */
public class QueUIPagination implements class_4069, class_4068 {
    private final Map<Integer, List<class_364>> elements = new HashMap<>();
    private final Map<Integer, class_339> selectButtons = new TreeMap<>();
    private final Map<Integer, class_4068> preRenders = new HashMap<>();
    private final Map<Integer, class_4068> renders = new HashMap<>();
    private final Map<Integer, Runnable> pageChangeListeners = new HashMap<>();
    private boolean alwaysVisibleSelects = true;
    private int currentPage;
    private class_364 focused;
    private boolean dragging;

    /** Forgets every page's elements, buttons, renderers and listeners; the current page stays. */
    public void clear() {
        elements.clear();
        selectButtons.clear();
        preRenders.clear();
        renders.clear();
        pageChangeListeners.clear();
        focused = null;
    }

    public <T extends class_364> T addElement(int page, T element) {
        elements.computeIfAbsent(page, p -> new ArrayList<>()).add(element);
        return element;
    }

    public void setPageSelectButton(int page, class_339 button) {
        selectButtons.put(page, button);
        button.field_22763 = page != currentPage;
    }

    public class_339 getPageSelectButton(int page) {
        return selectButtons.get(page);
    }

    public void setAlwaysVisibleSelects(boolean alwaysVisibleSelects) {
        this.alwaysVisibleSelects = alwaysVisibleSelects;
    }

    public void setPreRenderPage(int page, class_4068 renderer) {
        preRenders.put(page, renderer);
    }

    public void setRenderPage(int page, class_4068 renderer) {
        renders.put(page, renderer);
    }

    public void setPageChangeListener(int page, Runnable listener) {
        pageChangeListeners.put(page, listener);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setPage(int page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        focused = null;
        selectButtons.forEach((p, button) -> button.field_22763 = p != page);
        Runnable listener = pageChangeListeners.get(page);
        if (listener != null) {
            listener.run();
        }
    }

    public List<class_364> getElementsInCurrentPage() {
        return elements.getOrDefault(currentPage, List.of());
    }

    @Override
    public List<class_364> method_25396() {
        List<class_364> children = new ArrayList<>();
        if (alwaysVisibleSelects) {
            children.addAll(selectButtons.values());
        }
        for (class_364 element : getElementsInCurrentPage()) {
            if (!children.contains(element)) {
                children.add(element);
            }
        }
        return children;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        class_4068 pre = preRenders.get(currentPage);
        if (pre != null) {
            pre.method_25394(matrices, mouseX, mouseY, delta);
        }
        for (class_364 child : method_25396()) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(matrices, mouseX, mouseY, delta);
            }
        }
        class_4068 render = renders.get(currentPage);
        if (render != null) {
            render.method_25394(matrices, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        List<class_364> children = method_25396();
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).method_25402(mouseX, mouseY, button)) {
                method_25395(children.get(i));
                method_25398(button == 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        method_25398(false);
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        for (class_364 child : method_25396()) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, amount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    @Override
    public class_364 method_25399() {
        return focused;
    }

    @Override
    public void method_25395(class_364 focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25397() {
        return dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }
}
