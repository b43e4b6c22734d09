/*
 * Requests a system splash ad from the ad SDK with its default image enabled and passes ad events
 * to a listener. SplashAdListener gives every IAdListener callback an empty body and leaves only
 * onAdUnavailable abstract. It calls onAdUnavailable when the show error code is -13.
 */
package com.bradatro.h2mgc.util;

import android.content.Context;

import com.miui.msa.api.SplashSdkConfig;
import com.miui.msa.api.SystemSplashAd;
import com.miui.systemAdSolution.splashAd.IAdListener;

public class SplashAdHelper {
    public static abstract class SplashAdListener extends IAdListener.Stub {
        public abstract void onAdUnavailable();

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdError() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdDismissed() {
        }

        @Override
        public void onAdShowError(int errCode) {
            // -13 is the only error code routed to onAdUnavailable; every other code is ignored.
            if (errCode == -13) {
                onAdUnavailable();
            }
        }

        @Override
        public void onAdSkip() {
        }

        @Override
        public void onTransitionAdLoaded(String s) {
        }
    }

    public static void requestSplashAd(Context context,
                                       SplashAdListener listener) {
        // A new config is built on each call, so no settings carry over between requests.
        SplashSdkConfig sdkConfig = new SplashSdkConfig();
        sdkConfig.isShowDefaultImage = true;
        SystemSplashAd.requestAd(context,
                listener, sdkConfig);
    }

}
