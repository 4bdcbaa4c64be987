package com.dalraren.pelly.billing;

/**
 * Turns integer codes from billing responses into enum constants by declared position, so the
 * constant order must match the codes.
 */
public class Consts {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		public static ResponseCode valueOf(int index) {
			// An index outside the declared constants throws ArrayIndexOutOfBoundsException.
			return values()[index];
		}
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int index) {
			return values()[index];
		}
	}
}
