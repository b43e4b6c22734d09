/*
 * Declares the global settings a concrete implementation must supply: on-demand image loading,
 * error page configuration, ad blocking, WebGL validation and night mode. Only the on-demand image
 * flag has a getter; the other settings are write-only here.
 */
package com.miui.webkit_api;

import android.content.Context;

public abstract class MiuiGlobalSettings {

    public abstract boolean getLoadsImagesOnDemand();

    public abstract void setLoadsImagesOnDemand(boolean flag);


    public abstract void setErrorPageConfig(boolean siteValid, boolean mobileEnabled, String intranetAddress);

    public abstract void setAdBlockEnabled(Context context, boolean enabled);

    public abstract void setWebGLNoValidateEnabled(boolean enabled);

    public abstract void setNightModeEnabled(boolean enabled);
}
