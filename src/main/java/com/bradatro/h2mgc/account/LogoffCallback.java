/*
 * Reports a logout outcome as an event tagged with the given token: 2 for success, or 3 together
 * with a failure toast.
 */
package com.bradatro.h2mgc.account;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.event.EventPoster;
import com.bradatro.h2mgc.util.GameCenterUtil;
import com.miui.webkit_api.ValueCallback;

public class LogoffCallback implements ValueCallback<Boolean> {
    private String token;

    public LogoffCallback(String intentToken) {
        this.token = intentToken;
    }

    @Override
    public void onReceiveValue(Boolean value) {
        int what;
        // value is unboxed here, so a null Boolean throws.
        if (value) {
            what = 2;
        } else {
            GameCenterUtil.showToastById(R.string.logoff_fail);
            what = 3;
        }
        EventPoster.postMessage(what, token);
    }
}
