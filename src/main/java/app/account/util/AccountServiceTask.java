/*
 * Supplies the two hooks AsyncServiceTask needs for one account service component, named by
 * package and class: turning the returned IBinder into the service interface, then making one
 * remote call that passes the owning session's key and yields a String.
 */
package app.account.util;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import app.account.sdk.service.AsyncServiceTask;
import app.account.sdk.service.ServiceCallback;

class AccountServiceTask extends AsyncServiceTask<com.xiaomi.accountsdk.account.a_2, String, String> {
	
	/**
	 * Session whose key field is sent on every remote call this task makes.
	 */
	final AccountSession owner;

	AccountServiceTask(AccountSession accountSession, Context context, String pkgName, String clsName,
            ServiceCallback callback) {
        super(context, pkgName, clsName, callback);
        this.owner = accountSession;
    }

	@Override
	protected com.xiaomi.accountsdk.account.a_2 binderToServiceType(IBinder iBinder) {
		return com.xiaomi.accountsdk.account.a_2.a_3.a(iBinder);
	}

	@Override
	protected String callServiceWork() throws RemoteException {
		// A RemoteException from the remote process is not caught here; it goes up to the caller.
		return this.getIService().a(this.owner.key);
	}
}
