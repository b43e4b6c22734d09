/*
 * Video ad screen like LandVideoActivity but keeping the system UI visible, with its own layout
 * and page name.
 */
package com.bradatro.h2mgc.ui.ad;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;

public class PortVideoActivity extends VideoAdActivity {

  @Override
  protected String getPageName() {
    return "reward_video_port";
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.port_video_layout);
    setStatusBarStyle(Color.TRANSPARENT, !AppConfig.getInstance().isDarkMode());
    // initViews runs last, after the layout and status bar style are set.
    initViews();
  }
}
