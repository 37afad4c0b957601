/*
 * Stand-in for the uni-app runtime's WeChat callback handling, which no registry serves: the share
 * SDK starts this activity with its callback intent, and it finishes once it has taken it.
 */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public abstract class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
