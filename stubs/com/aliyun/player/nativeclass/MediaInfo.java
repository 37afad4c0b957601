/*
 * Stand-in for the Aliyun player SDK, which no registry serves: what the prepared source says of
 * itself. Nothing is decoded, so it knows no more than the source.
 */
package com.aliyun.player.nativeclass;

public class MediaInfo {

    private final String title;
    private final String coverUrl;
    private final String videoId;

    /**
     * videoId is what the source names to play: its vid, media id or URI.
     */
    public MediaInfo(String title, String coverUrl, String videoId) {
        this.title = title;
        this.coverUrl = coverUrl;
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVideoId() {
        return videoId;
    }
}
