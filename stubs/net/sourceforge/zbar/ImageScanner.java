/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar), written from the app's callers:
 * the scanner. The decoding is done by zxing core (QR codes and the common 1D and 2D formats) on
 * the frame's grey levels; scanImage returns how many codes were found and getResults holds them.
 * ZBar's density settings only trade speed for coverage; zxing reads the whole frame, so they are
 * accepted and have no effect.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
	private final MultiFormatReader mReader = new MultiFormatReader();
	/** A second pass that takes the frame as one code on a plain ground: zxing's finder misses some sharp codes. */
	private final MultiFormatReader mPureReader = new MultiFormatReader();
	private SymbolSet mResults = new SymbolSet(Collections.<Symbol>emptyList());

	public ImageScanner() {
		mReader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
		Map<DecodeHintType, Object> pure = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		pure.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		pure.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		mPureReader.setHints(pure);
	}

	public void setConfig(int symbology, int config, int value) {
	}

	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		for (MultiFormatReader reader : new MultiFormatReader[] {mReader, mPureReader}) {
			try {
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				found.add(new Symbol(result.getText()));
				break;
			} catch (NotFoundException e) {
				// no code in this frame
			} finally {
				reader.reset();
			}
		}
		mResults = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return mResults;
	}
}
