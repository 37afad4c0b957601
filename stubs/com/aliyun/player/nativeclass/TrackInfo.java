/*
 * Stand-in for the Aliyun player SDK, which no registry serves: one track of a stream.
 */
package com.aliyun.player.nativeclass;

public class TrackInfo {

    private final int index;

    public TrackInfo(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
