/*
 * Stand-in for the Aliyun player SDK, which no registry serves: where and how much the player caches.
 */
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public long mMaxDurationS;
    public int mMaxSizeMB;
    public String mDir;
}
