package com.example.mcsrranked.sim.local;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

/**
 * The arguments of one event, read in order. Arguments may be null, boxed primitives, Strings
 * (numbers and booleans as text too), Gson Numbers and JsonElements. Reading past the end gives
 * null, 0 or false; text that is not a number throws NumberFormatException.
 */
public class SocketPayload {
    private final Object[] args;
    private int index;

    public SocketPayload(Object... args) {
        this.args = args != null ? args : new Object[0];
    }

    /**
     * A fresh cursor over the same arguments.
     */
    public SocketPayload copy() {
        return new SocketPayload(args);
    }

    public boolean hasNext() {
        return index < args.length;
    }

    /**
     * The next argument as given, without moving on.
     */
    public Object peekRaw() {
        return hasNext() ? args[index] : null;
    }

    private Object next() {
        if (!hasNext()) {
            return null;
        }
        Object value = args[index++];
        if (value instanceof JsonPrimitive) {
            JsonPrimitive p = (JsonPrimitive) value;
            return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
        }
        return value instanceof JsonElement && ((JsonElement) value).isJsonNull() ? null : value;
    }

    /**
     * JSON objects and arrays come back as their JSON text.
     */
    public String getNextString() {
        Object value = next();
        return value == null ? null : value.toString();
    }

    public int getNextInteger() {
        Object value = next();
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return (int) parseNumber(value);
    }

    public long getNextLong() {
        Object value = next();
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return parseNumber(value);
    }

    private static long parseNumber(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String s = value.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // Decimal text such as "3.0"; anything else throws NumberFormatException.
            return new BigDecimal(s).longValue();
        }
    }

    /**
     * True for Boolean true, text "true" in any case, or a non-zero number.
     */
    public boolean getNextBoolean() {
        Object value = next();
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0D;
        }
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    /**
     * Accepts a JsonObject or its JSON text.
     */
    public JsonObject getNextJsonObject() {
        JsonElement element = nextJson();
        return element == null ? null : element.getAsJsonObject();
    }

    /**
     * Accepts a JsonArray or its JSON text.
     */
    public JsonArray getNextJsonArray() {
        JsonElement element = nextJson();
        return element == null ? null : element.getAsJsonArray();
    }

    private JsonElement nextJson() {
        Object value = next();
        if (value == null) {
            return null;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        return new JsonParser().parse(value.toString());
    }
}
