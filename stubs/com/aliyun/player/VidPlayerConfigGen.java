/*
 * Stand-in for the Aliyun player SDK, which no registry serves: the play settings that go with a
 * VOD source.
 */
package com.aliyun.player;

import java.util.LinkedHashMap;
import java.util.Map;

public class VidPlayerConfigGen {

    public enum EncryptType {NONE, ALIYUN_VOD, HLS}

    private int previewTime;
    private EncryptType encryptType;
    private String mtsHlsUriToken;
    private final Map<String, String> playerConfig = new LinkedHashMap<>();

    public void setPreviewTime(int previewTime) {
        this.previewTime = previewTime;
    }

    public void setEncryptType(EncryptType encryptType) {
        this.encryptType = encryptType;
    }

    public void setMtsHlsUriToken(String mtsHlsUriToken) {
        this.mtsHlsUriToken = mtsHlsUriToken;
    }

    public void addPlayerConfig(String key, String value) {
        playerConfig.put(key, value);
    }
}
