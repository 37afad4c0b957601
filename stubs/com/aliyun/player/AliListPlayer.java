/*
 * Stand-in for the Aliyun player SDK, which no registry serves: a player that keeps a list of
 * sources by uid and moves between them.
 */
package com.aliyun.player;

import com.aliyun.player.source.SourceBase;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AliListPlayer extends AliPlayer {

    /**
     * The entries in the order added, by uid.
     */
    private final Map<String, SourceBase> sources = new LinkedHashMap<>();
    private String currentUid;
    private int preloadCount;

    AliListPlayer() {
    }

    public void addUrl(String url, String uid) {
        UrlSource source = new UrlSource();
        source.setUri(url);
        sources.put(uid, source);
    }

    public void addVid(String vid, String uid) {
        VidSts source = new VidSts();
        source.setVid(vid);
        sources.put(uid, source);
    }

    public void removeSource(String uid) {
        sources.remove(uid);
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void moveTo(String uid) {
        moveTo(uid, null);
    }

    /**
     * Makes the entry the data source and prepares it. A vid entry takes the STS info, if any.
     */
    public void moveTo(String uid, StsInfo stsInfo) {
        SourceBase source = sources.get(uid);
        if (source == null) {
            fail("no source for uid " + uid);
            return;
        }
        currentUid = uid;
        if (stsInfo != null && source instanceof VidSts) {
            VidSts vidSts = (VidSts) source;
            vidSts.setAccessKeyId(stsInfo.getAccessKeyId());
            vidSts.setAccessKeySecret(stsInfo.getAccessKeySecret());
            vidSts.setSecurityToken(stsInfo.getSecurityToken());
            vidSts.setRegion(stsInfo.getRegion());
            vidSts.setFormats(stsInfo.getFormats());
        }
        setDataSource(source);
        prepare();
    }

    public void moveToNext() {
        moveBy(1, null);
    }

    public void moveToNext(StsInfo stsInfo) {
        moveBy(1, stsInfo);
    }

    public void moveToPrev() {
        moveBy(-1, null);
    }

    public void moveToPrev(StsInfo stsInfo) {
        moveBy(-1, stsInfo);
    }

    private void moveBy(int step, StsInfo stsInfo) {
        List<String> uids = new ArrayList<>(sources.keySet());
        int index = uids.indexOf(currentUid) + step;
        moveTo(0 <= index && index < uids.size() ? uids.get(index) : null, stsInfo);
    }
}
