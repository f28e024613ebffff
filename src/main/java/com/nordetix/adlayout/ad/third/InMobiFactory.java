/*
 * Declares the INMOBI factory, which only hands the context and ad type to BaseAdFactory and adds
 * no behaviour of its own.
 */
package com.nordetix.adlayout.ad.third;

import android.content.Context;

import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.constants.AdType;

/**
 * INMOBI: no InMobi SDK is integrated, so no ad is generated (generateAd returns null) and the
 * controller fails over to the skip or default SDK.
 */
public class InMobiFactory extends BaseAdFactory {

	/**
	 * objs is accepted but never read; only ctx and adType reach BaseAdFactory.
	 */
	public InMobiFactory(Context ctx, AdType adType, Object[] objs) {
		super(ctx, adType);
	}
}
