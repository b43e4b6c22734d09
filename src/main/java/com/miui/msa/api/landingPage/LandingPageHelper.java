/*
 * Static factory methods assemble landing-page actions (deeplink, download and H5) by chaining the
 * matching builders from the landing-page library. A tracking-info object is made by packing seven
 * strings into JSON and parsing the result back with Gson. No state is kept between calls, because
 * each call creates its own builder, so the methods can be called in any order. Download actions
 * are built in two passes: nested DownloadInfo and MiniCardConfig objects come first from inner
 * builders tied to the outer builder, then they are attached to it along with package, source and
 * flag settings before build(). Deeplink and H5 actions always get a null tracking info.
 */
package com.miui.msa.api.landingPage;

import com.miui.msa.api.landingPage.DownloadActionInfo.DownloadCardSetting;
import com.miui.msa.api.landingPage.DownloadActionInfo.DownloadInfo;
import com.miui.msa.api.landingPage.DownloadActionInfo.DownloadSetting;
import com.miui.systemAdSolution.landingPageV2.listener.IDeeplinkListener;
import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;
import com.miui.systemAdSolution.landingPageV2.listener.IH5Listener;
import com.miui.systemAdSolution.landingPageV2.task.action.Action;
import com.miui.systemAdSolution.landingPageV2.task.action.DeeplinkAction;
import com.miui.systemAdSolution.landingPageV2.task.action.DownloadAction;
import com.miui.systemAdSolution.landingPageV2.task.action.H5Action;
import com.miui.systemAdSolution.landingPageV2.task.builder.DeeplinkActionBuilder;
import com.miui.systemAdSolution.landingPageV2.task.builder.DownloadActionBuilder;
import com.miui.systemAdSolution.landingPageV2.task.builder.H5ActionBuilder;
import com.xiaomi.ad.entity.util.GsonUtils;

import org.json.JSONObject;

public class LandingPageHelper {

    /**
     * These are the JSON keys written by buildAdTrackInfo. Gson fills AdTrackInfo from them by
     * key, so changing a value changes which field receives that argument.
     */
    private static final String KEY_AD_CONFIG_KEY = "configKey";
    private static final String KEY_AD_PASSBACK = "adPassback";
    private static final String KEY_APK_CHANNEL = "apkChannel";
    private static final String KEY_MIMARKET_REF = "ref";
    private static final String KEY_APP_CLIENT_ID = "appClientId";
    private static final String KEY_APP_SIGNATURE = "appSignature";
    private static final String KEY_NONCE = "nonce";


    // Build Adtrack Info
    public static Action.AdTrackInfo buildAdTrackInfo(String configKey, String adPassback, String ref, String apkChannel, String appClientId, String appSignature, String nonce) {
        // Round-trips through JSON so Gson populates AdTrackInfo by key. With org.json, putting a
        // null value removes the key, so a null argument simply leaves that field absent from the
        // JSON and at its default after parsing.
        try {
            JSONObject obj = new JSONObject();
            obj.put(KEY_AD_PASSBACK, adPassback);
            obj.put(KEY_AD_CONFIG_KEY, configKey);
            obj.put(KEY_APK_CHANNEL, apkChannel);
            obj.put(KEY_MIMARKET_REF, ref);
            obj.put(KEY_APP_CLIENT_ID, appClientId);
            obj.put(KEY_APP_SIGNATURE, appSignature);
            obj.put(KEY_NONCE, nonce);
            return GsonUtils.fromJsonString(Action.AdTrackInfo.class, obj.toString(), "buildAdTrackInfo");
        } catch (Exception e) {
            // Any exception from building the JSON or from parsing ends here, so callers receive
            // null instead of an exception and must check for it.
            return null;
        }
    }


    /**
     * Chains the deeplink builder with the target package, the URL, the listener and the
     * forward-on-success flag. The tracking info is set to null explicitly, so no tracking data
     * travels with this action.
     */
    public static DeeplinkAction buildDeeplinkAction(String url, String targetPackage,
                                                     boolean isForwardWhenActionSucc, IDeeplinkListener listener) {
        return (DeeplinkAction) new DeeplinkActionBuilder()
                .buildTargetPackageName(targetPackage)
                .buildUrl(url)
                .buildAdTrackInfo(null)
                .buildListener(listener)
                .buildIsForwardWhenSuccess(isForwardWhenActionSucc)
                .build();
    }

