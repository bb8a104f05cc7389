/*
 * Pins down how SocketPayload reads its arguments. A cursor moves through them in order, and each
 * getNext call converts the current value, whether it is a Gson number, a JsonPrimitive, text or a
 * plain Java value. Reading past the end gives null, 0 or false instead of throwing, while text
 * that is not a number throws. copy gives a second reader that starts again at the first argument
 * and leaves the source's position where it was.
 */
package com.example.mcsrranked.sim.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.jupiter.api.Test;

class SocketPayloadTest {

    @Test
    void readsArgumentsInOrderWhateverTheirForm() {
        JsonObject player = new JsonObject();
        player.addProperty("nickname", "A");
        JsonArray ready = new JsonArray();
        ready.add(true);
        // The WebSocket relay passes Gson numbers and JSON; local replies pass Java values and text.
        SocketPayload wire = new SocketPayload(new JsonParser().parse("3").getAsNumber(), new JsonPrimitive(4),
                "5", 1700000000000L, "TRUE");
        assertEquals(3, wire.getNextInteger());
        assertEquals(4, wire.getNextInteger());
        assertEquals(5, wire.getNextInteger());
        assertEquals(1700000000000L, wire.getNextLong());
        assertTrue(wire.getNextBoolean());

        // The first argument is null, so getNextString returns null and still advances. The object
        // and the array each appear once as a Gson value and once as JSON text, and both forms
        // read back.
        SocketPayload p = new SocketPayload(null, player, player.toString(), ready, ready.toString(), false);
        assertNull(p.getNextString());
        assertEquals(player.toString(), p.getNextString());
        assertEquals("A", p.getNextJsonObject().get("nickname").getAsString());
        assertTrue(p.getNextJsonArray().get(0).getAsBoolean());
        assertEquals(1, p.getNextJsonArray().size());
        // peekRaw returns the current value without moving the cursor, so hasNext stays true until
        // getNextBoolean consumes it.
        assertEquals(Boolean.FALSE, p.peekRaw());
        assertTrue(p.hasNext());
        assertFalse(p.getNextBoolean());
        assertFalse(p.hasNext());
    }

    @Test
    void readingPastTheEndGivesEmptyValues() {
        SocketPayload p = new SocketPayload("60");
        assertEquals(60, p.getNextInteger());
        // Past the only argument, peekRaw and every typed getter return an empty value rather than
        // throwing.
        assertNull(p.peekRaw());
        assertNull(p.getNextString());
        assertEquals(0, p.getNextInteger());
        assertEquals(0L, p.getNextLong());
        assertFalse(p.getNextBoolean());
        assertNull(p.getNextJsonObject());
        assertNull(p.getNextJsonArray());
        // Trailing empty fields of "60:2::" read as 0.
        SocketPayload data = new SocketPayload((Object[]) "60:2::".split(":", -1));
        assertEquals(60, data.getNextInteger());
        assertEquals(2, data.getNextInteger());
        assertEquals(0, data.getNextInteger());
    }

    @Test
    void textThatIsNotANumberThrows() {
        assertThrows(NumberFormatException.class, () -> new SocketPayload("abc").getNextInteger());
    }

    @Test
    void eachCopyReadsFromTheStart() {
        SocketPayload p = new SocketPayload("m", 1);
        assertEquals("m", p.getNextString());
        // The copy starts from the first argument even though the source has already read one, and
        // reading the copy leaves the source at its second argument.
        SocketPayload copy = p.copy();
        assertEquals("m", copy.getNextString());
        assertEquals(1, copy.getNextInteger());
        assertEquals(1, p.getNextInteger());
    }
}
