/*
 * Holds one shared event description as a singleton: a name, a description and a visibility flag.
 * The fields are volatile, so a value set on one thread is seen by readers on others. The setters
 * store an empty string in place of null, and nothing here turns visibility on by itself.
 */
package com.example.mcsrranked.sim.local;

/**
 * The event offered for MatchType.EVENT. Nothing is scheduled locally; p$refresh may set it.
 */
public final class MockCurrentEvent {
    public static final MockCurrentEvent INSTANCE = new MockCurrentEvent();

    private volatile String name = "";
    private volatile String description = "";
    private volatile boolean visible;

    private MockCurrentEvent() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    /**
     * Returns only the flag last passed to setVisible, which starts false; no clock is consulted.
     */
    public boolean isAvailableAtNow() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
