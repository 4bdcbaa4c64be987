/*
 * Sends Market billing requests by binding to the Market app's billing service once per request
 * and passing it a Bundle. Static state holds the context, set by the application at startup, and
 * the notification IDs stored most recently. Confirming notifications and asking for purchase
 * information share one request builder and differ only in the method name.
 */
package com.dalraren.pelly.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;

public class BillingHelper {
	private static final String TAG = "BillingService";
	private static Context mContext;
	private static String[] mNotifyIDs;

	public static void setContext(Context context) {
		mContext = context;
	}

	public static void setNotifyIDs(String[] notifyIds) {
		mNotifyIDs = notifyIds;
	}

	public static String[] getNotifyIDs() {
		return mNotifyIDs;
	}

	public static void confirmTransaction(String[] notifyIds) {
		sendRequest("CONFIRM_NOTIFICATIONS", notifyIds);
	}

	public static void getPurchaseInformation(String[] notifyIds) {
		sendRequest("GET_PURCHASE_INFORMATION", notifyIds);
	}

	private static void sendRequest(final String method, String[] notifyIds) {
		final Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		// mContext must already be set through setContext, or this throws NullPointerException.
		request.putString("PACKAGE_NAME", mContext.getPackageName());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		request.putLong("NONCE", new SecureRandom().nextLong());
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		intent.setPackage("com.android.vending");
		// The request goes out only after the bind completes, asynchronously on the main thread.
		// The connection then unbinds itself, so each request opens and closes its own binding.
		mContext.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					Bundle response = IMarketBillingService.Stub.asInterface(service).sendBillingRequest(request);
					// The integer code is named by its position in Consts.ResponseCode, e.g. 4
					// logs as RESULT_ITEM_UNAVAILABLE.
					Log.i(TAG, method + " : " + Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE")));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Unbinding happens even after a RemoteException, so a failed call does not leave
				// the binding open.
				mContext.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
