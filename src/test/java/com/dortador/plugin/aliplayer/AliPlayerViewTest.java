/*
 * Each test builds a fresh component over a WXSDKInstance whose fireEvent records events instead
 * of dispatching them. It feeds page attributes through updateProperties, calls the component's
 * page methods, and then reads back, by reflection, the fields of the stub player the component
 * holds: dataSource, config, cacheConfig, listeners and so on. Field names are given as strings,
 * so renaming a field in the stubs or in AliPlayerView breaks these tests only when they run.
 * Props given across several calls accumulate on the same view, and many assertions depend on
 * values kept from an earlier call.
 */
package com.dortador.plugin.aliplayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliListPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.VidPlayerConfigGen;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.Definition;
import com.aliyun.player.source.MediaFormat;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidMps;
import com.aliyun.player.source.VidSts;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Drives the component as the page host does, and reads what it handed the player from the
 * stand-in player that it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPlayerViewTest {

    /**
     * The stub's prepare uses a UrlSource's URI as the video id, so this value is also what the
     * track-ready event and the media info are expected to carry.
     */
    private static final String URL = "https://example.com/a.mp4";

    /**
     * Event types in firing order, duplicates kept; tests only ask whether a type occurred.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the latest payload per type is kept, so an error message must be checked right after
     * the call that caused it, before a later error overwrites it.
     */
    private final Map<String, Map<String, Object>> lastEvent = new HashMap<>();
    private WXSDKInstance instance;
    private AliPlayerView view;

    @Before
    public void setUp() {
        // Overriding fireEvent is the only way events leave the component here, so nothing reaches
        // a page and every event lands in the two collections above.
        instance = new WXSDKInstance(RuntimeEnvironment.getApplication()) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> data) {
                events.add(type);
                lastEvent.put(type, data);
            }
        };
        view = new AliPlayerView(instance, null, new BasicComponentData("player", "aliplayer"));
        // The host view is created before any prop arrives; activityAndSurfaceLife later reads its
        // surface holder as the player's display.
        view.createView();
    }

    @Test
    public void playsOneUrl() throws Exception {
        // fastjson's parser accepts unquoted keys and single quotes, so the props throughout are
        // written in this loose form.
        props("{src:'" + URL + "', title:'T', cover:'C'}");
        view.prepare();
        UrlSource source = (UrlSource) source();
        assertEquals(URL, source.getUri());
        assertEquals("T", source.getTitle());
        assertEquals("C", source.getCoverPath());
        assertTrue(events.contains(AliPlayerView.EVENT_PREPARED));
    }

    @Test
    public void qualityPicksTheUrlToPlay() throws Exception {
        // A src holding a JSON object maps quality names to URLs. With no quality set, the test
        // expects HD to be chosen over SD.
        assertEquals("hd", prepareUrl("{src:\"{SD:'sd',HD:'hd'}\"}"));
        // Only quality changes here; the map from the previous call is still held, so SD now picks
        // "sd".
        assertEquals("sd", prepareUrl("{quality:'SD'}"));
        // The empty OD URL must be passed over: under AUTO the test expects the only non-empty
        // entry, custom, to play.
        assertEquals("c", prepareUrl("{src:'{}'}", "{src:\"{OD:'',custom:'c'}\", quality:'AUTO'}"));
        // A plain URL is kept as the OD entry of the map, which is what the next line reads from
        // the component's source field.
        assertEquals(URL, prepareUrl("{src:'" + URL + "'}"));
        assertJson("{OD:'" + URL + "'}", get(get(view, "source"), "medias"));

        props("{src:'{bad'}");
        assertEquals("set source failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        // A null src is expected to leave the player a UrlSource with no URI.
        assertNull(prepareUrl("{src:null}"));
    }

    @Test
    public void listPlayKeepsThePageOrderAndMoves() throws Exception {
        // A src holding a JSON array switches to list play, with one entry per uid.
        props("{src:\"[{uid:'b',src:'https://b'},{uid:'a',src:'https://a'},{uid:'c',src:'https://c'}]\", preloadCount:2}");
        view.prepare();
        AliListPlayer player = (AliListPlayer) player();
        // The stub keeps sources in a LinkedHashMap, so the key order shows the component added
        // them in page order b, a, c, not sorted.
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(((Map<?, ?>) get(player, "sources")).keySet()));
        assertEquals(2, get(player, "preloadCount"));

        // Moves through the list follow page order: b, then next is a, then prev is b again.
        view.moveTo("b", null);
        assertEquals("https://b", ((UrlSource) source()).getUri());
        view.moveToNext(null);
        assertEquals("https://a", ((UrlSource) source()).getUri());
        view.moveToPrev(null);
        assertEquals("https://b", ((UrlSource) source()).getUri());

        // With a removed, the entry after b is now c.
        view.removeSource("a");
        view.moveToNext(null);
        assertEquals("https://c", ((UrlSource) source()).getUri());
        // A second prepare must not add the removed entry back or add entries twice.
        view.prepare();
        assertEquals(Arrays.asList("b", "c"), new ArrayList<>(((Map<?, ?>) get(player, "sources")).keySet()));
        set("preloadCount", 5);
        assertEquals(5, get(player, "preloadCount"));
    }

    @Test
    public void listPlayOfVidsTakesStsInfoOnEachMove() throws Exception {
        // An auth holding a key makes list entries vids, which the stub adds as VidSts.
        props("{auth:{key:'k'}, src:\"[{uid:'v1',src:'vid1'},{uid:'v2',src:'vid2'}]\"}");
        view.prepare();
        // The move's STS argument uses the page's short names: key, secret, token, region and
        // format, with format giving a one-element MediaFormat list.
        view.moveTo("v1", JSON.parseObject("{key:'k1', secret:'s1', token:'t1', region:'r1', format:'mp4'}"));
        VidSts source = (VidSts) source();
        assertEquals("vid1", source.getVid());
        assertEquals("k1", get(source, "accessKeyId"));
        assertEquals(Collections.singletonList(MediaFormat.MP4), get(source, "formats"));
        view.moveToNext(JSON.parseObject("{key:'k2', format:'m3u8'}"));
        assertEquals("vid2", ((VidSts) source()).getVid());
        assertEquals("k2", get(source(), "accessKeyId"));
        view.moveToPrev(JSON.parseObject("{key:'k3', format:'flv'}"));
        assertEquals("k3", get(source(), "accessKeyId"));

        // An unknown format fails the whole move: the error is fired and the current entry stays
        // v1.
        view.moveTo("v2", JSON.parseObject("{key:'k4', format:'nope'}"));
        assertEquals("move to v2 failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        assertEquals("vid1", ((VidSts) source()).getVid());
        // A move without a format still goes ahead. From v1 after the failed move, next is v2, and
        // it carries key k5.
        view.moveToNext(JSON.parseObject("{key:'k5'}"));
        assertEquals("k5", get(source(), "accessKeyId"));
    }

    @Test
    public void authPicksTheVodSource() throws Exception {
        // With playauth, src is taken as a vid, not a URL, and is played as a VidAuth.
        props("{src:'vid1', title:'T', auth:{playauth:'pa', region:'r'}}");
        view.prepare();
        VidAuth auth = (VidAuth) source();
        assertEquals("vid1", auth.getVid());
        assertEquals("pa", get(auth, "playAuth"));
        assertEquals("r", get(auth, "region"));
        assertEquals("T", auth.getTitle());

        // Only auth is given; src vid1 and the title are kept from the earlier call. Key, secret
        // and token are expected to win over playauth, giving a VidSts.
        props("{auth:{key:'k', secret:'s', token:'t'}}");
        view.prepare();
        VidSts sts = (VidSts) source();
        assertEquals("vid1", sts.getVid());
        assertEquals("s", get(sts, "accessKeySecret"));

        // The expected VidMps still carries key k from the earlier auth. So auth entries are kept
        // across calls, and authinfo is expected to win over key.
        props("{auth:{authinfo:'ai'}}");
        view.prepare();
        VidMps mps = (VidMps) source();
        assertEquals("vid1", mps.getMediaId());
        assertEquals("ai", get(mps, "authInfo"));
        assertEquals("k", get(mps, "accessKeyId"));

        // An empty auth is expected to clear what was held, so the same src falls back to being
        // played as a URL.
        props("{auth:{}}");
        view.prepare();
        assertEquals("vid1", ((UrlSource) source()).getUri());
    }

    @Test
    public void formatsDefinitionsAndExtraGoWithTheVodSource() throws Exception {
        // Both format and definition tolerate spaces and mixed case. Definition also accepts
        // either the short name (HD) or the full enum name (DEFINITION_SD).
        props("{src:'vid1', auth:{playauth:'pa'}, format:'mp4, M3U8', definition:'HD,DEFINITION_SD'}");
        props("{extra:{PreviewTime:10, EncryptType:'HLS', MtsHlsUriToken:'tok', PlayDomain:'d'}}");
        // A list with an empty item is rejected, and the earlier mp4, M3U8 stays, as the formats
        // assertion after prepare expects; the same holds for the bad definition.
        props("{format:'mp4,,flv'}");
        assertEquals("set format failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        props("{definition:'XX'}");
        assertEquals("set definition failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        view.prepare();
        VidAuth auth = (VidAuth) source();
        assertEquals(Arrays.asList(MediaFormat.MP4, MediaFormat.M3U8), get(auth, "formats"));
        assertEquals(Arrays.asList(Definition.DEFINITION_HD, Definition.DEFINITION_SD), get(auth, "definitions"));
        // PreviewTime, EncryptType and MtsHlsUriToken are expected to land in the config's own
        // fields. Any other extra key, here PlayDomain, goes into its playerConfig map.
        VidPlayerConfigGen config = (VidPlayerConfigGen) get(auth, "playConfig");
        assertEquals(10, get(config, "previewTime"));
        assertEquals(VidPlayerConfigGen.EncryptType.HLS, get(config, "encryptType"));
        assertEquals("tok", get(config, "mtsHlsUriToken"));
        assertEquals(Collections.singletonMap("PlayDomain", "d"), get(config, "playerConfig"));

        // Empty strings clear formats and definitions to empty lists. A bad EncryptType fires its
        // error, yet the source is still built and set.
        props("{format:'', definition:'', extra:{EncryptType:'bad'}}");
        view.prepare();
        assertEquals("invalid encrypt type found", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        assertEquals(Collections.emptyList(), get(source(), "formats"));
        assertEquals(Collections.emptyList(), get(source(), "definitions"));

        // For a VidMps source, PlayDomain from extra is expected in the source's own playDomain
        // field, not in a config object.
        props("{auth:{authinfo:'ai'}, extra:{}}");
        props("{extra:{PlayDomain:'d2'}}");
        view.prepare();
        assertEquals("d2", get(source(), "playDomain"));
    }

    @Test
    public void playbackControl() throws Exception {
        props("{src:'" + URL + "'}");
        view.prepare();
        // The stub fires rendering-start on the first start after each prepare.
        view.start();
        assertEquals("started", state());
        assertTrue(events.contains(AliPlayerView.EVENT_RENDERING_START));
        view.pause();
        assertEquals("paused", state());
        view.stop();
        assertEquals("stopped", state());
        view.reset();
        assertEquals("idle", state());
        // The stub's reload re-prepares, and autoplay is off, so the state stops at prepared.
        view.reload();
        assertEquals("prepared", state());

        // Mode names map to IPlayer.SeekMode regardless of case. A null mode still seeks, as the
        // position check below shows.
        view.seekTo(1000, "accurate");
        assertEquals(IPlayer.SeekMode.Accurate, get(player(), "seekMode"));
        view.seekTo(2000, "inaccurate");
        assertEquals(IPlayer.SeekMode.Inaccurate, get(player(), "seekMode"));
        view.seekTo(3000, null);
        assertEquals(3000L, get(player(), "position"));
        assertTrue(events.contains(AliPlayerView.EVENT_SEEK_COMPLETE));
        // An unknown mode fires "seek failed" without calling the player, so the position stays at
        // 3000.
        view.seekTo(4000, "fast");
        assertEquals("seek failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        assertEquals(3000L, get(player(), "position"));

        Object player = player();
        view.destroy();
        // The player is read before destroy because destroy is expected to let the component drop
        // it.
        assertEquals(true, get(player, "released"));
    }

    @Test
    public void playbackSettingsAreKeptThenApplied() throws Exception {
        // These props arrive before any player exists. They must be held and applied when prepare
        // creates one; autoplay true is why the state reads started after prepare. A rotate of -90
        // lands on ROTATE_270.
        props("{autoplay:true, loop:true, mute:true, volume:0.5, speed:2, mirror:'horizontal', rotate:-90,"
                + " scale:'to_fill', bandwidth:1000, enableHardwareDecoder:false}");
        props("{src:'" + URL + "'}");
        view.prepare();
        Object player = player();
        assertEquals("started", state());
        assertEquals(true, get(player, "loop"));
        assertEquals(true, get(player, "mute"));
        assertEquals(0.5f, get(player, "volume"));
        assertEquals(2f, get(player, "speed"));
        assertEquals(IPlayer.MirrorMode.MIRROR_MODE_HORIZONTAL, get(player, "mirrorMode"));
        assertEquals(IPlayer.RotateMode.ROTATE_270, get(player, "rotateMode"));
        assertEquals(IPlayer.ScaleMode.SCALE_TO_FILL, get(player, "scaleMode"));
        assertEquals(1000, get(player, "defaultBandwidth"));
        assertEquals(false, get(player, "hardwareDecoder"));

        // Now a player exists, so each change is expected on it at once, with no further prepare.
        props("{autoplay:false, loop:false, mute:false, volume:0.1, speed:0.5, mirror:'vertical', scale:'aspect_fill',"
                + " bandwidth:5, enableHardwareDecoder:true}");
        assertEquals(false, get(player, "autoPlay"));
        assertEquals(false, get(player, "loop"));
        assertEquals(false, get(player, "mute"));
        assertEquals(0.1f, get(player, "volume"));
        assertEquals(0.5f, get(player, "speed"));
        assertEquals(IPlayer.MirrorMode.MIRROR_MODE_VERTICAL, get(player, "mirrorMode"));
        assertEquals(IPlayer.ScaleMode.SCALE_ASPECT_FILL, get(player, "scaleMode"));
        assertEquals(5, get(player, "defaultBandwidth"));
        assertEquals(true, get(player, "hardwareDecoder"));

        // Unknown mirror or scale names fire an error, and the prepare below must re-apply the
        // last good values rather than the bad ones.
        props("{mirror:'diagonal'}");
        assertEquals("set mirror mode failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        props("{scale:'stretch'}");
        assertEquals("set scale mode failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));
        view.prepare();
        assertEquals(IPlayer.MirrorMode.MIRROR_MODE_VERTICAL, get(player, "mirrorMode"));
        assertEquals(IPlayer.ScaleMode.SCALE_ASPECT_FILL, get(player, "scaleMode"));
    }

    @Test
    public void rotateSnapsToQuarterTurns() throws Exception {
        props("{src:'" + URL + "'}");
        view.prepare();
        // Angles snap to the nearest quarter turn, and a tie goes to the lower one: 45 gives 0, 46
        // gives 90, 135 gives 90, 136 gives 180. The result wraps at 360, so 316 gives 0 and 450
        // gives 90. Negatives wrap too, so -90 gives 270.
        float[] angles = {45, 46, 135, 136, 225, 226, 315, 316, -90, 450};
        IPlayer.RotateMode[] modes = {IPlayer.RotateMode.ROTATE_0, IPlayer.RotateMode.ROTATE_90, IPlayer.RotateMode.ROTATE_90,
                IPlayer.RotateMode.ROTATE_180, IPlayer.RotateMode.ROTATE_180, IPlayer.RotateMode.ROTATE_270,
                IPlayer.RotateMode.ROTATE_270, IPlayer.RotateMode.ROTATE_0, IPlayer.RotateMode.ROTATE_270, IPlayer.RotateMode.ROTATE_90};
        for (int i = 0; i < angles.length; i++) {
            set("rotate", angles[i]);
            assertEquals("rotate " + angles[i], modes[i], get(player(), "rotateMode"));
        }
    }

    @Test
    public void networkAndBufferPropsReachThePlayerConfig() throws Exception {
        // Each row is a page prop, the PlayerConfig field it should fill, and a value. They are
        // set before a player exists and checked after prepare.
        Object[][] props = {
                {"maxBufferDuration", "mMaxBufferDuration", 1}, {"highBufferDuration", "mHighBufferDuration", 2},
                {"startBufferDuration", "mStartBufferDuration", 3}, {"networkTimeout", "mNetworkTimeout", 4},
                {"networkRetryCount", "mNetworkRetryCount", 5}, {"maxDelayTime", "mMaxDelayTime", 6},
                {"maxProbeSize", "mMaxProbeSize", 7}, {"enableClearFrameWhenStop", "mClearFrameWhenStop", true},
                {"enableSEI", "mEnableSEI", true}, {"enableVideoTunnelRender", "mEnableVideoTunnelRender", true},
                {"httpProxy", "mHttpProxy", "http://proxy"}, {"referrer", "mReferrer", "https://ref"},
                {"userAgent", "mUserAgent", "agent"}};
        for (Object[] prop : props) {
            set((String) prop[0], prop[2]);
        }
        // Headers are a JSON array expected to end up as the config's customHeaders String array.
        props("{headers:['A: 1'], src:'" + URL + "'}");
        view.prepare();
        for (Object[] prop : props) {
            assertEquals((String) prop[0], prop[2], get(get(player(), "config"), (String) prop[1]));
        }
        assertArrayEquals(new String[]{"A: 1"}, (String[]) get(get(player(), "config"), "customHeaders"));

        for (Object[] prop : props) {
            // Live values differ from the first ones so each check proves an update: ints go up by
            // 10 (1 becomes 11), true becomes false, and strings get "/2" appended.
            Object live = prop[2] instanceof Integer ? (Integer) prop[2] + 10 : prop[2] instanceof Boolean ? false : prop[2] + "/2";
            set((String) prop[0], live);
            assertEquals((String) prop[0], live, get(get(player(), "config"), (String) prop[1]));
        }
        // A new headers list replaces the old one instead of adding to it.
        props("{headers:['B: 2', 'C: 3']}");
        assertArrayEquals(new String[]{"B: 2", "C: 3"}, (String[]) get(get(player(), "config"), "customHeaders"));
    }

    @Test
    public void cacheIsOnOnlyWithBothLimits() throws Exception {
        // A size limit of 0 leaves the cache off even with a duration set. The source gets no
        // cache path, and the lookup answers a null path.
        props("{src:'" + URL + "', maxCacheDuration:300, maxCacheSize:0}");
        view.prepare();
        assertEquals(false, get(get(player(), "cacheConfig"), "mEnable"));
        assertNull(get(source(), "cacheFilePath"));
        assertNull(callback(cb -> view.getCacheFilePathByUrl(URL, cb)).get("path"));

        props("{maxCacheSize:100}");
        view.prepare();
        // With both limits set and no cacheDir, the app's cache directory is expected as the cache
        // dir.
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        assertEquals(dir, get(get(player(), "cacheConfig"), "mDir"));
        String path = (String) callback(cb -> view.getCacheFilePathByUrl(URL, cb)).get("path");
        assertTrue(path, path.startsWith(dir + "/"));
        // The URL source is expected to carry the same path the page lookup answers.
        assertEquals(path, get(source(), "cacheFilePath"));
        // Vid lookups are keyed by vid, definition, format and segment, so segments 0 and 1 get
        // different paths, and both differ from the URL's path.
        Object segment0 = callback(cb -> view.getCacheFilePathByVid("v", "HD", "mp4", 0, cb)).get("path");
        Object segment1 = callback(cb -> view.getCacheFilePathByVid("v", "HD", "mp4", 1, cb)).get("path");
        assertTrue(((String) segment0).startsWith(dir + "/"));
        assertTrue(!segment0.equals(segment1) && !segment0.equals(path));

        props("{cacheDir:'/data/cache'}");
        view.prepare();
        assertEquals("/data/cache", get(get(player(), "cacheConfig"), "mDir"));
    }

    @Test
    public void playerListenersFireTheirEvents() throws Exception {
        props("{src:'" + URL + "'}");
        view.prepare();
        // The prepared event carries a detail key whose value is null, so hosts see it present but
        // empty.
        assertTrue(lastEvent.get(AliPlayerView.EVENT_PREPARED).containsKey("detail"));
        assertNull(detail(AliPlayerView.EVENT_PREPARED));
        listener(IPlayer.OnCompletionListener.class).onCompletion();
        // A fresh InfoBean is expected to report code 0.
        listener(IPlayer.OnInfoListener.class).onInfo(new InfoBean());
        IPlayer.OnLoadingStatusListener loading = listener(IPlayer.OnLoadingStatusListener.class);
        loading.onLoadingBegin();
        loading.onLoadingProgress(50, 1.5f);
        loading.onLoadingEnd();
        listener(IPlayer.OnSubtitleDisplayListener.class).onSubtitleShow(1, 2, "text");
        listener(IPlayer.OnSubtitleDisplayListener.class).onSubtitleHide(1, 2);
        listener(IPlayer.OnTrackChangedListener.class).onChangedSuccess(new TrackInfo(3));
        listener(IPlayer.OnVideoRenderedListener.class).onVideoRendered(10, 20);
        listener(IPlayer.OnVideoSizeChangedListener.class).onVideoSizeChanged(640, 480);

        assertTrue(events.containsAll(Arrays.asList(AliPlayerView.EVENT_COMPLETION, AliPlayerView.EVENT_LOADING_BEGIN,
                AliPlayerView.EVENT_LOADING_END)));
        assertEquals(0, detail(AliPlayerView.EVENT_INFO).get("code"));
        assertJson("{percent:50, netSpeed:1.5}", detail(AliPlayerView.EVENT_LOADING_PROGRESS));
        assertJson("{trackIndex:1, id:2, data:'text'}", detail(AliPlayerView.EVENT_SUBTITLE_SHOW));
        assertJson("{trackIndex:1, id:2}", detail(AliPlayerView.EVENT_SUBTITLE_HIDE));
        assertJson("{index:3}", detail(AliPlayerView.EVENT_CHANGED_SUCCESS));
        assertJson("{timeMs:10, pts:20}", detail(AliPlayerView.EVENT_VIDEO_RENDERED));
        assertJson("{width:640, height:480}", detail(AliPlayerView.EVENT_VIDEO_SIZE_CHANGED));
        // The track-ready detail comes from the stub's MediaInfo, whose video id is the played
        // URL.
        assertEquals(URL, detail(AliPlayerView.EVENT_TRACK_READY).getString("videoId"));

        // State codes 0 to 7 each have a name. Code 8, which has none, is expected to read as
        // unknown.
        String[] names = {"idle", "initialized", "prepared", "started", "paused", "stopped", "completion", "error", "unknown"};
        for (int i = 0; i < names.length; i++) {
            listener(IPlayer.OnStateChangedListener.class).onStateChanged(i);
            assertEquals(names[i], state());
        }
    }

    @Test
    public void pageQueriesAndTracks() throws Exception {
        // Before prepare, media info is answered as null and video info as an empty object, and
        // both cache lookups give a null path.
        assertNull(callback(cb -> view.getMediaInfo(cb)));
        assertJson("{}", callback(cb -> view.getVideoInfo(cb)));
        assertNull(callback(cb -> view.getCacheFilePathByUrl(URL, cb)).get("path"));
        assertNull(callback(cb -> view.getCacheFilePathByVid("v", "HD", "mp4", 0, cb)).get("path"));
        props("{src:'" + URL + "', title:'T'}");
        view.prepare();
        assertJson("{title:'T', videoId:'" + URL + "'}", callback(cb -> view.getMediaInfo(cb)));
        // The stub always reports zero width, height and rotation.
        assertJson("{width:0, height:0, rotation:0}", callback(cb -> view.getVideoInfo(cb)));

        view.selectTrack(2, null);
        // The stub always fails track selection, so the fail event is expected to carry the asked
        // index and the error code as its enum name, ERROR_UNKNOWN.
        assertEquals(2, detail(AliPlayerView.EVENT_CHANGED_FAIL).getJSONObject("trackInfo").get("index"));
        assertEquals("ERROR_UNKNOWN", detail(AliPlayerView.EVENT_CHANGED_FAIL).getJSONObject("errorInfo").get("code"));

        // The first external subtitle added gets track index 0.
        view.addExtSubtitle("https://example.com/a.vtt");
        assertJson("{trackIndex:0, url:'https://example.com/a.vtt'}", detail(AliPlayerView.EVENT_SUBTITLE_EXT_ADDED));
        view.selectExtSubtitle(0, true);
        assertEquals(Collections.singletonMap(0, true), get(player(), "extSubtitles"));
    }

    @Test
    public void activityAndSurfaceLife() throws Exception {
        // A second component, made through the four-argument constructor with 0, is expected to be
        // unable to create its player; prepare reports that as an error event.
        AliPlayerView unplaced = new AliPlayerView(instance, null, 0, new BasicComponentData("other", "aliplayer"));
        unplaced.prepare();
        assertEquals("init player failed", detail(AliPlayerView.EVENT_ERROR).getString("msg"));

        props("{src:'" + URL + "'}");
        view.prepare();
        // Activity pause, resume and destroy are expected to pause, start and stop the player.
        view.onActivityPause();
        assertEquals("paused", state());
        view.onActivityResume();
        assertEquals("started", state());
        view.onActivityDestroy();
        assertEquals("stopped", state());

        // The SurfaceView's holder is handed to the player as its display. Destroying the surface
        // clears it, and creating the surface hands it back.
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHostView().getHolder();
        assertSame(holder, get(player(), "display"));
        holder.getCallbacks().iterator().next().surfaceDestroyed(holder);
        assertNull(get(player(), "display"));
        holder.getCallbacks().iterator().next().surfaceCreated(holder);
        assertSame(holder, get(player(), "display"));

        // Switching src from a URL to a list is expected to release the plain player and make an
        // AliListPlayer in its place.
        Object normal = player();
        props("{src:\"[{uid:'a',src:'https://a'}]\"}");
        view.prepare();
        assertTrue(player() instanceof AliListPlayer);
        assertEquals(true, get(normal, "released"));
        // Only one surface callback is ever registered, yet it must drive whichever player is
        // current, as the surfaceDestroyed call on the list player shows.
        assertEquals(1, holder.getCallbacks().size());
        holder.getCallbacks().iterator().next().surfaceDestroyed(holder);
        assertNull(get(player(), "display"));

        Object list = player();
        props("{src:'" + URL + "'}");
        view.prepare();
        // Switching back makes a new plain player instead of reusing one, still without a second
        // surface callback.
        assertNotSame(list, player());
        assertEquals(1, holder.getCallbacks().size());
    }

    private void props(String json) {
        // A JSONObject is a Map, so parsed props go to updateProperties as they are.
        view.updateProperties(JSON.parseObject(json));
    }

    private void set(String name, Object value) {
        // A single-entry map passes the value with its own Java type, such as a float angle,
        // rather than whatever JSON parsing would produce.
        view.updateProperties(Collections.singletonMap(name, value));
    }

    /**
     * Sets the props, prepares, and answers the URI that the player was given.
     */
    private String prepareUrl(String... props) throws Exception {
        for (String json : props) {
            props(json);
        }
        view.prepare();
        return ((UrlSource) source()).getUri();
    }

    private String state() {
        return detail(AliPlayerView.EVENT_STATE_CHANGED).getString("newState");
    }

    private JSONObject detail(String event) {
        // Throws NullPointerException if the event never fired, so callers check only events they
        // expect.
        return (JSONObject) lastEvent.get(event).get("detail");
    }

    private static void assertJson(String expected, Object actual) {
        // Both sides go through a JSON round trip so that JSONObjects, maps and beans compare by
        // content. The round trip also makes a long such as 10L compare equal to a parsed 10, and
        // key order does not matter.
        assertEquals(JSON.parseObject(expected), JSON.parseObject(JSON.toJSONString(actual)));
    }

    private JSONObject callback(Consumer<JSCallback> call) {
        // Catches the answer only if the component answers before the call returns; with no
        // answer, the result stays null.
        Object[] answer = new Object[1];
        call.accept(data -> answer[0] = data);
        return (JSONObject) answer[0];
    }

    private <T> T listener(Class<T> type) throws Exception {
        // The stub stores listeners keyed by their interface, so that key fetches the one the
        // component set.
        return type.cast(((Map<?, ?>) get(player(), "listeners")).get(type));
    }

    private Object player() throws Exception {
        return get(view, "player");
    }

    private Object source() throws Exception {
        return get(player(), "dataSource");
    }

    /**
     * Reads a field of the object, declared in its class or a superclass.
     */
    private static Object get(Object target, String name) throws Exception {
        // Starts at the runtime class and walks up, so fields declared in AliPlayer are found on
        // an AliListPlayer. The loop has no end condition; it stops by returning or by the throw
        // below.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // Object has no superclass, so the last NoSuchFieldException is rethrown once the
                // whole chain is searched.
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
