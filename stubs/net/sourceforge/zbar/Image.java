/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar), written from the app's callers: a
 * camera frame to scan. With format Y800 (or GREY) the first width*height bytes are the grey
 * levels, which is also the luminance plane of an NV21 preview frame.
 */
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
