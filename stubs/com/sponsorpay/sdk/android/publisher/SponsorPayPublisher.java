package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the SponsorPay offer-wall SDK, which is not rebuilt here. It only builds the intent
 * that MainActivity starts for a result; no offer wall runs behind it.
 */
public class SponsorPayPublisher {

	public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.OFFER_WALL";

	public static Intent getIntentForOfferWallActivity(Context context, String userId,
			boolean shouldStayOpen, String appId) {
		Intent intent = new Intent(ACTION_OFFER_WALL);
		intent.setPackage(context.getPackageName());
		intent.putExtra("user_id", userId);
		intent.putExtra("should_stay_open", shouldStayOpen);
		intent.putExtra("app_id", appId);
		return intent;
	}
}
