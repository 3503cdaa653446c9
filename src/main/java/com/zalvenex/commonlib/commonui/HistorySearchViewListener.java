/*
 * Callbacks HistorySearchView makes for a tapped entry or for the clear-all row.
 */
package com.zalvenex.commonlib.commonui;

public interface HistorySearchViewListener {
	void onHistorySearchSelect(String[] from_to);

	void onClearAll();
}
