/*
 * Stand-in for the Aliyun player SDK, which no registry serves: the containers that a VOD stream
 * comes in.
 */
package com.aliyun.player.source;

public enum MediaFormat {
    MP4("mp4"), M3U8("m3u8"), FLV("flv"), MP3("mp3");

    private final String format;

    MediaFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
