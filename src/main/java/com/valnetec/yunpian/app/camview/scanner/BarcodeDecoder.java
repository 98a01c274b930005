/*
 * Declares a single operation that turns a byte buffer of a given width and height into a string.
 */
package com.valnetec.yunpian.app.camview.scanner;

public interface BarcodeDecoder {
    public String decode(byte[] data, int width, int height);
}
