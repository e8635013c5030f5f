package com.fensalia.fairtrade.speech;

/**
 * Where a player wants to see their characters' speech.
 */
public enum SpeechMode {
    /** Bubbles over heads only. */
    BUBBLES,
    /** The plain chat line only. */
    CHAT,
    /**
     * Both bubbles and the chat line.
     */
    BOTH;

    /**
     * True for BUBBLES and BOTH.
     */
    public boolean bubbles() {
        return this != CHAT;
    }

    /**
     * True for CHAT and BOTH.
     */
    public boolean chat() {
        return this != BUBBLES;
    }
}
