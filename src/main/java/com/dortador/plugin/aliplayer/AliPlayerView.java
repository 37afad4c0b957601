/*
 * Wraps a video player SDK as a Weex component that draws into a SurfaceView. Attribute setters
 * store their values in two holders: a Configuration for playback settings and a Source for media
 * entries and credentials. Where the SDK allows it, a setter also pushes the change straight to a
 * live player. A call to prepare creates or reuses the player, replays the stored settings onto
 * it, and builds a data source whose kind is chosen by the auth keys, then asks the player to
 * prepare. Player callbacks become named events whose payload sits under a detail key, and input
 * or parse failures are reported through the same error event.
 */
package com.dortador.plugin.aliplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliListPlayer;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.VidPlayerConfigGen;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.Definition;
import com.aliyun.player.source.MediaFormat;
import com.aliyun.player.source.StsInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The host view is the SurfaceView. The player and its surface callback stay null until the first
 * prepare and become null again after destroy, so every script method must handle a missing
 * player.
 */
public class AliPlayerView extends WXComponent<SurfaceView> {

    private static final String TAG = "AliPlayerView";

    /**
     * Event names delivered to the script side through fireUniEvent. Each SDK callback method
     * registered in initPlayer maps to one of them, and fireUniError reuses EVENT_ERROR for
     * problems this component finds itself.
     */
    public static final String EVENT_COMPLETION = "completion";
    public static final String EVENT_ERROR = "error";
    public static final String EVENT_INFO = "info";
    public static final String EVENT_LOADING_BEGIN = "loading-begin";
    public static final String EVENT_LOADING_PROGRESS = "loading-progress";
    public static final String EVENT_LOADING_END = "loading-end";
    public static final String EVENT_PREPARED = "prepared";
    public static final String EVENT_RENDERING_START = "rendering-start";
    public static final String EVENT_SEEK_COMPLETE = "seek-complete";
    public static final String EVENT_STATE_CHANGED = "state-changed";
    public static final String EVENT_SUBTITLE_EXT_ADDED = "subtitle-ext-added";
    public static final String EVENT_SUBTITLE_SHOW = "subtitle-show";
    public static final String EVENT_SUBTITLE_HIDE = "subtitle-hide";
    public static final String EVENT_CHANGED_SUCCESS = "changed-success";
    public static final String EVENT_CHANGED_FAIL = "changed-fail";
    public static final String EVENT_TRACK_READY = "track-ready";
    public static final String EVENT_VIDEO_RENDERED = "video-rendered";
    public static final String EVENT_VIDEO_SIZE_CHANGED = "video-size-changed";

    /**
     * Holds what to play and how to authenticate. The src, auth, format, definition and quality
     * setters fill it, and it is read when applySource runs, so changes reach the player on the
     * next prepare.
     */
    public static class Source {
        /**
         * <ul>
         * <li>{@code listplay} : {@code true} 为列表播放，{@code false} 为普通播放</li>
         * <li>{@code medias} : 普通播放时键为清晰度，列表播放时键为 uid，值为播放地址或视频 ID</li>
         * <li>{@code quality} : 描述当前选中的清晰度，当 {@code quality} 为 {@code "AUTO"} 时自动选择合适的清晰度</li>
         * <li>{@code auth} : 阿里云相关认证信息</li>
         * <li>{@code auth.key} : 阿里云的 AccessKey Id</li>
         * <li>{@code auth.secret} : 阿里云的 AccessKey Secret</li>
         * <li>{@code auth.token} : 阿里云的 Security Token</li>
         * <li>{@code auth.region} : 阿里云的区域</li>
         * <li>{@code auth.authinfo} : 阿里云的播放控制台 AuthInfo</li>
         * <li>{@code auth.playauth} : 阿里云的播放控制台 PlayAuth</li>
         * </ul>
         */
        public boolean listplay = false;
        /**
         * Created with the ordered flag set to true, so keys keep insertion order. Both the last
         * fallback in getPrimarySource and the order in which list entries are added follow this
         * order.
         */
        public final JSONObject medias = new JSONObject(true);
        /**
         * Its keys decide the source kind in applySource, checked in this order: authinfo, then
         * key, then playauth, and otherwise a plain URL source.
         */
        public final JSONObject auth = new JSONObject();
        /**
         * The format and definition setters append to these lists, and only an empty or null value
         * empties them. Both lists are passed to the cloud source objects.
         */
        public final List<MediaFormat> formats = new ArrayList<>();
        public final List<Definition> definitions = new ArrayList<>();
        /**
         * Either a key of medias or AUTO. With AUTO, a medias entry literally named AUTO is tried
         * first, then the fixed preference order in getPrimarySource.
         */
        public String quality = "AUTO";
    }

    /**
     * Playback settings are kept apart from the player so they survive when the player is
     * recreated. applyConfiguration copies them onto the player on each prepare, and most setters
     * also push them to a live player.
     */
    public static class Configuration {
        public String title, coverPath;

        public boolean autoPlay = false;
        public boolean loop = false;
        public boolean mute = false;
        public float volume = 0.8f;
        public float speed = 1;
        /**
         * These enum defaults are overwritten by setMirrorMode, setRotateDegrees and setScaleMode.
         * An unrecognised mirror or scale string leaves the previous value in place.
         */
        public IPlayer.MirrorMode mirrorMode = IPlayer.MirrorMode.MIRROR_MODE_NONE;
        public IPlayer.RotateMode rotateMode = IPlayer.RotateMode.ROTATE_0;
        public IPlayer.ScaleMode scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT;

        /*
         | Default bandwidth, only applied when not negative.
        */
        public int defaultBandwidth = -1;

        /*
         | Buffer durations.
         NOTE: These values can be changed in runtime.
        */
        public int maxBufferDuration = 50000;
        public int highBufferDuration = 3000;
        public int startBufferDuration = 500;

        /*
         | Network Timeout
         NOTE: This value can be changed in runtime.
        */
        public int networkTimeout = 15000;

        /*
         | Network connection retry count
         NOTE: This value can be changed in runtime.
        */
        public int networkRetryCount = 2;

