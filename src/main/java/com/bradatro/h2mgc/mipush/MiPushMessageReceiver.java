/*
 * Routes callbacks from the superclass ja into the push code. Command results update PushManager:
 * a "register" result sets the registration status, and a "set-alias" result stores each alias
 * with a timestamp. Messages passed to b and d go through one alias filter and are then handled by
 * PushMessage.handleClick.
 */
package com.bradatro.h2mgc.mipush;

import app.net.http.ConfigCache;
import app.base.util.log.Logger;

import com.bradatro.h2mgc.mipush.PushManager.RegStatus;
import com.bradatro.h2mgc.util.DeviceInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.O;
import com.xiaomi.mipush.sdk.Q;
import com.xiaomi.mipush.sdk.S;
import com.xiaomi.mipush.sdk.ja;

import java.util.List;

public class MiPushMessageReceiver extends ja {
    /**
     * Both command callbacks land here. A non-zero command.e() stops processing early, and only
     * "register" reacts to it by resetting the status to None, so a later PushManager.register()
     * call runs again. With zero, "register" sets Succ, which also starts the alias checks, and
     * "set-alias" records each argument. Other command names are ignored.
     */
    private void handleCommandResult(Context context, Q command) {
        if (command != null && context != null) {
            String name = command.b();
            List<String> args = command.c();
            if (command.e() != 0) {
                if (TextUtils.equals("register", name)) {
                    PushManager.getInstance().setRegStatus(RegStatus.None);
                }
                return;
            }
            if (TextUtils.equals("register", name)) {
                PushManager.getInstance().setRegStatus(RegStatus.Succ);
            } else if ("set-alias".equals(name) && args != null) {
                for (String alias : args) {
                    PushManager.getInstance().saveAliasDay(alias);
                }
            }
        }
    }

    private void handleClickedMessage(Context context, S message) {
        try {
            // Failures from O.a are only logged, so the alias filter below still runs.
            O.a(context, message);
        } catch (Throwable e) {
            Log.w("", e);
        }
        if (message != null) {
            String alias = message.a();
            Logger.debug("TinyGamePush", "alias =" + alias);
            if (TextUtils.isEmpty(alias)) {
                new PushMessage(message).handleClick();
            } else {
                // Only handle messages addressed to this device or to the stored user id
                String uuid = ConfigCache.getInstance().get("huyu_uuid");
                // An unset stored uuid lets any alias through. For example, with uuid empty an
                // alias "x" is handled, while with uuid "u" the alias has to equal "u" or
                // DeviceInfo.imeiMd5.
                if (TextUtils.equals(DeviceInfo.imeiMd5, alias) || TextUtils.equals(alias, uuid) || TextUtils.isEmpty(uuid)) {
                    new PushMessage(message).handleClick();
                }
            }
        }
    }

    @Override
    public void a(Context context, Q command) {
        handleCommandResult(context, command);
    }

    @Override
    public void a(Context context, S message) {
        super.a(context, message);
    }

    @Override
    public void a(Context context, String[] permissions) {
        super.a(context, permissions);
        // The permission screen opens only when both the device and the app's target are API 23 or
        // higher, the levels with runtime permissions. The requested names travel in the
        // "permission" extra.
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {
            Intent intent = new Intent();
            intent.putExtra("permission", permissions);
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // A new task is needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    @Override
    public void b(Context context, Q command) {
        handleCommandResult(context, command);
    }

    @Override
    public void b(Context context, S message) {
        Logger.debug("TinyGamePush", "onNotificationMessageClicked");
        handleClickedMessage(context, message);
    }

    @Override
    public void d(Context context, S message) {
        Logger.debug("TinyGamePush", "onReceivePassThroughMessage");
        handleClickedMessage(context, message);
    }
}
