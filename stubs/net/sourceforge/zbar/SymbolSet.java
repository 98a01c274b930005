/*
 * Stand-in for the ZBar bar code reader (net.sourceforge.zbar), written from the app's callers:
 * the codes found by the last scan.
 */
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> mSymbols;

	SymbolSet(List<Symbol> symbols) {
		mSymbols = symbols;
	}

	@Override
	public Iterator<Symbol> iterator() {
		return mSymbols.iterator();
	}
}
