/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar), written from the app's callers:
 * scanner settings.
 */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