        /*
         | Max Delay
         NOTE: This value can be changed in runtime.
        */
        public int maxDelayTime = 5000;

        /*
         | Max probe size
        */
        public int maxProbeSize = -1;

        /*
         | True will enable hardware decoder
        */
        public boolean hardwareDecoder = true;

        /*
         | True will clean the cached frames when stop play
         | default false
        */
        public boolean clearFrameWhenStop = false;

        /*
         | True will enable get SEI information
        */
        public boolean SEI = false;

        /*
         | True will Enable VideoTunnelRender
        */
        public boolean videoTunnelRender = false;

        /*
         | HTTP Proxy default empty
         NOTE: This value can be changed in runtime.
        */
        public String httpProxy = "";

        /*
         | Set the value of `Referrer` HTTP header value, default empty
         */
        public String referrer = "";

        /*
         | Set the value of `User-Agent` HTTP header value, default empty
         */
        public String userAgent = "";

        /*
         | Custom HTTP headers
         */
        public String[] headers = null;

        /**
         * No setter sets mEnable; applyConfiguration derives it from the duration and size limits.
         * This object is then passed to setCacheConfig.
         */
        public final CacheConfig cache = new CacheConfig();

        /**
         * Free-form keys for the cloud play config. obtainPlayConfigGen maps the known keys and
         * forwards the rest, and applySourceAsMps also reads PlayDomain and MtsHlsUriToken
         * directly.
         */
        public final JSONObject extra = new JSONObject();

        /**
         * Reaches the SDK only when the player is a list player.
         */
        public int preloadCount = 0;
    }

    /**
     * Both holders are final and changed in place. They outlive any single player instance, so a
     * recreated player receives the same settings.
     */
    private final Configuration conf = new Configuration();
    private final Source source = new Source();

    /**
     * Its concrete kind, list player or single player, must match source.listplay. initPlayer
     * enforces this, and the casts in applySourceAsUrl and applySourceAsSts depend on it.
     */
    private AliPlayer player;
    /**
     * Kept so releasePlayer can unregister the surface callback that refers to the player being
     * released.
     */
    private SurfaceHolder.Callback callback;

    public AliPlayerView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public AliPlayerView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @NonNull
    @Override
    protected SurfaceView initComponentHostView(@NonNull Context context) {
        // The render target; initPlayer binds its holder to the player.
        return new SurfaceView(context);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // start does nothing until prepare has created a player, so resuming before the first
        // prepare is harmless.
        start();
    }

    @Override
    public void onActivityPause() {
        // The player is paused before the superclass handles the pause; without a player this step
        // does nothing.
        pause();
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        // Only stops playback; the player object stays alive until destroy releases it.
        stop();
        super.onActivityDestroy();
    }

    @Override
    @JSMethod
    public void destroy() {
        // Also callable from script. It releases the player and unhooks its surface callback
        // before the superclass teardown, so a later prepare would have to build a new player.
        releasePlayer();
        super.destroy();
    }

    @WXComponentProp(name = "title")
    public void setTitle(@Nullable String title) {
        // Title and cover are only stored. Whichever source object applySource builds on the next
        // prepare receives them.
        conf.title = title;
    }

    @WXComponentProp(name = "cover")
    public void setCoverPath(@Nullable String coverPath) {
        conf.coverPath = coverPath;
    }

    /**
     * Three input forms are accepted. A JSON array is read as list play entries of uid and src. A
     * JSON object is read as a quality-to-URL map. Any other string is a single URL stored under
     * "OD". Null clears the source.
     */
    @WXComponentProp(name = "src")
    public void setSource(@Nullable String src) {
        try {
            // Array input selects list mode. Switching in from quality mode drops the old quality
            // entries, while staying in list mode merges new uid entries into the existing ones.
            // Example: an array holding one object with uid a and src v1, set after a quality map,
            // leaves medias with just a mapped to v1 and listplay true.
            if (src != null && src.startsWith("[")) {
                if (!source.listplay) {
                    source.listplay = true;
                    source.medias.clear();
                }
                JSONArray arr = JSON.parseArray(src);
                // An empty array is the only way to clear list entries here; a non-empty array
                // adds entries or overwrites them by uid.
                if (arr.isEmpty()) {
                    source.medias.clear();
                }
                for (Object obj : arr) {
                    // Elements that are not objects, or that have a missing or empty uid or no
                    // src, are skipped without an error.
                    if (obj instanceof JSONObject) {
                        String uid = ((JSONObject) obj).getString("uid");
                        String entrySrc = ((JSONObject) obj).getString("src");
                        if (uid != null && !uid.isEmpty() && entrySrc != null) {
                            source.medias.put(uid, entrySrc);
                        }
                    }
                }
            } else if (src != null && src.startsWith("{")) {
                // Object input is a quality map. Leaving list mode clears the uid entries;
                // otherwise keys merge, so a quality set earlier stays unless this object
                // overwrites it or is empty.
                if (source.listplay) {
                    source.listplay = false;
                    source.medias.clear();
                }
                JSONObject obj = JSON.parseObject(src);
                if (obj.isEmpty()) {
                    source.medias.clear();
                }
                source.medias.putAll(obj);
            } else {
                // Any other string replaces everything with one OD entry and leaves list mode. For
                // null the OD value is null, which getPrimarySource skips as empty.
                source.listplay = false;
                source.medias.clear();
                source.medias.put("OD", src);
            }
        } catch (JSONException e) {
            Log.w(TAG, "invalid source", e);
            fireUniError(ErrorCode.ERROR_UNKNOWN, "set source failed", e.getLocalizedMessage());
        }
    }

