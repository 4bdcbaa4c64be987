// Stand-in for SK's T store in-app purchase library: shows no dialog, calls no server, answers unpaid.
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {
	public static boolean paid;
	private IAPLibSetting mSetting;

	protected void IAPLibInit(IAPLibSetting setting) {
		mSetting = setting;
	}

	public void popPurchaseDlg(String itemID, String name, String tid, String desc) {
		if (itemID == null || itemID.length() == 0) {
			mSetting.ClientListener.onDlgError();
		} else if (paid) {
			mSetting.ClientListener.onItemPurchaseComplete();
		} else {
			mSetting.ClientListener.onDlgPurchaseCancel();
		}
	}
}
