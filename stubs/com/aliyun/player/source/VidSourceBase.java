/*
 * Stand-in for the Aliyun player SDK, which no registry serves: what every VOD source has.
 */
package com.aliyun.player.source;

import com.aliyun.player.VidPlayerConfigGen;

import java.util.List;

public abstract class VidSourceBase extends SourceBase {

    private String quality;
    private boolean forceQuality;
    private List<MediaFormat> formats;
    private List<Definition> definitions;
    private VidPlayerConfigGen playConfig;
    private String region;

    public void setQuality(String quality, boolean forceQuality) {
        this.quality = quality;
        this.forceQuality = forceQuality;
    }

    public void setFormats(List<MediaFormat> formats) {
        this.formats = formats;
    }

    public void setDefinition(List<Definition> definitions) {
        this.definitions = definitions;
    }

    public void setPlayConfig(VidPlayerConfigGen playConfig) {
        this.playConfig = playConfig;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
