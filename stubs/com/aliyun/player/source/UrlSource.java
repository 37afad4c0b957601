/*
 * Stand-in for the Aliyun player SDK, which no registry serves: a source played from its URL.
 */
package com.aliyun.player.source;

public class UrlSource extends SourceBase {

    private String uri;
    private String cacheFilePath;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setCacheFilePath(String cacheFilePath) {
        this.cacheFilePath = cacheFilePath;
    }
}
