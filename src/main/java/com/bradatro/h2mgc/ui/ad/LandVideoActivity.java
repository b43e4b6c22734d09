/*
 * Video ad screen that hides the system UI, inflates its own layout and reports the page name
 * reward_video_land, with all other behaviour inherited from VideoAdActivity.
 */
package com.bradatro.h2mgc.ui.ad;

import app.util.ScreenUtils;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;

/** <b>类名称</b>：LandVideoActivity<br/> <b>类描述</b>：激励广告视频展示页<br/> */
public class LandVideoActivity extends VideoAdActivity {

  @Override
  protected String getPageName() {
    return "reward_video_land";
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The system UI is hidden before the layout is inflated, which PortVideoActivity does not do.
    ScreenUtils.hideSystemUi(this);
    setContentView(R.layout.land_video_layout);
    setStatusBarStyle(Color.TRANSPARENT, !AppConfig.getInstance().isDarkMode());
    initViews();
  }
}
