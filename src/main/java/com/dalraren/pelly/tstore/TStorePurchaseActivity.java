/*
 * Configures the IAP library with an app ID, the billing server address and port, and a listener,
 * then opens the purchase dialog for the item described by the launching intent. Listener
 * callbacks that end the flow go through the private finish helper. That helper returns the
 * launching intent's extras plus a hasError flag. Purchase completion yields RESULT_OK, and
 * cancellations yield RESULT_CANCELED. A dialog error or an initialization failure also sets
 * hasError.
 */
package com.dalraren.pelly.tstore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TStorePurchaseActivity extends IAPActivity{
	IAPLib.OnClientListener clientListener = new IAPLib.OnClientListener() {
		
		@Override
		public Boolean onItemQueryComplete() {
			// Always reports the query as handled.
			return true;
		}
		
		@Override
		public void onItemPurchaseComplete() {
			finish(RESULT_OK, false);
		}
		
		@Override
		public void onItemAuthInfo(ItemAuthInfo data) {
		}
		
		@Override
		public void onItemUseQuery(ItemUse data) {
		}
		
		public void onJuminNumberDlgCancel() {
			finish(RESULT_CANCELED, false);
		}
		
		@Override
		public void onJoinDialogCancel() {
			finish(RESULT_CANCELED, false);
		}
		
		@Override
		public void onDlgPurchaseCancel() {
			finish(RESULT_CANCELED, false);
		}
		
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			finish(RESULT_CANCELED, false);
		}
		
		@Override
		public void onPurchaseDismiss() {
			finish(RESULT_CANCELED, false);
		}
		
		@Override
		public void onDlgError() {
			// Among the callbacks, this is the only one that flags hasError when cancelling.
			finish(RESULT_CANCELED, true);
		}
		
		@Override
		public void onWholeQuery(ItemAuth[] data) {
		}
		
		@Override
		public void onError(int errCode, int strResId) {
			// Only logs and leaves the activity open until another callback finishes it.
			Log.d("TStorePurchaseActivity", "ErrorCode : " + errCode + " , subErrorCode : " + strResId);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IAPLibSetting settings = new IAPLibSetting();
		settings.AppID		= "YOUR_TSTORE_APP_ID";
		// Resolve the billing server by host name, falling back to a fixed address
		try {
			// The host name is resolved synchronously before initialization. A lookup failure
			// falls back to the fixed address in the catch block.
			settings.BP_IP		= InetAddress.getByName("billing-server.example").getHostAddress();
			Log.d("pelly", "settings.BP_IP = " + settings.BP_IP);
			Log.d("pelly", "settings.BP_IP by Hostname");
		} catch (UnknownHostException e) {
			settings.BP_IP		= "10.146.65.149";
			e.printStackTrace();
			Log.d("pelly", "settings.BP_IP by Real host");
		}		
		settings.BP_Port	= 8081;		
		settings.ClientListener = clientListener;
		try {
			// Any exception from initialization sets a cancelled result with hasError true.
			IAPLibInit(settings);
		} catch (Exception e) {
			e.printStackTrace();
			finish(RESULT_CANCELED, true);
		}
		Intent intent = getIntent();
		// Item fields come from the caller's intent extras, and an absent extra arrives as null.
		this.popPurchaseDlg(intent.getStringExtra("itemLogicalID"),
							intent.getStringExtra("name"),
							intent.getStringExtra("paymentUniqueID"),
							intent.getStringExtra("desc"));
	}
	
	private void finish(int retCode, boolean hasError) {
		Intent intent = new Intent();
		// Copying every extra from the launching intent lets the caller read back the item fields
		// next to hasError.
		intent.putExtras(getIntent());
		intent.putExtra("hasError", hasError);
		setResult(retCode, intent);
		finish();
	}
}