    /**
     * Reads every setting from three holder objects and calls getters on each directly, so none of
     * downloadSetting, downloadInfo or miniCardConfig may be null. The tracking info and listener
     * come from downloadSetting rather than from separate arguments.
     */
    public static DownloadAction buildDownloadAction(DownloadSetting downloadSetting,
                                                     DownloadInfo downloadInfo, DownloadCardSetting miniCardConfig) {
        // take summary, size, category and title from downloadInfo
        DownloadActionBuilder downloadActionBuilder = new DownloadActionBuilder();
        // The inner builder is created with downloadActionBuilder.new, which binds it to this
        // outer builder instance; its result is attached to that same builder in the final chain.
        DownloadAction.DownloadInfo actionDownloadInfo = downloadActionBuilder.new DownloadInfoBuilder().
                buildDownloadUrl(downloadInfo.getDownloadUrl()).
                buildTitle(downloadInfo.getTitle()).
                buildCategory(downloadInfo.getCategory()).
                buildTitle(downloadInfo.getTitle()).
                buildSummary(downloadInfo.getSummary()).
                buildSize(downloadInfo.getSize()).
                build();
        // enableAutoDismiss becomes auto-dismiss when the download starts, and enableCancel
        // controls whether the mini card can be cancelled.
        DownloadAction.MiniCardConfig miniCard = downloadActionBuilder.new MiniCardConfigBuilder().
                buildAutoDismissWhenDownloadStart(miniCardConfig.getEnableAutoDismiss()).
                buildCanCancel(miniCardConfig.getEnableCancel()).
                build();

        // The silent-download flag is inverted before use. For example, getIsSlientDownload()
        // returning true gives buildIsDownloadByMiniCard(false), and false gives true. The
        // float-card position and market download type are also taken from downloadSetting here.
        DownloadAction downloadAction = (DownloadAction) downloadActionBuilder.buildDownloadInfo(actionDownloadInfo)
                .buildMiniCardConfig(miniCard).buildPackageName(downloadSetting.getPackageName())
                .buildDownloadSource(downloadSetting.getDownloadSource())
                .buildMarketDownloadType(downloadSetting.getMarketDownloadType())
                .buildMarketFloatCardPos(downloadSetting.getMarketFloatCardPosition())
                .buildIsDownloadByMiniCard(!downloadSetting.getIsSlientDownload())
                .buildIsMinicardAutoDownload(downloadSetting.getEnableAutoDownload())
                .buildIsForwardWhenSuccess(downloadSetting.getIsForwardWhenActionSuccess())
                .buildAdTrackInfo(downloadSetting.getTrackInfo())
                .buildListener(downloadSetting.getListener()).build();
        return downloadAction;
    }


    /**
     * This flat-argument overload takes 16 parameters. type becomes the market download type, and
     * no float-card position is set, so the builder keeps whatever value it starts with.
     * canDismissWhenClick feeds auto-dismiss when the download starts.
     */
    public static DownloadAction buildDownloadAction(String packageName, int downloadSource, boolean isDownloadByMiniCard, boolean isMinicardAutoDownload, int type, String category, Action.AdTrackInfo trackInfo, boolean isForwardWhenActionSucc, String downloadUrl, String iconUrl, String summary, long size, String title, boolean canDismissWhenClick, boolean canCancel, IDownloadListener listener) {
        DownloadActionBuilder builder = new DownloadActionBuilder();
        // Unlike the holder-based overload, this one also sets an icon URL on the download info.
        DownloadAction.DownloadInfo downloadInfo = builder.new DownloadInfoBuilder().
                buildCategory(category).
                buildDownloadUrl(downloadUrl).
                buildIconUrl(iconUrl).
                buildSummary(summary).
                buildSize(size).
                buildTitle(title).
                build();
        DownloadAction.MiniCardConfig miniCard = builder.new MiniCardConfigBuilder().
                buildAutoDismissWhenDownloadStart(canDismissWhenClick).
                buildCanCancel(canCancel).
                build();
        // The nested info and mini-card objects built above are attached in the same chain as the
        // package, source and mini-card flags. The result of build() is cast to DownloadAction.
        DownloadAction downloadAction = (DownloadAction) builder.buildPackageName(packageName).buildDownloadSource(downloadSource).
                buildIsDownloadByMiniCard(isDownloadByMiniCard).
                buildIsMinicardAutoDownload(isMinicardAutoDownload).
                buildMarketDownloadType(type).
                buildDownloadInfo(downloadInfo).
                buildMiniCardConfig(miniCard).
                buildListener(listener).
                buildAdTrackInfo(trackInfo).
                buildIsForwardWhenSuccess(isForwardWhenActionSucc).
                build();
        return downloadAction;
    }

