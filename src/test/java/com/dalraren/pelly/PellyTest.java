/*
 * Robolectric tests that drive the billing broadcasts and the T store purchase screen end to end.
 * setUp registers a fake Market billing service for bindService. The fake records each request as
 * its method name followed by its notification IDs, so tests compare that list with the expected
 * calls. Each broadcast is followed by draining the main looper, then waiting for the single game
 * thread to finish what is queued, then draining the looper again. This covers handling that
 * passes work between those two threads.
 */
package com.dalraren.pelly;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;
import com.dalraren.pelly.tstore.TStorePurchaseActivity;
import com.feelingk.iap.IAPActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PellyTest {
	/**
	 * Requests seen by the fake service, in arrival order, e.g. CONFIRM_NOTIFICATIONS[n2].
	 */
	private final List<String> market = new ArrayList<String>();
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A bindService call for this component is answered with this in-process stub in place of
		// the Market app.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "MarketBillingService"),
				new IMarketBillingService.Stub() {
					public Bundle sendBillingRequest(Bundle request) {
						market.add(request.getString("BILLING_REQUEST")
								+ Arrays.toString(request.getStringArray("NOTIFY_IDS")));
						// An empty response reads RESPONSE_CODE as 0, which BillingHelper logs as
						// RESULT_OK.
						return new Bundle();
					}
				});
	}

	private void broadcast(Intent intent) throws Exception {
		app.sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
		// An empty task queued behind earlier events; get() returns only once the game thread has
		// run everything queued before it.
		FutureTask<Void> gameEvent = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		NativeAgent.queueEvent(gameEvent);
		gameEvent.get();
		// Drains the looper again for any work the game thread posted back to the main thread.
		shadowOf(getMainLooper()).idle();
	}

	private void purchaseStateChanged(String signedData, String signature) throws Exception {
		broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", signature));
	}

	@Test
	public void purchaseStateChangedConfirmsOthersAtOnceAndPurchasesOnceTheGameTookThem() throws Exception {
		// purchaseState 0 is PURCHASED and 2 is REFUNDED in Consts.PurchaseState; the refunded n2
		// is expected to be confirmed before the purchased n1.
		purchaseStateChanged("{\"orders\":[{\"notificationId\":\"n1\",\"purchaseState\":0},"
				+ "{\"notificationId\":\"n2\",\"purchaseState\":2}]}", "sig");
		assertEquals(Arrays.asList("CONFIRM_NOTIFICATIONS[n2]", "CONFIRM_NOTIFICATIONS[n1]"), market);
	}

	@Test
	public void purchaseStateChangedWithoutSignatureOrJsonIsIgnored() throws Exception {
		// An empty signature and unparsable signed data must each leave the request list empty.
		purchaseStateChanged("{\"orders\":[{\"notificationId\":\"n1\",\"purchaseState\":0}]}", "");
		purchaseStateChanged("not json", "sig");
		assertEquals(new ArrayList<String>(), market);
	}

	@Test
	public void inAppNotifyAsksForPurchaseInformation() throws Exception {
		broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n3"));
		assertEquals(Arrays.asList("GET_PURCHASE_INFORMATION[n3]"), market);
	}

	@Test
	public void responseCodeIsLoggedByName() throws Exception {
		// response_code 4 should be logged by its name, taken from its position in
		// Consts.ResponseCode.
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 7L)
				.putExtra("response_code", 4));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BillingService");
		assertEquals("checkResponseCode got responseCode: RESULT_ITEM_UNAVAILABLE", logs.get(logs.size() - 1).msg);
	}

	private ShadowActivity purchase(String itemLogicalID) {
		Intent intent = new Intent().putExtra("itemLogicalID", itemLogicalID).putExtra("name", "Gems")
				.putExtra("paymentUniqueID", "p1").putExtra("desc", "100 gems");
		// setup() runs the activity through its launch lifecycle, so the stub library delivers its
		// result during launch.
		return shadowOf(Robolectric.buildActivity(TStorePurchaseActivity.class, intent).setup().get());
	}

	@Test
	public void tStorePurchaseFinishesWithItsResult() {
		ShadowActivity unpaid = purchase("gems");
		assertEquals(Activity.RESULT_CANCELED, unpaid.getResultCode());
		assertFalse(unpaid.getResultIntent().getBooleanExtra("hasError", true));
		ShadowActivity paid;
		// The stub library answers paid only while this static flag is set; finally clears it so
		// later tests see unpaid.
		IAPActivity.paid = true;
		try {
			paid = purchase("gems");
		} finally {
			IAPActivity.paid = false;
		}
		assertEquals(Activity.RESULT_OK, paid.getResultCode());
		assertFalse(paid.getResultIntent().getBooleanExtra("hasError", true));
		assertEquals("p1", paid.getResultIntent().getStringExtra("paymentUniqueID"));
		// A null item ID makes the stub report a dialog error, which is expected as a cancel with
		// hasError set.
		ShadowActivity error = purchase(null);
		assertEquals(Activity.RESULT_CANCELED, error.getResultCode());
		assertTrue(error.getResultIntent().getBooleanExtra("hasError", false));
	}
}
