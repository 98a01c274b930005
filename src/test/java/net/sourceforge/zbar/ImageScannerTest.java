package net.sourceforge.zbar;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

public class ImageScannerTest {
	@Test
	public void readsQrCodeFromGreyPlaneOfPreviewFrame() throws Exception {
		int w = 320, h = 240;
		BitMatrix qr = new QRCodeWriter().encode("yunpian card 42", BarcodeFormat.QR_CODE, 200, 200);
		// NV21 frame: grey plane of w*h bytes (white page, QR in the middle), then the colour bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (qr.get(x, y)) {
					frame[(y + 20) * w + x + 60] = 0;
				}
			}
		}
		ImageScanner scanner = new ImageScanner();
		scanner.setConfig(0, Config.X_DENSITY, 3);
		Image image = new Image(w, h, "Y800");
		image.setData(frame);
		assertEquals(1, scanner.scanImage(image));
		StringBuilder text = new StringBuilder();
		for (Symbol s : scanner.getResults()) {
			text.append(s.getData());
		}
		assertEquals("yunpian card 42", text.toString());

		image.setData(new byte[w * h]);
		assertEquals(0, scanner.scanImage(image));
		assertEquals(false, scanner.getResults().iterator().hasNext());
	}
}
