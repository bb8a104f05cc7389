// Stands in for Minecraft 1.16.1's text.TranslatableText (net.minecraft.class_2588).
package net.minecraft;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_2588 extends class_2554 {
    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final Object[] args;

    public class_2588(String key) {
        this(key, new Object[0]);
    }

    public class_2588(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() {
        return this.key;
    }

    public Object[] method_11023() {
        return this.args;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(this.translated());
        for (class_2561 sibling : this.method_10855()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    private String translated() {
        String format = class_2477.method_10517().method_4679(this.key);
        StringBuilder sb = new StringBuilder();
        Matcher m = ARG_FORMAT.matcher(format);
        int pos = 0;
        int next = 0;
        while (m.find(pos)) {
            sb.append(format, pos, m.start());
            String type = m.group(2);
            if ("%".equals(type)) {
                sb.append('%');
            } else if (type.isEmpty()) {
                return this.key;
            } else {
                // Any letter is taken as an argument here; the real TranslatableText supports only
                // %s and %%, and otherwise shows the key.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index < 0 || index >= this.args.length) {
                    return this.key;
                }
                Object arg = this.args[index];
                sb.append(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg));
            }
            pos = m.end();
        }
        sb.append(format.substring(pos));
        return sb.toString();
    }

    @Override
    public class_5250 method_27662() {
        return new class_2588(this.key, this.args);
    }
}
