/*
 * On a purchase state change, confirms the notification IDs most recently stored in BillingHelper
 * through setNotifyIDs.
 */
package com.dalraren.pelly;

import com.dalraren.pelly.billing.BillingHelper;

public class PaymentHelperPlay {
	public static void onPurchaseStateChanged(String signedData, String signature) {
		BillingHelper.confirmTransaction(BillingHelper.getNotifyIDs());
	}
}
