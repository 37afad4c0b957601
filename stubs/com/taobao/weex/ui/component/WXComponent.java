/*
 * Stand-in for the uni-app page host's (Weex's) native component base: the host creates the
 * component and its view, sets its props, tells it of the activity's life and takes its events.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance instance;
    private final BasicComponentData basicComponentData;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        // parent is dropped in this stub, unlike Weex, which keeps it for getParent.
        this.instance = instance;
        this.basicComponentData = basicComponentData;
    }

    protected abstract T initComponentHostView(@NonNull Context context);

    /**
     * The host makes the component's view once it places the component on the page.
     */
    public void createView() {
        hostView = initComponentHostView(getContext());
    }

    public T getHostView() {
        return hostView;
    }

    public Context getContext() {
        return instance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        instance.fireEvent(basicComponentData.ref, type, params);
    }

    /**
     * Each page attribute goes to the setter whose WXComponentProp has its name, converted to
     * that setter's parameter type. Attributes without a setter are ignored.
     */
    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method method : getClass().getMethods()) {
                WXComponentProp annotation = method.getAnnotation(WXComponentProp.class);
                if (annotation != null && annotation.name().equals(prop.getKey())) {
                    try {
                        method.invoke(this, TypeUtils.cast(prop.getValue(), method.getParameterTypes()[0], ParserConfig.getGlobalInstance()));
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException("set " + prop.getKey() + " failed", e);
                    }
                }
            }
        }
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
    }
}
