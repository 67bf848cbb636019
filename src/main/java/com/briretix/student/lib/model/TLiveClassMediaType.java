package com.briretix.student.lib.model;

/**
 * Bits of a live class's mediaType: whether it is live, and whether it carries audio or video.
 */
public enum TLiveClassMediaType {
    AUDIO(0x01),
    VIDEO(0x02),
    LIVE(0x04);

    private final int value;

    TLiveClassMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
