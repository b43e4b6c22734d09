/*
 * Dialog-style activity asking whether to create a shortcut for a game. onCreate reads the game
 * id, name, icon, action URL and callback id from the intent, shows the icon and name, and wires
 * the ignore checkbox and the OK and cancel buttons to listener objects given this activity.
 * finish remembers the ignore choice per game when OK was pressed with the box checked, and posts
 * a CountedItem with the callback id and resultCode.
 */
package com.bradatro.h2mgc.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppInfo;
import app.util.ScreenUtils;
import app.net.http.DataCache;

import com.belsanex.reporter.model.Report;
import com.bradatro.h2mgc.AppConfig;
import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.channel.ChannelManager;
import com.bradatro.h2mgc.event.CountedItem;

import org.greenrobot.eventbus.EventBus;

public class ShortcutDlg extends BaseActivity {

    /**
     * Package-private, like the flags below, so the listener classes handed this activity can read
     * and change them, while this class itself only reads the flags, in finish.
     */
    String gameId;
    String shortcutName;
    Bitmap icon;
    String actionUrl;
    private String callbackId;

    boolean ignoreChecked = false;
    boolean okClicked = false;
    /**
     * Stays -1 unless changed before finish, and it is the value the CountedItem reports.
     */
    int resultCode = -1;

    private View.OnClickListener okListener = new ShortcutOkListener(this);

    private View.OnClickListener cancelListener = new ShortcutCancelListener(this);

    @Override
    protected String getPageName() {
        return "shortcut";
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the disappear animation replaces the default exit
        // transition.
        overridePendingTransition(0, R.anim.disappear);
        if (okClicked && ignoreChecked) {
            DataCache dataCache = DataCache.getInstance();
            // The key is the prefix followed by gameId, so with no intent gameId is null and the
            // key ends in the text null.
            dataCache.put("igr_shrct_crt_prfx_" + gameId,
                    AppInfo.getTodayString());
            dataCache.saveAsync();
        }
        // Posted on every finish, including when the intent was missing and callbackId is
        // therefore null.
        EventBus.getDefault().post(new CountedItem(callbackId, resultCode));
    }

    @Override
    protected boolean isPrivacyChecked() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarMode(this);
        setContentView(R.layout.shortcut_dlg);
        setStatusBarStyle(Color.TRANSPARENT, !AppConfig.getInstance().isDarkMode());
        Intent intent = getIntent();
        // Without an intent the layout is set, but no view is filled or wired, so the buttons have
        // no handlers.
        if (intent == null) {
            return;
        }
        gameId = intent.getStringExtra("com.belsanex.common.game_id");
        shortcutName = intent.getStringExtra("com.belsanex.common.name");
        icon = intent.getParcelableExtra("com.belsanex.common.icon");
        actionUrl = intent.getStringExtra("com.belsanex.common.action_url");
        callbackId = intent.getStringExtra("com.belsanex.common.callback_id");

        ((ImageView) findViewById(R.id.icon)).setImageBitmap(icon);
        ((TextView) findViewById(R.id.name)).setText(shortcutName);
        ((CheckBox) findViewById(R.id.shortcut_ignore_btn)).setOnCheckedChangeListener(new ShortcutIgnoreListener(this));
        this.findViewById(R.id.cancel).setOnClickListener(cancelListener);
        this.findViewById(R.id.ok).setOnClickListener(okListener);

        // Page-view report tagged with the current channel and the game.
        new Report.Builder().setEvent("EVENT_PV").setPage(getPageName())
                .setChannel(ChannelManager.getInstance().getChannel()).setGameId(gameId).create().send();
    }
}
