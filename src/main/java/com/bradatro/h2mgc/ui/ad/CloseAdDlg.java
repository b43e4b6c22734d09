/*
 * Shows a confirmation screen over a video ad with two buttons. Cancel sets RESULT_OK before
 * finishing, so the caller can tell it apart from continue, which finishes without setting a
 * result.
 */
package com.bradatro.h2mgc.ui.ad;

import app.util.ScreenUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.ui.BaseActivity;

/** 关闭广告对话框 */
public class CloseAdDlg extends BaseActivity implements View.OnClickListener {

  @Override
  protected String getPageName() {
    return "close_video_ad";
  }

  @Override
  public void onClick(View v) {
    if (null == v) return;
    switch (v.getId()) {
      // Cancel deliberately runs into the continue case, so both buttons close the screen and only
      // cancel records a result.
      case R.id.cancel:
        setResult(RESULT_OK);
        // fall through
      case R.id.continue_video:
        finish();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ScreenUtils.hideSystemUi(this);
    setContentView(R.layout.close_ad_dlg);
    setStatusBarStyle(Color.TRANSPARENT, !AppConfig.getInstance().isDarkMode());
    // The two ids registered here are the only ones onClick handles; any other view's click does
    // nothing.
    findViewById(R.id.cancel).setOnClickListener(this);
    findViewById(R.id.continue_video).setOnClickListener(this);
  }
}
