/*
 * Declares an activity class that adds nothing to AbsWXCallbackActivity and inherits all its
 * behavior.
 */
package uni.UNI4414040.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
