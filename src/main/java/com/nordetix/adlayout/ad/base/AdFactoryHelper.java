package com.nordetix.adlayout.ad.base;

import android.content.Context;

import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

import java.lang.reflect.Constructor;

public class AdFactoryHelper {

	/**
	 * 工厂方法,创建广告的bean和管理
	 * 
	 * @param ctx
	 *            Activity, not Application Context
	 * @param sdkEnum
	 *            enum of sdk
	 * @param adType
	 *            enum of banner or popup
	 * @param params
	 *            params passed to the factory constructor
	 * @return AbsAdFactory instance
	 */
	public static final AbsAdFactory getFactory(Context ctx, SdkEnum sdkEnum,
			AdType adType, Object... params) {
		// factory class registered for the sdk
		Class<? extends AbsAdFactory> factoryClazz = sdkEnum.getFactoryClass();
		try {

			// With params, the factory needs a public constructor (Context, AdType, X[]), where X[]
			// is the runtime class of params: Object[] for plain varargs calls. Without params it
			// needs (Context, AdType).
			if (params.length > 0) {
				Constructor<? extends AbsAdFactory> constructor = factoryClazz
						.getConstructor(Context.class, AdType.class,
								params.getClass());
				return constructor.newInstance(ctx, adType, params);

			} else {
				Constructor<? extends AbsAdFactory> constructor = factoryClazz
						.getConstructor(Context.class, AdType.class);
				return constructor.newInstance(ctx, adType);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new NordetixException("Instantiation of AdFactory fails ", e);
		}
	}
}
