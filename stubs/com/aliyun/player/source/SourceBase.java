/*
 * Stand-in for the Aliyun player SDK, which no registry serves: what every source to play has.
 */
package com.aliyun.player.source;

public abstract class SourceBase {

    private String title;
    private String coverPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
