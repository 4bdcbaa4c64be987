/*
 * Receives in-app billing broadcasts and routes each by its action. Purchase-state changes are
 * parsed as JSON orders. Notification IDs of orders that are not purchased are confirmed through
 * BillingHelper right away. Purchased IDs are stored with setNotifyIDs, and the raw signed data
 * and signature are passed to PaymentHelperPlay on the NativeAgent event queue. Notifications
 * trigger a purchase-information request, and response codes are only logged.
 */
package com.dalraren.pelly.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalraren.pelly.NativeAgent;
import com.dalraren.pelly.PaymentHelperPlay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingReceiver extends BroadcastReceiver {
	private static final String TAG = "BillingService";
	/**
	 * This is the entry point for all asynchronous messages sent from Android
	 * Market to this application. This method intercepts all of the possible
	 * BroadCast intent messages and routes them to the corresponding action.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		Log.i(TAG, "Received action: " + action);
		if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent
					.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			purchaseStateChanged(context, signedData, signature);
		} else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			notify(context, notifyId);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			long requestId = intent.getLongExtra("request_id", -1);
			// A missing response_code defaults to the ordinal of RESULT_ERROR, so
			// checkResponseCode logs an absent code as that error.
			int responseCodeIndex = intent.getIntExtra("response_code",
					Consts.ResponseCode.RESULT_ERROR.ordinal());
			checkResponseCode(context, requestId, responseCodeIndex);
		} else {
			Log.e(TAG, "unexpected action: " + action);
		}
	}
	
	private void purchaseStateChanged(final Context context,
			final String signedData, final String signature) {
		Log.d(TAG, "purchaseStateChanged queue -1");
		Log.i(TAG, "purchaseStateChanged got signedData: "
				+ signedData);
		Log.i(TAG,
				"purchaseStateChanged got signature: " + signature);
		
		// Both strings must be non-empty, otherwise the broadcast is dropped without confirming or
		// forwarding anything.
		if(signedData.length() > 0 && signature.length() > 0){
			try {
				JSONObject purchases = new JSONObject(signedData);
				JSONArray orders = purchases.optJSONArray("orders"); // "orders" maps json array of one or more json "purchase_state" objects.
				// A payload without an "orders" array counts as zero transactions and returns at
				// the next check.
				int numTransactions = orders != null
						? orders.length(): 0;
				
				if (numTransactions <= 0) {
					return;
				}
				ArrayList<String> purchaseList = new ArrayList<String>();
				ArrayList<String> confirmList = new ArrayList<String>();
				// Each order goes into exactly one list. For example, one PURCHASED order and two
				// in other states give purchaseList size 1 and confirmList size 2.
				for(int i = 0; i < numTransactions; i++){
					JSONObject element = orders.getJSONObject(i);
					int purchaseStateIndex = element.getInt("purchaseState");
					Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(purchaseStateIndex);
					// Stays null when the order has no notificationId, and that null is still
					// added to a list.
					String notifyId = null;
					if (element.has("notificationId")) {
						notifyId = element.getString("notificationId");
					}
					if (purchaseState == Consts.PurchaseState.PURCHASED) {
						purchaseList.add(notifyId);
					}
					else {
						confirmList.add(notifyId);
					}
				}
				Log.d(TAG, "purchaseList.size : " + purchaseList.size());
				Log.d(TAG, "confirmList.size : " + confirmList.size());
				
				if(confirmList.size() > 0){
					String[] confirmArray = new String[confirmList.size()];
					confirmArray = confirmList.toArray(confirmArray);
					BillingHelper.confirmTransaction(confirmArray);
				}
				
				// Because every order lands in one list, this is true exactly when purchaseList is
				// non-empty: with 2 confirmed out of 3, 2 < 3 and forwarding happens.
				if(confirmList.size() < numTransactions){
					String[] purchaseArray = new String[purchaseList.size()];
					purchaseArray = purchaseList.toArray(purchaseArray);
					BillingHelper.setNotifyIDs(purchaseArray);
					Log.d(TAG, "purchaseStateChanged queue 0");
					// The runnable runs when NativeAgent processes its queue, not inside this
					// call, so "queue 3" can be logged before "queue 1". It captures the final
					// signedData and signature parameters.
					NativeAgent.queueEvent(new Runnable() {
						
						@Override
						public void run() {
							Log.d(TAG, "purchaseStateChanged queue 1");
							PaymentHelperPlay.onPurchaseStateChanged(signedData, signature);
							Log.d(TAG, "purchaseStateChanged queue 2");
						}
					});
					Log.d(TAG, "purchaseStateChanged queue 3");
				}
			} catch (JSONException e) {
				return;
			}
		}
		else {
			return;
		}
	}
	
	private void notify(final Context context, final String notifyId) {
		Log.i(TAG, "notify got id: " + notifyId);
		// Asks for details of only the single notified ID, wrapped in a one-element array. The
		// context parameter is unused.
		BillingHelper.getPurchaseInformation(new String[] { notifyId });
	}
	
	private void checkResponseCode(final Context context, final long requestId,
			int responseCodeIndex) {
		Log.i(TAG, "checkResponseCode got requestId: " + requestId);
		// Only logs, with no retry and no change to any state.
		Log.i(TAG, "checkResponseCode got responseCode: "
				+ Consts.ResponseCode.valueOf(responseCodeIndex));
	}
}
