/*
 * Stand-in for the uni-app page host's (Weex's) callback, through which a component answers a page call.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
