/*
 * Stand-in for the uni-app page host's (Weex's) description of one component on a page.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {

    public final String ref;
    public final String componentType;

    public BasicComponentData(String ref, String componentType) {
        this.ref = ref;
        this.componentType = componentType;
    }
}
