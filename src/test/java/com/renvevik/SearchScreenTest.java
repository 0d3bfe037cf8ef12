/*
 * Tests the search screen against the API server: stored queries, suggestions, voice search, empty
 * input and the saved channel option. Each test starts the server and a fresh activity. Storage
 * and filtering run off the main thread, so the checks either poll with waitFor or wait a fixed
 * time.
 */
package com.renvevik;

import static com.renvevik.BrowseTest.list;
import static com.renvevik.BrowseTest.search;
import static com.renvevik.TestSupport.screen;
import static com.renvevik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.renvevik.activity.BaseActivity;
import com.renvevik.db.MyProvider;
import com.renvevik.fragment.SearchFragment;
import com.renvevik.fragment.SearchFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

	private BaseActivity activity;

	@Before
	public void startApp() throws Exception {
		TestSupport.startApi();
		activity = TestSupport.start();
	}

	/**
	 * Counts every stored query row; the cursor closes on return.
	 */
	private int storedQueries() {
		try (Cursor cursor = activity.getContentResolver().query(MyProvider.SEARCH_URI, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void searchedQueriesAreStoredOnceAndSuggested() throws Exception {
		search(activity, "diary");
		// The query is stored asynchronously, so the test polls instead of asserting right away.
		waitFor(() -> storedQueries() == 1);
		activity.onBackPressed();
		search(activity, "diary");
		// Nothing should change after a repeat search, so there is no condition to poll; the test
		// sleeps and then checks the count is still 1.
		Thread.sleep(300);
		assertEquals(1, storedQueries());
		activity.onBackPressed();

		AutoCompleteTextView input = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete);
		input.requestFocus();
		// "ia" appears in the middle of "diary", so suggestions are expected to match substrings,
		// not only prefixes.
		input.setText("ia");
		// The adapter filters in the background; polling waits for the single match.
		waitFor(() -> input.getAdapter().getCount() == 1);
		input.showDropDown();
		TestSupport.idle();
		input.setListSelection(0);
		TestSupport.idle();
		input.performCompletion();
		assertEquals("diary", input.getText().toString());
	}

	@Test
	public void voiceSearchOffersThePhrasesAndSearchesTheChosenOne() throws Exception {
		activity.findViewById(R.id.voiceButton).performClick();
		Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());

		// An empty result list should show a nothing-found toast instead of a dialog.
		Intent nothing = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>());
		shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, nothing);
		TestSupport.idle();
		assertEquals(activity.getString(R.string.nothing_found), ShadowToast.getTextOfLatestToast());

		ArrayList<String> phrases = new ArrayList<String>(Arrays.asList("fjord", "lofoten"));
		shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, phrases));
		TestSupport.idle();
		// With two phrases, a dialog lists both; picking position 1, "lofoten", runs that search
		// and gives one result.
		ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, choices.getCount());
		choices.performItemClick(null, 1, 1);
		assertEquals("Travel diary: Lofoten", BrowseTest.text(list(activity, SearchFragment2.class, 1), 0, R.id.title));
	}

	@Test
	public void anEmptyQuerySearchesNothing() {
		// An empty query shows a toast and leaves the search screen in place.
		search(activity, "");
		assertEquals(activity.getString(R.string.empty_query), ShadowToast.getTextOfLatestToast());
		assertTrue(screen(activity) instanceof SearchFragment);
	}

	@Test
	public void theChannelChoiceIsKeptForTheNextStart() {
		// The channel option is saved, so a newly built activity starts with it checked.
		activity.findViewById(R.id.radioChannel).performClick();
		BaseActivity next = TestSupport.start();
		assertTrue(((RadioButton) next.findViewById(R.id.radioChannel)).isChecked());
	}
}
