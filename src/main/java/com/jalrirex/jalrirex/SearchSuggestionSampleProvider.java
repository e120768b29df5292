package com.jalrirex.jalrirex;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries of the disease, symptom and hospital searches.
 */
public class SearchSuggestionSampleProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.jalrirex.jalrirex.SearchSuggestionSampleProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionSampleProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
