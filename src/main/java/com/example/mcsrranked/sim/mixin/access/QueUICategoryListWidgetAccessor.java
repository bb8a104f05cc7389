/*
 * Mixin accessor that returns the searchBox field of QueUICategoryListWidget as a class_342; remap
 * is disabled, so Mixin looks the field up by that literal name.
 */
package com.example.mcsrranked.sim.mixin.access;

import com.mcsrranked.queui.gui.widget.QueUICategoryListWidget;

import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = QueUICategoryListWidget.class, remap = false)
public interface QueUICategoryListWidgetAccessor {
    @Accessor("searchBox")
    class_342 mcsrranked$getSearchBox();
}
