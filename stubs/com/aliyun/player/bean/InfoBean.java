/*
 * Stand-in for the Aliyun player SDK, which no registry serves: a piece of news from the decoder,
 * which the stand-in does not have, so it makes none.
 */
package com.aliyun.player.bean;

public class InfoBean {

    private int code;
    private long extraValue;

    public int getCode() {
        return code;
    }

    public long getExtraValue() {
        return extraValue;
    }
}
