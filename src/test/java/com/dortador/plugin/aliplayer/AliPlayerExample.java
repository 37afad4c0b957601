/*
 * Runs the player component once on the JVM under Robolectric, with the page side replaced by a
 * WXSDKInstance whose fireEvent prints each event instead of sending it to a page. The steps run
 * in the same order the tests use: create the view, apply props, prepare, query, destroy. Because
 * of that order, every event fired during prepare shows up on standard output ahead of the two
 * query answers.
 */
package com.dortador.plugin.aliplayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Does the page host's part: makes the component, hands it the page's attributes from -Dprops,
 * prepares it and prints each event and answer.
 * mvn -q test -Dtest=AliPlayerExample -Dprops='{"src":"https://example.com/a.mp4","autoplay":true}'
 */
@RunWith(RobolectricTestRunner.class)
public class AliPlayerExample {

    @Test
    public void run() {
        WXSDKInstance instance = new WXSDKInstance(RuntimeEnvironment.getApplication()) {
            @Override
            public void fireEvent(String ref, String type, Map<String, Object> data) {
                print(type, data);
            }
        };
        AliPlayerView view = new AliPlayerView(instance, null, new BasicComponentData("player", "aliplayer"));
        view.createView();
        // With no -Dprops given, the default "{}" parses to an empty map, so no attribute is set
        // and prepare runs with none.
        view.updateProperties(JSON.parseObject(System.getProperty("props", "{}")));
        view.prepare();
        view.getMediaInfo(data -> print("getMediaInfo", data));
        view.getVideoInfo(data -> print("getVideoInfo", data));
        view.destroy();
    }

    private static void print(String what, Object data) {
        // WriteMapNullValue keeps keys whose value is null, so an event such as prepared, whose
        // detail is null, prints "detail":null instead of losing the key.
        System.out.println(what + " " + JSON.toJSONString(data, SerializerFeature.WriteMapNullValue));
    }
}
