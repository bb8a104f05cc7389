package com.example.mcsrranked.sim.gui.pagination;

import net.minecraft.class_364;

/**
 * A pagination that can drop one element from a page; RankedScreen checks for it with instanceof.
 */
public interface PaginationElementRemove {
    void mcsrranked$removeElement(int page, class_364 element);
}
