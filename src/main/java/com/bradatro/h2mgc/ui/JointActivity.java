/*
 * Entry activity that turns an incoming link into a web page URL and forwards it. onCreate first
 * ends a launcher start into an existing task. parseIntentUrl then replaces the default home URL
 * with one taken from the intent data. The URL goes to PrivacyActivity when the privacy notice is
 * due, or to TinyHomeWebKitActivity otherwise, and this activity finishes on every path.
 */
package com.bradatro.h2mgc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.util.LaunchUtils;
import com.bradatro.h2mgc.util.SchemeUtil;

public class JointActivity extends BaseActivity {

    /**
     * Used as is when the intent has no data URI.
     */
    private String url = "https://static.gamecenter.example/game/platform/index.html?t=tiny";

    private void parseIntentUrl() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri u = intent.getData();
        if (u == null) {
            return;
        }
        String scheme = u.getScheme();
        String host = u.getHost();
        String url;
        // the target URL follows a fixed scheme and host prefix; a link that ends with it opens the home page
        if (TextUtils.equals(scheme, "tinygamecenter")) {
            if (TextUtils.equals(host, "openurl")) {
                url = u.toString().substring(Math.min(25, u.toString().length()));
            } else if (TextUtils.equals(host, "openwebkit")) {
                url = u.toString().substring(Math.min(28, u.toString().length()));
            } else {
                url = u.toString();
            }
        } else if (SchemeUtil.isMiuiGameUri(u, "openurl")) {
            // skip "<scheme>://<host>/cd/openurl/" (12 characters after the host, whatever its length)
            url = u.toString().substring(Math.min((scheme + "://").length() + host.length() + 12, u.toString().length()));
        } else {
            url = u.toString();
        }
        this.url = url;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN start that is not the task root is ended here without forwarding. Below
        // API N the mode checks are skipped because isInMultiWindowMode and
        // isInPictureInPictureMode only exist from N.
        if(!isTaskRoot()){
            Intent intent = getIntent();
            if(intent != null){
                String action = intent.getAction();
                if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
                            (!isInMultiWindowMode() && !isInPictureInPictureMode())){
                        finish();
                        return;
                    }
                }
            }
        }
        parseIntentUrl();
        Intent intent;
        if (PrivacyActivity.shouldNotifyPrivacy()) {
            intent = new Intent(this, PrivacyActivity.class);
        } else {
            intent = new Intent(this, TinyHomeWebKitActivity.class);
        }
        // PrivacyActivity reads the same web_kit extra and opens that URL after consent.
        intent.putExtra("web_kit", url);
        intent.putExtra("from_page_name", "joint");
        LaunchUtils.startActivitySafe(this, intent);
        finish();
    }

    @Override
    protected String getPageName() {
        return "joint";
    }

    @Override
    protected boolean isPrivacyChecked() {
        return PrivacyActivity.isPrivacyAgreed();
    }
}
