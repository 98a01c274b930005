/*
 * Hands out ids 1, 2, 3 and so on, atomically, even when several threads call at once.
 */
package com.valnetec.yunpian.app.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentifyUtil {
	private static final AtomicInteger identifier = new AtomicInteger(1);

	public static int getIdentifier() {
		return identifier.getAndIncrement();
	}
}
