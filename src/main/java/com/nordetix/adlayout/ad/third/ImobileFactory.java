/*
 * Declares the IMOBILE factory, which only hands the context and ad type to BaseAdFactory and adds
 * no behaviour of its own.
 */
package com.nordetix.adlayout.ad.third;

import android.content.Context;

import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.constants.AdType;

/**
 * IMOBILE: no Imobile SDK is integrated, so no ad is generated (generateAd returns null) and the
 * controller fails over to the skip or default SDK.
 */
public class ImobileFactory extends BaseAdFactory {

	/**
	 * objs is accepted but never read; only ctx and adType reach BaseAdFactory.
	 */
	public ImobileFactory(Context ctx, AdType adType, Object[] objs) {
		super(ctx, adType);
	}
}
