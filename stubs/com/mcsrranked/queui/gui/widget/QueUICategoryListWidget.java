package com.mcsrranked.queui.gui.widget;

import net.minecraft.class_342;

/** Stand-in for the screen library's category list widget: only its search box is reached (by an accessor). */
public class QueUICategoryListWidget {
    private class_342 searchBox;
}