    /**
     * Resolves the single URL or video ID to play as a pair of quality and value, or null when no
     * entry is non-empty. Example: with quality AUTO and medias SD mapped to a and HD mapped to b,
     * there is no AUTO key. The preference loop then checks OD, 4K and 2K, finds HD, and returns
     * HD with b.
     */
    @Nullable
    protected Pair<String, String> getPrimarySource() {
        if (source.quality != null) {
            String url = source.medias.getString(source.quality);
            if (!TextUtils.isEmpty(url)) {
                return Pair.create(source.quality, url);
            }
        }
        // The preference list is tried only for AUTO; any other quality with no entry falls
        // straight through to the insertion-order scan below.
        if ("AUTO".equals(source.quality)) {
            for (String q : new String[]{"OD", "4K", "2K", "HD", "SD", "LD", "FD", "HQ", "SQ"}) {
                String url = source.medias.getString(q);
                if (!TextUtils.isEmpty(url)) {
                    return Pair.create(q, url);
                }
            }
        }
        // Last resort: the first non-empty value in insertion order, which in list mode is the
        // first uid added.
        for (String q : source.medias.keySet()) {
            String url = source.medias.getString(q);
            if (!TextUtils.isEmpty(url)) {
                return Pair.create(q, url);
            }
        }
        return null;
    }

    @WXComponentProp(name = "auth")
    public void setAuth(@Nullable JSONObject obj) {
        // A null or empty object clears auth. Otherwise keys are merged in, so a key set earlier
        // stays until auth is cleared.
        if (obj == null || obj.isEmpty()) {
            source.auth.clear();
        } else {
            source.auth.putAll(obj);
        }
    }

