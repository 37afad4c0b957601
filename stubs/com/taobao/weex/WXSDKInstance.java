/*
 * Stand-in for the uni-app page host (its Weex engine), which no registry serves: one page
 * instance, on whose context the components live and to which they send their events.
 */
package com.taobao.weex;

import android.content.Context;

import java.util.Map;

public class WXSDKInstance {

    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Where the page receives a component's events. It does nothing by itself: a page overrides it.
     */
    public void fireEvent(String ref, String type, Map<String, Object> data) {
    }
}
