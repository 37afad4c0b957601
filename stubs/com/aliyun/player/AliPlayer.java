/*
 * Stand-in for the Aliyun player SDK, which no registry serves. It decodes and draws nothing: it
 * keeps what it is given and moves through the player's states, telling its listeners as it goes.
 */
package com.aliyun.player;

import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.SourceBase;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class AliPlayer {

    private static final int IDLE = 0, INITIALIZED = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, STOPPED = 5, ERROR = 7;

    private final Map<Class<?>, Object> listeners = new HashMap<>();
    private boolean autoPlay, loop, mute, hardwareDecoder;
    private float volume, speed;
    private IPlayer.MirrorMode mirrorMode;
    private IPlayer.RotateMode rotateMode;
    private IPlayer.ScaleMode scaleMode;
    private int defaultBandwidth;
    private PlayerConfig config = new PlayerConfig();
    private CacheConfig cacheConfig;
    private SourceBase dataSource;
    private SurfaceHolder display;
    private MediaInfo mediaInfo;
    private int state = IDLE;
    private boolean renderingPending;
    private long position;
    private IPlayer.SeekMode seekMode;
    /**
     * Enabled flags of the external subtitles, by track index.
     */
    private final Map<Integer, Boolean> extSubtitles = new LinkedHashMap<>();
    private boolean released;

    AliPlayer() {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setMirrorMode(IPlayer.MirrorMode mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public void setRotateMode(IPlayer.RotateMode rotateMode) {
        this.rotateMode = rotateMode;
    }

    public void setScaleMode(IPlayer.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setDefaultBandWidth(int defaultBandwidth) {
        this.defaultBandwidth = defaultBandwidth;
    }

    public void enableHardwareDecoder(boolean enable) {
        this.hardwareDecoder = enable;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public String getCacheFilePath(String url) {
        return cacheFilePath(url);
    }

    public String getCacheFilePath(String vid, String definition, String format, int segmentIndex) {
        return cacheFilePath(vid + "/" + definition + "/" + format + "/" + segmentIndex);
    }

    /**
     * A file in the cache dir named after the key, or null while the cache is off.
     */
    private String cacheFilePath(String key) {
        if (cacheConfig == null || !cacheConfig.mEnable) {
            return null;
        }
        return new File(cacheConfig.mDir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString()).getPath();
    }

    public void setDisplay(SurfaceHolder display) {
        this.display = display;
    }

    /**
     * The body is empty here; the SDK redraws the current frame on the surface.
     */
    public void redraw() {
    }

    public void setDataSource(SourceBase dataSource) {
        this.dataSource = dataSource;
        setState(INITIALIZED);
    }

    /**
     * A source that names something to play is prepared at once; one that names nothing fails.
     */
    public void prepare() {
        String videoId = null;
        if (dataSource instanceof UrlSource) {
            videoId = ((UrlSource) dataSource).getUri();
        } else if (dataSource instanceof VidSts) {
            videoId = ((VidSts) dataSource).getVid();
        } else if (dataSource instanceof VidAuth) {
            videoId = ((VidAuth) dataSource).getVid();
        } else if (dataSource instanceof VidMps) {
            videoId = ((VidMps) dataSource).getMediaId();
        }
        if (TextUtils.isEmpty(videoId)) {
            fail("no source to play");
            setState(ERROR);
            return;
        }
        mediaInfo = new MediaInfo(dataSource.getTitle(), dataSource.getCoverPath(), videoId);
        renderingPending = true;
        setState(PREPARED);
        tell(IPlayer.OnPreparedListener.class, IPlayer.OnPreparedListener::onPrepared);
        tell(IPlayer.OnTrackReadyListener.class, listener -> listener.onTrackReady(mediaInfo));
        if (autoPlay) {
            start();
        }
    }

    public void start() {
        setState(STARTED);
        if (renderingPending) {
            renderingPending = false;
            tell(IPlayer.OnRenderingStartListener.class, IPlayer.OnRenderingStartListener::onRenderingStart);
        }
    }

    public void pause() {
        setState(PAUSED);
    }

    public void stop() {
        setState(STOPPED);
    }

    public void reset() {
        setState(IDLE);
    }

    public void reload() {
        prepare();
    }

    /**
     * Here the seek completes at once; the SDK calls the seek-complete listener later.
     */
    public void seekTo(long position, IPlayer.SeekMode seekMode) {
        this.position = position;
        this.seekMode = seekMode;
        tell(IPlayer.OnSeekCompleteListener.class, IPlayer.OnSeekCompleteListener::onSeekComplete);
    }

    /**
     * Nothing is decoded, so there is no track to switch to.
     */
    public void selectTrack(int trackIndex, boolean accurate) {
        tell(IPlayer.OnTrackChangedListener.class, listener -> listener.onChangedFail(new TrackInfo(trackIndex), errorInfo("no track " + trackIndex)));
    }

    public void addExtSubtitle(String url) {
        int trackIndex = extSubtitles.size();
        extSubtitles.put(trackIndex, false);
        tell(IPlayer.OnSubtitleDisplayListener.class, listener -> listener.onSubtitleExtAdded(trackIndex, url));
    }

    public void selectExtSubtitle(int trackIndex, boolean enable) {
        extSubtitles.put(trackIndex, enable);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Width, height and rotation are fixed at 0 here; the SDK reports those of the decoded video.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoRotation() {
        return 0;
    }

    /**
     * Ends the player: no listener is called after.
     */
    public void release() {
        // Here this only sets a flag and drops listeners; the SDK also frees the native player.
        released = true;
        listeners.clear();
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        listeners.put(IPlayer.OnCompletionListener.class, listener);
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        listeners.put(IPlayer.OnErrorListener.class, listener);
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        listeners.put(IPlayer.OnInfoListener.class, listener);
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener listener) {
        listeners.put(IPlayer.OnLoadingStatusListener.class, listener);
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        listeners.put(IPlayer.OnPreparedListener.class, listener);
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        listeners.put(IPlayer.OnRenderingStartListener.class, listener);
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        listeners.put(IPlayer.OnSeekCompleteListener.class, listener);
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener listener) {
        listeners.put(IPlayer.OnStateChangedListener.class, listener);
    }

    public void setOnSubtitleDisplayListener(IPlayer.OnSubtitleDisplayListener listener) {
        listeners.put(IPlayer.OnSubtitleDisplayListener.class, listener);
    }

    public void setOnTrackChangedListener(IPlayer.OnTrackChangedListener listener) {
        listeners.put(IPlayer.OnTrackChangedListener.class, listener);
    }

    public void setOnTrackReadyListener(IPlayer.OnTrackReadyListener listener) {
        listeners.put(IPlayer.OnTrackReadyListener.class, listener);
    }

    public void setOnVideoRenderedListener(IPlayer.OnVideoRenderedListener listener) {
        listeners.put(IPlayer.OnVideoRenderedListener.class, listener);
    }

    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        listeners.put(IPlayer.OnVideoSizeChangedListener.class, listener);
    }

    /**
     * Tells the state listener of a change; staying in the same state tells nothing.
     */
    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            tell(IPlayer.OnStateChangedListener.class, listener -> listener.onStateChanged(newState));
        }
    }

    void fail(String msg) {
        ErrorInfo errorInfo = errorInfo(msg);
        tell(IPlayer.OnErrorListener.class, listener -> listener.onError(errorInfo));
    }

    private static ErrorInfo errorInfo(String msg) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setCode(ErrorCode.ERROR_UNKNOWN);
        errorInfo.setMsg(msg);
        return errorInfo;
    }

    private <T> void tell(Class<T> type, Consumer<T> call) {
        T listener = type.cast(listeners.get(type));
        if (listener != null) {
            call.accept(listener);
        }
    }
}
