/*
 * Stand-in for the Aliyun player SDK, which no registry serves: STS credentials handed on when a
 * list player moves to a VOD video.
 */
package com.aliyun.player.source;

import java.util.List;

public class StsInfo {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String region;
    private List<MediaFormat> formats;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<MediaFormat> getFormats() {
        return formats;
    }

    public void setFormats(List<MediaFormat> formats) {
        this.formats = formats;
    }
}