    @WXComponentProp(name = "format")
    public void setFormats(@Nullable String formats) {
        // Parsing finishes before addAll, so one bad token rejects the whole string and the
        // existing list stays unchanged. Valid calls accumulate entries.
        if (TextUtils.isEmpty(formats)) {
            source.formats.clear();
        } else {
            try {
                source.formats.addAll(parseMediaFormats(formats));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "invalid format", e);
                fireUniError(ErrorCode.ERROR_UNKNOWN, "set format failed", e.getLocalizedMessage());
            }
        }
    }

    @WXComponentProp(name = "definition")
    public void setDefinitions(@Nullable String definitions) {
        // Same accumulate-or-clear rule as setFormats, with each token matched by definition name
        // or enum constant.
        if (TextUtils.isEmpty(definitions)) {
            source.definitions.clear();
        } else {
            try {
                source.definitions.addAll(parseDefinitions(definitions));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "invalid definition", e);
                fireUniError(ErrorCode.ERROR_UNKNOWN, "set definition failed", e.getLocalizedMessage());
            }
        }
    }

    @WXComponentProp(name = "quality")
    public void setQuality(@Nullable String quality) {
        // Stored only; a new quality takes effect when prepare rebuilds the source.
        source.quality = quality;
    }

    @WXComponentProp(name = "autoplay")
    public void setAutoPlay(boolean autoPlay) {
        // This is the pattern the simple setters share: record the value so later prepares replay
        // it, then push it to a live player so the change is immediate.
        conf.autoPlay = autoPlay;
        if (player != null) {
            player.setAutoPlay(autoPlay);
        }
    }

    @WXComponentProp(name = "loop")
    public void setLoop(boolean loop) {
        conf.loop = loop;
        if (player != null) {
            player.setLoop(loop);
        }
    }

    @WXComponentProp(name = "mute")
    public void setMute(boolean mute) {
        conf.mute = mute;
        if (player != null) {
            player.setMute(mute);
        }
    }

    @WXComponentProp(name = "volume")
    public void setVolume(float volume) {
        // The value is forwarded unchanged, with no clamping here; applyConfiguration sends the
        // same stored value on the next prepare.
        conf.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @WXComponentProp(name = "speed")
    public void setSpeed(float speed) {
        conf.speed = speed;
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @WXComponentProp(name = "mirror")
    public void setMirrorMode(@Nullable String mirrorMode) {
        try {
            // Only none, horizontal and vertical are accepted. Anything else, null included,
            // throws into the catch below, which leaves conf and the player unchanged and fires an
            // error event.
            IPlayer.MirrorMode mode;
            if ("none".equals(mirrorMode)) {
                mode = IPlayer.MirrorMode.MIRROR_MODE_NONE;
            } else if ("horizontal".equals(mirrorMode)) {
                mode = IPlayer.MirrorMode.MIRROR_MODE_HORIZONTAL;
            } else if ("vertical".equals(mirrorMode)) {
                mode = IPlayer.MirrorMode.MIRROR_MODE_VERTICAL;
            } else {
                throw new IllegalArgumentException(mirrorMode);
            }
            conf.mirrorMode = mode;
            if (player != null) {
                player.setMirrorMode(mode);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "invalid mirror mode", e);
            fireUniError(ErrorCode.ERROR_UNKNOWN, "set mirror mode failed", e.getLocalizedMessage());
        }
    }

    @WXComponentProp(name = "rotate")
    public void setRotateDegrees(float degrees) {
        IPlayer.RotateMode mode;
        // Normalises to a value from 0 up to just under 360, even for negative input, then snaps
        // to the nearest quarter turn, with boundary values rounding down. Example: -90 gives
        // ((-90 % 360) + 360) % 360 = 270, which falls in the range above 225 up to 315 and
        // selects ROTATE_270. 45 stays ROTATE_0, while 46 becomes ROTATE_90.
        degrees = ((degrees % 360) + 360) % 360;
        if (45 < degrees && degrees <= 135) {
            mode = IPlayer.RotateMode.ROTATE_90;
        } else if (135 < degrees && degrees <= 225) {
            mode = IPlayer.RotateMode.ROTATE_180;
        } else if (225 < degrees && degrees <= 315) {
            mode = IPlayer.RotateMode.ROTATE_270;
        } else {
            mode = IPlayer.RotateMode.ROTATE_0;
        }
        conf.rotateMode = mode;
        if (player != null) {
            player.setRotateMode(mode);
        }
    }

    @WXComponentProp(name = "scale")
    public void setScaleMode(@Nullable String scaleMode) {
        try {
            IPlayer.ScaleMode mode;
            // Accepts aspect_fit, aspect_fill and to_fill. Other values, null included, fire an
            // error event and keep the previous mode.
            if ("aspect_fit".equals(scaleMode)) {
                mode = IPlayer.ScaleMode.SCALE_ASPECT_FIT;
            } else if ("aspect_fill".equals(scaleMode)) {
                mode = IPlayer.ScaleMode.SCALE_ASPECT_FILL;
            } else if ("to_fill".equals(scaleMode)) {
                mode = IPlayer.ScaleMode.SCALE_TO_FILL;
            } else {
                throw new IllegalArgumentException(scaleMode);
            }
            conf.scaleMode = mode;
            if (player != null) {
                player.setScaleMode(mode);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "invalid scale mode", e);
            fireUniError(ErrorCode.ERROR_UNKNOWN, "set scale mode failed", e.getLocalizedMessage());
        }
    }

    @WXComponentProp(name = "bandwidth")
    public void setDefaultBandWidth(int defaultBandwidth) {
        // A live player receives the value even when it is negative, whereas applyConfiguration
        // forwards it only when it is zero or more.
        conf.defaultBandwidth = defaultBandwidth;
        if (player != null) {
            player.setDefaultBandWidth(defaultBandwidth);
        }
    }

    @WXComponentProp(name = "maxCacheDuration")
    public void setCacheDuration(long duration) {
        // The cache setters only store their values. At the next prepare, applyConfiguration turns
        // caching on only if both duration and size are positive.
        conf.cache.mMaxDurationS = duration;
    }

    @WXComponentProp(name = "maxCacheSize")
    public void setCacheSize(int size) {
        conf.cache.mMaxSizeMB = size;
    }

    @WXComponentProp(name = "cacheDir")
    public void setCacheDir(@Nullable String dir) {
        conf.cache.mDir = dir;
    }

    @WXComponentProp(name = "maxBufferDuration")
    public void setMaxBufferDuration(int duration) {
        conf.maxBufferDuration = duration;
        if (player != null) {
            // Read-modify-write on the player config keeps every other config field at its current
            // value. Inside this block, the local named conf shadows the field of the same name.
            PlayerConfig conf = player.getConfig();
            conf.mMaxBufferDuration = duration;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "highBufferDuration")
    public void setHighBufferDuration(int duration) {
        conf.highBufferDuration = duration;
        if (player != null) {
            // Same read-modify-write as setMaxBufferDuration; the other runtime config setters
            // below follow it too.
            PlayerConfig conf = player.getConfig();
            conf.mHighBufferDuration = duration;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "startBufferDuration")
    public void setStartBufferDuration(int duration) {
        conf.startBufferDuration = duration;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mStartBufferDuration = duration;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "networkTimeout")
    public void setNetworkTimeout(int timeout) {
        conf.networkTimeout = timeout;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mNetworkTimeout = timeout;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "networkRetryCount")
    public void setNetworkRetryCount(int count) {
        conf.networkRetryCount = count;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mNetworkRetryCount = count;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "maxDelayTime")
    public void setMaxDelayTime(int time) {
        conf.maxDelayTime = time;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mMaxDelayTime = time;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "maxProbeSize")
    public void setMaxProbeSize(int size) {
        conf.maxProbeSize = size;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mMaxProbeSize = size;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "enableHardwareDecoder")
    public void enableHardwareDecoder(boolean enable) {
        conf.hardwareDecoder = enable;
        if (player != null) {
            player.enableHardwareDecoder(enable);
        }
    }

    @WXComponentProp(name = "enableClearFrameWhenStop")
    public void enableClearFrameWhenStop(boolean enable) {
        conf.clearFrameWhenStop = enable;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mClearFrameWhenStop = enable;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "enableSEI")
    public void enableSEI(boolean enable) {
        conf.SEI = enable;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mEnableSEI = enable;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "enableVideoTunnelRender")
    public void enableVideoTunnelRender(boolean enable) {
        conf.videoTunnelRender = enable;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mEnableVideoTunnelRender = enable;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "httpProxy")
    public void setHttpProxy(@Nullable String proxy) {
        conf.httpProxy = proxy;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mHttpProxy = proxy;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "referrer")
    public void setReferrer(@Nullable String referrer) {
        conf.referrer = referrer;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mReferrer = referrer;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "userAgent")
    public void setUserAgent(@Nullable String userAgent) {
        conf.userAgent = userAgent;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.mUserAgent = userAgent;
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "headers")
    public void setCustomHeaders(@Nullable JSONArray headers) {
        // A null array becomes an empty header array, not null, both in conf and on a live player.
        // Each element is read as a string.
        String[] arr = new String[headers == null ? 0 : headers.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = headers.getString(i);
        }
        conf.headers = arr;
        if (player != null) {
            PlayerConfig conf = player.getConfig();
            conf.setCustomHeaders(arr);
            player.setConfig(conf);
        }
    }

    @WXComponentProp(name = "extra")
    public void setExtraConfig(@Nullable JSONObject obj) {
        // Merge-or-clear like setAuth: keys from earlier calls persist until a null or empty
        // object arrives. The values are used only when a cloud source is built.
        if (obj == null || obj.isEmpty()) {
            conf.extra.clear();
        } else {
            conf.extra.putAll(obj);
        }
    }

    /**
     * Builds a fresh play config from conf.extra on each call. PreviewTime, EncryptType and
     * MtsHlsUriToken go to dedicated setters. Every other key, PlayDomain and XForwardedFor
     * included, is passed to addPlayerConfig as a string.
     */
    @NonNull
    protected VidPlayerConfigGen obtainPlayConfigGen() {
        VidPlayerConfigGen cfg = new VidPlayerConfigGen();
        for (String key : conf.extra.keySet()) {
            switch (key) {
                case "PreviewTime":
                    cfg.setPreviewTime(conf.extra.getInteger(key));
                    break;
                case "EncryptType":
                    try {
                        // An EncryptType that is not an enum constant name only fires an error
                        // event; the loop carries on, so the other keys are still applied.
                        cfg.setEncryptType(VidPlayerConfigGen.EncryptType.valueOf(conf.extra.getString(key)));
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "invalid encrypt type", e);
                        fireUniError(ErrorCode.ERROR_UNKNOWN, "invalid encrypt type found", e.getLocalizedMessage());
                    }
                    break;
                case "MtsHlsUriToken":
                    cfg.setMtsHlsUriToken(conf.extra.getString(key));
                    break;
                case "PlayDomain":
                case "XForwardedFor":
                default:
                    cfg.addPlayerConfig(key, conf.extra.getString(key));
                    break;
            }
        }
        return cfg;
    }

    @WXComponentProp(name = "preloadCount")
    public void setPreloadCount(int count) {
        conf.preloadCount = count;
        // For a single player the value only waits in conf; applyConfiguration forwards it again
        // if a list player is built later.
        if (player != null && player instanceof AliListPlayer) {
            ((AliListPlayer) player).setPreloadCount(count);
        }
    }

    @JSMethod(uiThread = true)
    public void getMediaInfo(@NonNull JSCallback callback) {
        // Converts the SDK media info bean to JSON. With no player the callback receives null
        // rather than an empty object.
        callback.invoke(player != null ? (JSONObject) JSON.toJSON(player.getMediaInfo()) : null);
    }

    @JSMethod(uiThread = true)
    public void getVideoInfo(@NonNull JSCallback callback) {
        // Unlike getMediaInfo, this always answers with an object, which is empty when no player
        // exists.
        JSONObject info = new JSONObject();
        if (player != null) {
            info.put("height", player.getVideoHeight());
            info.put("width", player.getVideoWidth());
            info.put("rotation", player.getVideoRotation());
        }
        callback.invoke(info);
    }

    @JSMethod(uiThread = true)
    public void getCacheFilePathByUrl(@NonNull String url, @NonNull JSCallback callback) {
        JSONObject json = new JSONObject();
        // The path is null when no player exists; otherwise the SDK derives it from the URL.
        json.put("path", player != null ? player.getCacheFilePath(url) : null);
        callback.invoke(json);
    }

    @JSMethod(uiThread = true)
    public void getCacheFilePathByVid(@NonNull String vid, String definition, String format, int segmentIndex, @NonNull JSCallback callback) {
        JSONObject json = new JSONObject();
        // Same shape as getCacheFilePathByUrl, but the SDK looks up the path from the video ID,
        // definition, format and segment index.
        json.put("path", player != null ? player.getCacheFilePath(vid, definition, format, segmentIndex) : null);
        callback.invoke(json);
    }

    @JSMethod
    public void prepare() {
        // Order matters. The player must exist before settings apply, applyConfiguration must set
        // the cache flag before applySourceAsUrl asks for a cache path, and the source must be set
        // before prepare. A null host view or holder surfaces as a NullPointerException and bad
        // source data as an IllegalArgumentException; both become error events instead of
        // propagating.
        try {
            initPlayer();
            applyConfiguration();
            applySource();
            player.prepare();
        } catch (NullPointerException e) {
            Log.e(TAG, "init player failed", e);
            fireUniError(ErrorCode.ERROR_UNKNOWN, "init player failed", e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "configure player failed", e);
            fireUniError(ErrorCode.ERROR_UNKNOWN, "configure player failed", e.getLocalizedMessage());
        }
    }

    @JSMethod
    public void start() {
        // Each playback control does nothing, without an error, before prepare or after destroy.
        if (player != null) {
            player.start();
        }
    }

    @JSMethod
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @JSMethod
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @JSMethod
    public void reset() {
        if (player != null) {
            // Reset and reload act on the existing player only. They neither reapply conf nor
            // rebuild the source; prepare does that.
            player.reset();
        }
    }

    @JSMethod
    public void reload() {
        if (player != null) {
            player.reload();
        }
    }

    @JSMethod
    public void seekTo(long position, @Nullable String seekMode) {
        try {
            IPlayer.SeekMode mode;
            // A null seek mode defaults to inaccurate. Any other unknown string fires an error and
            // skips the seek, even when a player exists.
            if ("accurate".equals(seekMode)) {
                mode = IPlayer.SeekMode.Accurate;
            } else if ("inaccurate".equals(seekMode) || seekMode == null) {
                mode = IPlayer.SeekMode.Inaccurate;
            } else {
                throw new IllegalArgumentException(seekMode);
            }
            if (player != null) {
                player.seekTo(position, mode);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "invalid seek mode", e);
            fireUniError(ErrorCode.ERROR_UNKNOWN, "seek failed", e.getLocalizedMessage());
        }
    }

    @JSMethod
    public void selectTrack(int trackIndex, @Nullable Boolean accurate) {
        if (player != null) {
            // A null accurate flag is treated as false.
            if (accurate == null) {
                accurate = false;
            }
            player.selectTrack(trackIndex, accurate);
        }
    }

    @JSMethod
    public void addExtSubtitle(@NonNull String url) {
        if (player != null) {
            // The subtitle URL goes straight to the player. The track index it receives is
            // reported later by the subtitle-ext-added event, and selectExtSubtitle uses that
            // index.
            player.addExtSubtitle(url);
        }
    }

    @JSMethod
    public void selectExtSubtitle(int trackIndex, boolean enable) {
        if (player != null) {
            player.selectExtSubtitle(trackIndex, enable);
        }
    }

    @JSMethod
    public void removeSource(@NonNull String uid) {
        // The map entry is removed even without a player, so the next prepare will not add it
        // again. The list player is told only when it exists.
        source.medias.remove(uid);
        if (player != null && player instanceof AliListPlayer) {
            ((AliListPlayer) player).removeSource(uid);
        }
    }

    @JSMethod
    public void moveTo(@NonNull String uid, @Nullable JSONObject stsInfo) {
        // Callers may pass fresh STS credentials for each move. A bad format list in them throws
        // an IllegalArgumentException, which is reported with the uid in the message. Without a
        // list player nothing happens.
        if (player != null && player instanceof AliListPlayer) {
            try {
                if (stsInfo != null) {
                    ((AliListPlayer) player).moveTo(uid, obtainStsInfo(stsInfo));
                } else {
                    ((AliListPlayer) player).moveTo(uid);
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "invalid sts info", e);
                fireUniError(ErrorCode.ERROR_UNKNOWN, String.format("move to %s failed", uid), e.getLocalizedMessage());
            }
        }
    }

    @JSMethod
    public void moveToNext(@Nullable JSONObject stsInfo) {
        // Same credential handling as moveTo, moving to the following entry; without a list player
        // the call does nothing.
        if (player != null && player instanceof AliListPlayer) {
            try {
                if (stsInfo != null) {
                    ((AliListPlayer) player).moveToNext(obtainStsInfo(stsInfo));
                } else {
                    ((AliListPlayer) player).moveToNext();
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "invalid sts info", e);
                fireUniError(ErrorCode.ERROR_UNKNOWN, "move to next failed", e.getLocalizedMessage());
            }
        }
    }

    @JSMethod
    public void moveToPrev(@Nullable JSONObject stsInfo) {
        // Same as moveToNext, but for the previous entry.
        if (player != null && player instanceof AliListPlayer) {
            try {
                if (stsInfo != null) {
                    ((AliListPlayer) player).moveToPrev(obtainStsInfo(stsInfo));
                } else {
                    ((AliListPlayer) player).moveToPrev();
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "invalid sts info", e);
                fireUniError(ErrorCode.ERROR_UNKNOWN, "move to prev failed", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Checks the host view and holder before touching the current player, so a missing view fails
     * without releasing anything. It then creates and wires up a player only when none of the
     * right kind exists.
     */
    protected void initPlayer() throws NullPointerException {
        SurfaceView view = getHostView();
        Objects.requireNonNull(view, "host view is null");
        SurfaceHolder holder = view.getHolder();
        Objects.requireNonNull(holder, "surface holder is null");
        // keep the current player if its kind matches the source mode
        if (player != null && (player instanceof AliListPlayer && source.listplay || !(player instanceof AliListPlayer) && !source.listplay)) {
            // A reused player keeps its listeners and surface callback. Only a mode change, such
            // as src switching from an array to a plain URL, releases the player and builds a new
            // one.
            return;
        }
        releasePlayer();
        if (source.listplay) {
            // Both kinds are created from the application context rather than the component
            // context.
            player = AliPlayerFactory.createAliListPlayer(getContext().getApplicationContext());
        } else {
            player = AliPlayerFactory.createAliPlayer(getContext().getApplicationContext());
        }
        // Binds the surface that exists now, because surfaceCreated does not fire again for a
        // surface that is already there.
        player.setDisplay(holder);
        // The callback rebinds when the surface is recreated, asks for a redraw when its size
        // changes and unbinds when it goes away. It reads the player field, so it acts on
        // whichever player is current.
        holder.addCallback(callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                player.setDisplay(null);
            }
        });
        // Every listener forwards one SDK callback as a component event. Bean payloads are
        // converted with JSON.toJSON, and plain arguments are packed into a new detail object.
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                fireUniEvent(EVENT_COMPLETION);
            }
        });
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                fireUniEvent(EVENT_ERROR, (JSONObject) JSON.toJSON(errorInfo));
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                fireUniEvent(EVENT_INFO, (JSONObject) JSON.toJSON(infoBean));
            }
        });
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                fireUniEvent(EVENT_LOADING_BEGIN);
            }

            @Override
            public void onLoadingProgress(int percent, float kbps) {
                // The SDK reports speed in kbps, which is forwarded as netSpeed next to the
                // loading percent.
                JSONObject detail = new JSONObject();
                detail.put("percent", percent);
                detail.put("netSpeed", kbps);
                fireUniEvent(EVENT_LOADING_PROGRESS, detail);
            }

            @Override
            public void onLoadingEnd() {
                fireUniEvent(EVENT_LOADING_END);
            }
        });
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                fireUniEvent(EVENT_PREPARED);
            }
        });
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                fireUniEvent(EVENT_RENDERING_START);
            }
        });
        player.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                fireUniEvent(EVENT_SEEK_COMPLETE);
            }
        });
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                JSONObject detail = new JSONObject();
                // Translates the SDK's integer state into a name; any code outside 0 to 7 is
                // reported as unknown.
                switch (newState) {
                    case 0:
                        detail.put("newState", "idle");
                        break;
                    case 1:
                        detail.put("newState", "initialized");
                        break;
                    case 2:
                        detail.put("newState", "prepared");
                        break;
                    case 3:
                        detail.put("newState", "started");
                        break;
                    case 4:
                        detail.put("newState", "paused");
                        break;
                    case 5:
                        detail.put("newState", "stopped");
                        break;
                    case 6:
                        detail.put("newState", "completion");
                        break;
                    case 7:
                        detail.put("newState", "error");
                        break;
                    default:
                        detail.put("newState", "unknown");
                        break;
                }
                fireUniEvent(EVENT_STATE_CHANGED, detail);
            }
        });
        player.setOnSubtitleDisplayListener(new IPlayer.OnSubtitleDisplayListener() {
            @Override
            public void onSubtitleExtAdded(int trackIndex, String url) {
                JSONObject detail = new JSONObject();
                detail.put("trackIndex", trackIndex);
                detail.put("url", url);
                fireUniEvent(EVENT_SUBTITLE_EXT_ADDED, detail);
            }

            @Override
            public void onSubtitleShow(int trackIndex, long id, String data) {
                // The subtitle id travels with the track index so a later hide event can be
                // matched to this show event.
                JSONObject detail = new JSONObject();
                detail.put("trackIndex", trackIndex);
                detail.put("id", id);
                detail.put("data", data);
                fireUniEvent(EVENT_SUBTITLE_SHOW, detail);
            }

            @Override
            public void onSubtitleHide(int trackIndex, long id) {
                JSONObject detail = new JSONObject();
                detail.put("trackIndex", trackIndex);
                detail.put("id", id);
                fireUniEvent(EVENT_SUBTITLE_HIDE, detail);
            }
        });
        player.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {
                fireUniEvent(EVENT_CHANGED_SUCCESS, (JSONObject) JSON.toJSON(trackInfo));
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
                // A failure carries both the attempted track and the error, nested as trackInfo
                // and errorInfo.
                JSONObject detail = new JSONObject();
                detail.put("trackInfo", JSON.toJSON(trackInfo));
                detail.put("errorInfo", JSON.toJSON(errorInfo));
                fireUniEvent(EVENT_CHANGED_FAIL, detail);
            }
        });
        player.setOnTrackReadyListener(new IPlayer.OnTrackReadyListener() {
            @Override
            public void onTrackReady(MediaInfo mediaInfo) {
                fireUniEvent(EVENT_TRACK_READY, (JSONObject) JSON.toJSON(mediaInfo));
            }
        });
        player.setOnVideoRenderedListener(new IPlayer.OnVideoRenderedListener() {
            @Override
            public void onVideoRendered(long timeMs, long pts) {
                JSONObject detail = new JSONObject();
                detail.put("timeMs", timeMs);
                detail.put("pts", pts);
                fireUniEvent(EVENT_VIDEO_RENDERED, detail);
            }
        });
        player.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                JSONObject detail = new JSONObject();
                detail.put("width", width);
                detail.put("height", height);
                fireUniEvent(EVENT_VIDEO_SIZE_CHANGED, detail);
            }
        });
    }

    /**
     * Detaches the surface callback from the holder and releases the player, if there is one.
     */
    private void releasePlayer() {
        if (player != null) {
            if (callback != null) {
                // Removed before release, so surface changes after this point do not call into the
                // released player.
                getHostView().getHolder().removeCallback(callback);
            }
            player.release();
            // Cleared so no code path sees the released instance before a new one is assigned.
            player = null;
        }
    }

    /**
     * Replays the stored settings onto the player on every prepare, including a reused player. It
     * needs a non-null player, which initPlayer guarantees when it runs first.
     */
    protected void applyConfiguration() {
        player.setAutoPlay(conf.autoPlay);
        player.setLoop(conf.loop);
        player.setMute(conf.mute);
        player.setVolume(conf.volume);
        player.setSpeed(conf.speed);
        player.enableHardwareDecoder(conf.hardwareDecoder);
        // A negative value, the default, means not configured, so the player keeps its own default
        // bandwidth.
        if (conf.defaultBandwidth >= 0) {
            player.setDefaultBandWidth(conf.defaultBandwidth);
        }
        player.setMirrorMode(conf.mirrorMode);
        player.setRotateMode(conf.rotateMode);
        player.setScaleMode(conf.scaleMode);
        {
            // Config fields are gathered into one PlayerConfig and set once, instead of one
            // read-modify-write per field as the individual setters do.
            PlayerConfig config = player.getConfig();
            config.mMaxBufferDuration = conf.maxBufferDuration;
            config.mHighBufferDuration = conf.highBufferDuration;
            config.mStartBufferDuration = conf.startBufferDuration;
            config.mNetworkTimeout = conf.networkTimeout;
            config.mNetworkRetryCount = conf.networkRetryCount;
            config.mMaxDelayTime = conf.maxDelayTime;
            config.mMaxProbeSize = conf.maxProbeSize;
            config.mClearFrameWhenStop = conf.clearFrameWhenStop;
            config.mEnableSEI = conf.SEI;
            config.mEnableVideoTunnelRender = conf.videoTunnelRender;
            config.mHttpProxy = conf.httpProxy;
            config.mReferrer = conf.referrer;
            config.mUserAgent = conf.userAgent;
            config.setCustomHeaders(conf.headers);
            player.setConfig(config);
        }
        // Caching turns on only when both limits are positive; for example, a duration of 3600
        // with a size of 0 disables it. An empty or null directory falls back to the app cache
        // directory, and that path is written back into conf.cache.
        if (conf.cache.mMaxDurationS > 0L && conf.cache.mMaxSizeMB > 0) {
            conf.cache.mEnable = true;
            if (conf.cache.mDir == null || conf.cache.mDir.isEmpty()) {
                conf.cache.mDir = getContext().getCacheDir().getAbsolutePath();
            }
        } else {
            conf.cache.mEnable = false;
        }
        player.setCacheConfig(conf.cache);
        // The preload count applies only to a list player.
        if (player instanceof AliListPlayer) {
            ((AliListPlayer) player).setPreloadCount(conf.preloadCount);
        }
    }

    protected void applySource() throws IllegalArgumentException {
        // The first matching auth key wins, so an auth object holding both authinfo and key is
        // built as a VidMps source.
        if (source.auth.containsKey("authinfo")) {
            // 3. 阿里云（通过播放控制台）
            applySourceAsMps();
        } else if (source.auth.containsKey("key")) {
            // 2. 阿里云（通过 STS）
            applySourceAsSts();
        } else if (source.auth.containsKey("playauth")) {
            // 1. 阿里云（通过视频点播控制台）
            applySourceAsAuth();
        } else {
            // 0. 普通 URL
            applySourceAsUrl();
        }
    }

    protected void applySourceAsUrl() throws IllegalArgumentException {
        if (!source.listplay) {
            // Single mode builds one UrlSource from getPrimarySource. When nothing resolves, the
            // source is still handed to the player, with no URI set.
            UrlSource src = new UrlSource();
            src.setTitle(conf.title);
            src.setCoverPath(conf.coverPath);
            Pair<String, String> kv = getPrimarySource();
            if (kv != null) {
                src.setUri(kv.second);
                if (conf.cache.mEnable) {
                    // The cache path is looked up only when applyConfiguration enabled caching,
                    // which is why the configuration must be applied before the source.
                    src.setCacheFilePath(player.getCacheFilePath(src.getUri()));
                }
            }
            player.setDataSource(src);
        } else {
            // The cast holds because initPlayer creates a list player whenever listplay is true.
            // Each uid is added with its URL, and moveTo and its sibling methods later pick the
            // entry to play.
            AliListPlayer alPlayer = (AliListPlayer) player;
            for (String key : source.medias.keySet()) {
                alPlayer.addUrl(source.medias.getString(key), key);
            }
        }
    }

    protected void applySourceAsMps() throws IllegalArgumentException {
        // Builds an MPS source from auth and extra, with the media ID taken from getPrimarySource;
        // this path does not check listplay.
        VidMps src = new VidMps();
        src.setTitle(conf.title);
        src.setCoverPath(conf.coverPath);
        if (source.quality != null) {
            // Quality is passed with the flag set to true alongside the formats and definitions
            // lists; a null quality skips the call.
            src.setQuality(source.quality, true);
        }
        src.setFormats(source.formats);
        src.setDefinition(source.definitions);
        src.setPlayConfig(obtainPlayConfigGen());
        src.setAccessKeyId(source.auth.getString("key"));
        src.setAccessKeySecret(source.auth.getString("secret"));
        src.setSecurityToken(source.auth.getString("token"));
        src.setAuthInfo(source.auth.getString("authinfo"));
        // PlayDomain and MtsHlsUriToken are set directly here as well as through the play config
        // built from extra.
        src.setPlayDomain(conf.extra.getString("PlayDomain"));
        src.setHlsUriToken(conf.extra.getString("MtsHlsUriToken"));
        src.setRegion(source.auth.getString("region"));
        Pair<String, String> kv = getPrimarySource();
        if (kv != null) {
            src.setMediaId(kv.second);
        }
        player.setDataSource(src);
    }

    protected void applySourceAsSts() throws IllegalArgumentException {
        // STS covers both modes. Single mode builds one VidSts with credentials. List mode adds
        // each medias value as a video ID under its uid with no credentials, which moveTo and its
        // sibling methods can supply for each move.
        if (!source.listplay) {
            VidSts src = new VidSts();
            src.setTitle(conf.title);
            src.setCoverPath(conf.coverPath);
            if (source.quality != null) {
                src.setQuality(source.quality, true);
            }
            src.setFormats(source.formats);
            src.setDefinition(source.definitions);
            src.setPlayConfig(obtainPlayConfigGen());
            src.setAccessKeyId(source.auth.getString("key"));
            src.setAccessKeySecret(source.auth.getString("secret"));
            src.setSecurityToken(source.auth.getString("token"));
            src.setRegion(source.auth.getString("region"));
            Pair<String, String> kv = getPrimarySource();
            if (kv != null) {
                src.setVid(kv.second);
            }
            player.setDataSource(src);
        } else {
            AliListPlayer alPlayer = (AliListPlayer) player;
            for (String key : source.medias.keySet()) {
                alPlayer.addVid(source.medias.getString(key), key);
            }
        }
    }

    protected void applySourceAsAuth() throws IllegalArgumentException {
        // The play-auth source needs only playauth and region from auth, with the video ID taken
        // from getPrimarySource.
        VidAuth src = new VidAuth();
        src.setTitle(conf.title);
        src.setCoverPath(conf.coverPath);
        if (source.quality != null) {
            src.setQuality(source.quality, true);
        }
        src.setFormats(source.formats);
        src.setDefinition(source.definitions);
        src.setPlayConfig(obtainPlayConfigGen());
        src.setPlayAuth(source.auth.getString("playauth"));
        src.setRegion(source.auth.getString("region"));
        Pair<String, String> kv = getPrimarySource();
        if (kv != null) {
            src.setVid(kv.second);
        }
        player.setDataSource(src);
    }

    protected void fireUniEvent(@NonNull String name) {
        // Fires with a null detail, which is still placed under the detail key.
        fireUniEvent(name, null);
    }

    protected void fireUniEvent(@NonNull String name, @Nullable JSONObject detail) {
        // Wraps every payload in an object with a single detail key before passing it to the
        // component's event dispatch.
        JSONObject e = new JSONObject();
        e.put("detail", detail);
        fireEvent(name, e);
    }

    protected void fireUniError(@NonNull ErrorCode code, @NonNull String msg, @Nullable String extra) {
        // Shapes local failures like SDK errors, as an ErrorInfo converted with JSON.toJSON, so
        // scripts handle both through one error event.
        ErrorInfo info = new ErrorInfo();
        info.setCode(code);
        info.setMsg(msg);
        info.setExtra(extra);
        fireUniEvent(EVENT_ERROR, (JSONObject) JSON.toJSON(info));
    }

    private static List<MediaFormat> parseMediaFormats(String csl) throws IllegalArgumentException {
        List<MediaFormat> list = new ArrayList<>();
        // Splits on commas and trims each piece. One bad piece throws and the partial list is
        // discarded; for example, the text a, b yields the pieces a and b.
        for (String s : csl.split(",")) {
            s = s.trim();
            list.add(parseMediaFormat(s));
        }
        return list;
    }

    private static MediaFormat parseMediaFormat(@NonNull String s) throws IllegalArgumentException {
        // Matches the SDK's format string first and then the enum constant name; valueOf throws an
        // IllegalArgumentException when neither matches.
        for (MediaFormat format : MediaFormat.values()) {
            if (format.getFormat().equals(s)) {
                return format;
            }
        }
        return MediaFormat.valueOf(s);
    }

    private static List<Definition> parseDefinitions(String csl) throws IllegalArgumentException {
        List<Definition> list = new ArrayList<>();
        for (String s : csl.split(",")) {
            s = s.trim();
            list.add(parseDefinition(s));
        }
        return list;
    }

    private static Definition parseDefinition(@NonNull String s) throws IllegalArgumentException {
        // Same two-step lookup as parseMediaFormat, using the definition name.
        for (Definition def : Definition.values()) {
            if (def.getName().equals(s)) {
                return def;
            }
        }
        return Definition.valueOf(s);
    }

    /**
     * The keys are the same as auth's key, secret, token and region, plus an optional
     * comma-separated format list.
     */
    private static StsInfo obtainStsInfo(@NonNull JSONObject obj) throws IllegalArgumentException {
        // Formats are parsed only when present. A bad one throws, and the move methods turn that
        // into an error event.
        StsInfo info = new StsInfo();
        info.setAccessKeyId(obj.getString("key"));
        info.setAccessKeySecret(obj.getString("secret"));
        info.setSecurityToken(obj.getString("token"));
        info.setRegion(obj.getString("region"));
        String formats = obj.getString("format");
        if (formats != null) {
            info.setFormats(parseMediaFormats(formats));
        }
        return info;
    }

}
