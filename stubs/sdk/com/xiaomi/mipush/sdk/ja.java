// Stand-in for the push SDK's receiver base (PushMessageReceiver, renamed ja in the build the app
// links). The SDK answers through broadcasts to the app's receiver (declared in the manifest for
// ACTION_RECEIVE_MESSAGE and ACTION_MESSAGE_ARRIVED); this base turns each one into its callback:
//   command result      EXTRA_COMMAND (Q): register -> b(Context, Q), other commands -> a(Context, Q)
//   message             EXTRA_MESSAGE (S) with EXTRA_TYPE: clicked -> b(Context, S),
//                       pass-through -> d(Context, S); on ACTION_MESSAGE_ARRIVED -> a(Context, S)
//   permission request  EXTRA_PERMISSIONS (String[]) -> a(Context, String[])
// Registration and aliases come from O; messages only from a test's own broadcast.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ja extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_COMMAND = "mipush_command";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_TYPE = "mipush_message_type";
    public static final String EXTRA_PERMISSIONS = "mipush_permissions";
    public static final int TYPE_CLICKED = 1;
    public static final int TYPE_PASS_THROUGH = 2;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Q command = (Q) intent.getSerializableExtra(EXTRA_COMMAND);
        S message = (S) intent.getSerializableExtra(EXTRA_MESSAGE);
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (command != null) {
            if ("register".equals(command.b())) {
                b(context, command);
            } else {
                a(context, command);
            }
        } else if (message != null) {
            if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
                a(context, message);
            } else if (intent.getIntExtra(EXTRA_TYPE, TYPE_CLICKED) == TYPE_PASS_THROUGH) {
                d(context, message);
            } else {
                b(context, message);
            }
        } else if (permissions != null) {
            a(context, permissions);
        }
    }

    /** A command's result. */
    public void a(Context context, Q command) {
    }

    /** The register command's result. */
    public void b(Context context, Q command) {
    }

    /** A notification arrived. */
    public void a(Context context, S message) {
    }

    /** A notification was clicked. */
    public void b(Context context, S message) {
    }

    /** A pass-through message. */
    public void d(Context context, S message) {
    }

    /** The SDK needs these runtime permissions. */
    public void a(Context context, String[] permissions) {
    }
}
