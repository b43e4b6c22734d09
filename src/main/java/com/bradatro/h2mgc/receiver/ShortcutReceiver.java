/*
 * When a shortcut-created broadcast arrives, saves the app's current channel for that game under a
 * per-game key in ConfigCache.
 */
package com.bradatro.h2mgc.receiver;

import app.net.http.ConfigCache;
import com.bradatro.h2mgc.channel.ChannelManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortcutReceiver extends BroadcastReceiver{
  @Override
  public void onReceive(Context context, Intent intent){
    if (context == null || intent == null) {
    return;
    }
    String gameId = intent.getStringExtra("com.bradatro.h2mgc.game_id");
    if("com.bradatro.h2mgc.receive_shortcut".equals(intent.getAction())){
      Log.w("XXX","create short success " + gameId);
      // The key is the prefix plus the game id, e.g. game 17 gives gm_shrtct_prfx_17; a missing id
      // gives the suffix null.
      ConfigCache.getInstance().put("gm_shrtct_prfx_" + gameId,
              ChannelManager.getInstance().getChannel());
      ConfigCache.getInstance().saveAsync();
    }
  }
}
