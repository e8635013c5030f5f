package com.fensalia.fairtrade.speech;

/**
 * How speech reaches players. NORMAL sends the full line; IMMERSIVE plays the look's sound and sends the line's
 * neutral twin.
 */
public enum SpeechVoice {
    /**
     * Speech.immersive() checks only for IMMERSIVE, so any other value behaves as NORMAL.
     */
    NORMAL,
    IMMERSIVE
}
