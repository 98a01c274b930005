/*
 * Hands out one shared instance per provider class. Each typed getter calls getProvider, which
 * creates the class through its no-argument constructor on first request and caches it by class
 * name in a static map.
 */
package com.valnetec.yunpian.app.dynamic.http.providers;

import java.util.HashMap;

/**
 * 
 * 工厂类提供各个模块的Provider实例获取
 * 
 */
public class ProviderFactory {

	private static HashMap<String, BaseProvider> mProviderMap = new HashMap<String, BaseProvider>();

	public static YunMoFangProviderCenter getYunMoFangProviderCenter() {
		return (YunMoFangProviderCenter) getProvider(YunMoFangProviderCenter.class);
	}

	public static YunMoFangSessionProvider getYunMoFangSessionProvider() {
		return (YunMoFangSessionProvider) getProvider(YunMoFangSessionProvider.class);
	}

	public static YunMoFangServiceProvider getYunMoFangServiceProvider() {
		return (YunMoFangServiceProvider) getProvider(YunMoFangServiceProvider.class);
	}

	public static InitProvider getInitProvider() {
		return (InitProvider) getProvider(InitProvider.class);
	}

	/**
	 * If construction throws, the stack trace is printed, nothing is cached and null is returned.
	 * The typed getter then returns null, and the next call tries again.
	 */
	private static synchronized BaseProvider getProvider(
			Class<? extends BaseProvider> providerClass) {
		String classname = providerClass.getName();
		BaseProvider provider = mProviderMap.get(classname);
		if (provider == null) {
			synchronized (mProviderMap) {
				provider = mProviderMap.get(classname);
				if (provider == null) {
					try {
						provider = providerClass.newInstance();
						mProviderMap.put(classname, provider);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return provider;
	}

}
