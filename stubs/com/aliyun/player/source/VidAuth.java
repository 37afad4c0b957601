/*
 * Stand-in for the Aliyun player SDK, which no registry serves: a VOD video played with a play
 * auth from the VOD console.
 */
package com.aliyun.player.source;

public class VidAuth extends VidSourceBase {

    private String vid;
    private String playAuth;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }
}
