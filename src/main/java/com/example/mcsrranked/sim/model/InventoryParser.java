/*
 * Converts between a list of item stacks and a compact string of counts separated by '|', where
 * field position i holds the count for slot i of ITEMS. Encoding sums stack counts into one int
 * slot per position, folding the WOOLS, PLANKS and LOGS groups and every class_1743 item into
 * single slots; stacks that match nothing are dropped. Decoding turns such a string back into a
 * map keyed by every ITEMS entry.
 */
package com.example.mcsrranked.sim.model;

import com.google.common.collect.ImmutableList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3532;

public final class InventoryParser {
    /**
     * Each entry's position is its slot in the encoded string, so reordering or inserting entries
     * changes how stored strings decode.
     */
    private static final List<class_1792> ITEMS = ImmutableList.of(
            class_1802.field_8118, class_1802.field_8583, class_1802.field_20412, class_1802.field_20391,
            class_1802.field_8705, class_1802.field_8187, class_1802.field_8403, class_1802.field_8475,
            class_1802.field_8699, class_1802.field_8634, class_1802.field_8894, class_1802.field_8449,
            class_1802.field_8281, class_1802.field_19044, class_1802.field_8229, class_1802.field_8463,
            class_1802.field_8367, class_1802.field_8609, class_1802.field_8328, class_1802.field_8183,
            class_1802.field_8466);

    private static final List<class_1792> WOOLS = ImmutableList.of(
            class_1802.field_19044, class_1802.field_19045, class_1802.field_19046, class_1802.field_19047,
            class_1802.field_19048, class_1802.field_19049, class_1802.field_19050, class_1802.field_19051,
            class_1802.field_19052, class_1802.field_19053, class_1802.field_19054, class_1802.field_19055,
            class_1802.field_19056, class_1802.field_19057, class_1802.field_19058, class_1802.field_19059
    );

    private static final List<class_1792> PLANKS = ImmutableList.of(
            class_1802.field_8118, class_1802.field_8113, class_1802.field_8191, class_1802.field_8842,
            class_1802.field_8651, class_1802.field_8404, class_1802.field_22031, class_1802.field_22032
    );

    private static final List<class_1792> LOGS = ImmutableList.of(
            class_1802.field_8583, class_1802.field_8684, class_1802.field_8170, class_1802.field_8125,
            class_1802.field_8820, class_1802.field_8652, class_1802.field_21981, class_1802.field_21982
    );

    private InventoryParser() {
    }

    public static String toString(List<class_1799> stacks) {
        int[] data = new int[ITEMS.size()];
        int maxIndex = -1;

        for (class_1799 stack : stacks) {
            if (stack == null || stack.method_7960()) {
                continue;
            }
            class_1792 item = stack.method_7909();
            // The checks run in this order and the first match wins, so members of the groups are
            // never looked up in ITEMS.
            if (WOOLS.contains(item)) {
                data[14] += stack.method_7947();
                maxIndex = Math.max(14, maxIndex);
            } else if (item instanceof class_1743) {
                data[20] += stack.method_7947();
                maxIndex = Math.max(20, maxIndex);
            } else if (PLANKS.contains(item)) {
                data[0] += stack.method_7947();
                maxIndex = Math.max(0, maxIndex);
            } else if (LOGS.contains(item)) {
                data[1] += stack.method_7947();
                maxIndex = Math.max(1, maxIndex);
            } else {
                for (int i = 0; i < ITEMS.size(); i++) {
                    if (item == ITEMS.get(i)) {
                        data[i] += stack.method_7947();
                        maxIndex = Math.max(i, maxIndex);
                        break;
                    }
                }
            }
        }

        // Writes slots 0 through maxIndex: zero slots become empty fields and trailing zero slots
        // are dropped. Example: slot 0 = 3 and slot 2 = 5 give "3||5"; with no counted stack,
        // maxIndex stays -1 and the result is empty.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= maxIndex; i++) {
            if (data[i] > 0) {
                builder.append(data[i]);
            }
            if (i < maxIndex) {
                builder.append('|');
            }
        }
        return builder.toString();
    }

    public static Map<class_1792, Integer> fromString(String str) {
        Map<class_1792, Integer> map = new LinkedHashMap<>();
        for (class_1792 item : ITEMS) {
            map.put(item, 0);
        }
        // Null or empty input returns the map with every ITEMS entry at 0, in ITEMS order.
        if (str == null || str.isEmpty()) {
            return map;
        }

        // String.split drops trailing empty fields, and fields past the ITEMS size are ignored.
        // For example, "3||5" gives 3, 0 and 5, with 0 for the rest, because the empty middle
        // field falls back to 0.
        String[] parts = str.split("\\|");
        for (int i = 0; i < parts.length && i < ITEMS.size(); i++) {
            map.put(ITEMS.get(i), class_3532.method_15340(parseInt(parts[i], 0), 0, Integer.MAX_VALUE));
        }
        return map;
    }

    /**
     * Any text Integer.parseInt rejects, including an empty field, yields the fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

}
