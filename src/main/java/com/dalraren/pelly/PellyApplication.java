/*
 * Hands BillingHelper the application context at startup, which every billing request needs before
 * it can be sent.
 */
package com.dalraren.pelly;

import android.app.Application;

import com.dalraren.pelly.billing.BillingHelper;

public class PellyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		BillingHelper.setContext(this);
	}
}