    /**
     * Identical to the 16-argument overload except for the extra int floatCardPosition placed
     * right after type. Java picks between the two by argument count, so for example 17 arguments
     * select this one.
     */
    public static DownloadAction buildDownloadAction(String packageName, int downloadSource, boolean isDownloadByMiniCard, boolean isMinicardAutoDownload, int type, int floatCardPosition, String category, Action.AdTrackInfo trackInfo, boolean isForwardWhenActionSucc, String downloadUrl, String iconUrl, String summary, long size, String title, boolean canDismissWhenClick, boolean canCancel, IDownloadListener listener) {
        DownloadActionBuilder builder = new DownloadActionBuilder();
        DownloadAction.DownloadInfo downloadInfo = builder.new DownloadInfoBuilder().
                buildCategory(category).
                buildDownloadUrl(downloadUrl).
                buildIconUrl(iconUrl).
                buildSummary(summary).
                buildSize(size).
                buildTitle(title).
                build();
        DownloadAction.MiniCardConfig miniCard = builder.new MiniCardConfigBuilder().
                buildAutoDismissWhenDownloadStart(canDismissWhenClick).
                buildCanCancel(canCancel).
                build();
        DownloadAction downloadAction = (DownloadAction) builder.buildPackageName(packageName).buildDownloadSource(downloadSource).
                buildIsDownloadByMiniCard(isDownloadByMiniCard).
                buildIsMinicardAutoDownload(isMinicardAutoDownload).
                buildMarketDownloadType(type).
                buildMarketFloatCardPos(floatCardPosition).
                buildDownloadInfo(downloadInfo).
                buildMiniCardConfig(miniCard).
                buildListener(listener).
                buildAdTrackInfo(trackInfo).
                buildIsForwardWhenSuccess(isForwardWhenActionSucc).
                build();
        return downloadAction;
    }

    /**
     * This 15-parameter overload drops both type and floatCardPosition, so neither the market
     * download type nor the float-card position is set on the builder.
     */
    public static DownloadAction buildDownloadAction(String packageName, int downloadSource, boolean isDownloadByMiniCard, boolean isMinicardAutoDownload, String category, Action.AdTrackInfo trackInfo, boolean isForwardWhenActionSucc, String downloadUrl, String iconUrl, String summary, long size, String title, boolean canDismissWhenClick, boolean canCancel, IDownloadListener listener) {
        DownloadActionBuilder builder = new DownloadActionBuilder();
        DownloadAction.DownloadInfo downloadInfo = builder.new DownloadInfoBuilder().
                buildCategory(category).
                buildDownloadUrl(downloadUrl).
                buildIconUrl(iconUrl).
                buildSummary(summary).
                buildSize(size).
                buildTitle(title).
                build();
        DownloadAction.MiniCardConfig miniCard = builder.new MiniCardConfigBuilder().
                buildAutoDismissWhenDownloadStart(canDismissWhenClick).
                buildCanCancel(canCancel).
                build();
        // The chain omits buildMarketDownloadType and buildMarketFloatCardPos. Otherwise it
        // matches the other flat overloads step for step.
        DownloadAction downloadAction = (DownloadAction) builder.buildPackageName(packageName).buildDownloadSource(downloadSource).
                buildIsDownloadByMiniCard(isDownloadByMiniCard).
                buildIsMinicardAutoDownload(isMinicardAutoDownload).
                buildDownloadInfo(downloadInfo).
                buildMiniCardConfig(miniCard).
                buildListener(listener).
                buildAdTrackInfo(trackInfo).
                buildIsForwardWhenSuccess(isForwardWhenActionSucc).
                build();
        return downloadAction;
    }


    /**
     * Chains the H5 builder with the URL, the forward-on-success flag and the listener. Like the
     * deeplink factory, it passes null as tracking info, so nothing from buildAdTrackInfo is
     * attached here.
     */
    public static H5Action buildH5Action(String url, boolean isForwardWhenSuccess, IH5Listener listener) {
        return (H5Action) new H5ActionBuilder()
                .buildH5Url(url)
                .buildIsForwardWhenSuccess(isForwardWhenSuccess)
                .buildListener(listener)
                .buildAdTrackInfo(null).build();
    }

}
