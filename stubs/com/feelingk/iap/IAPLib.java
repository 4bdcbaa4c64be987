// Stand-in for SK's T store in-app purchase library.
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		Boolean onItemQueryComplete();
		void onItemPurchaseComplete();
		void onItemAuthInfo(ItemAuthInfo data);
		void onItemUseQuery(ItemUse data);
		void onJoinDialogCancel();
		void onDlgPurchaseCancel();
		void onDlgAutoPurchaseInfoCancel();
		void onPurchaseDismiss();
		void onDlgError();
		void onWholeQuery(ItemAuth[] data);
		void onError(int errCode, int strResId);
	}
}
