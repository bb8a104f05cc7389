// Stands in for Minecraft 1.16.1's client.font.TextRenderer (net.minecraft.class_327): draws nothing; records each drawn string (and where) into a per-frame list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /**
     * Every character counts as 6 pixels wide here; the game measures each glyph of its font.
     */
    private static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;
    private static final List<String> DRAWN_AT = new ArrayList<>();

    private int record(String text, float x, float y) {
        String plain = class_124.method_539(text);
        if (plain != null && !plain.isEmpty()) {
            synchronized (DRAWN_AT) {
                DRAWN_AT.add((int) x + "," + (int) y + " " + plain);
            }
        }
        return (int) x + (plain == null ? 0 : plain.length() * CHAR_WIDTH) + 1;
    }

    /**
     * The text drawn since the last call, in drawing order, each string led by the x,y it was drawn at (before any
     * matrix transform) and a space (the host takes it once per frame).
     */
    public static List<String> standin$takeDrawnTextAt() {
        synchronized (DRAWN_AT) {
            List<String> frame = new ArrayList<>(DRAWN_AT);
            DRAWN_AT.clear();
            return frame;
        }
    }

    public int method_1720(class_4587 matrices, String text, float x, float y, int color) {
        return this.record(text, x, y);
    }

    public int method_1729(class_4587 matrices, String text, float x, float y, int color) {
        return this.record(text, x, y);
    }

    public int method_27517(class_4587 matrices, class_5348 text, float x, float y, int color) {
        return this.record(text.getString(), x, y);
    }

    public int method_27528(class_4587 matrices, class_5348 text, float x, float y, int color) {
        return this.record(text.getString(), x, y);
    }

    public int method_22942(class_5348 text, float x, float y, int color, boolean shadow, class_1159 matrix, class_4597 vertexConsumers, boolean seeThrough, int backgroundColor, int light) {
        return this.record(text.getString(), x, y);
    }

    public int method_1727(String text) {
        return text == null ? 0 : class_124.method_539(text).length() * CHAR_WIDTH;
    }

    public int method_27525(class_5348 text) {
        return this.method_1727(text.getString());
    }

    public String method_27523(String text, int width) {
        String plain = class_124.method_539(text);
        return plain.substring(0, Math.min(plain.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    public List<class_5348> method_1728(class_5348 text, int width) {
        List<class_5348> lines = new ArrayList<>();
        // Breaks only at spaces, so a word longer than a line stays whole, where the game splits
        // it; at width 60 this gives 10 characters a line, and "hello big world" wraps to "hello
        // big" and "world".
        int perLine = Math.max(1, width / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(new class_2585(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(new class_2585(line.toString()));
        }
        return lines;
    }
}
