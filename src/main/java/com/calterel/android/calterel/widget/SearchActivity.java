/*
 * Hosts a search screen that returns a chosen place to the activity that started it. onCreate
 * applies the theme and lays the window out edge to edge. It then titles the toolbar and adds a
 * SearchFragment whose arguments carry from_widget_config set to true. Fragments call back into
 * setSelectedLocation to finish with a result, and into toggleSearchViewWidget to show or hide a
 * SearchViewWidgetFragment in its own container.
 */
package com.calterel.android.calterel.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.search.SearchFragment;
import com.calterel.android.calterel.fragment.search.SearchViewWidgetFragment;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

public class SearchActivity extends AppCompatActivity{

	private FrameLayout searchViewContainer;
	/**
	 * Records whether the SearchViewWidgetFragment is currently attached. toggleSearchViewWidget
	 * reads it to choose between removing and adding, and flips it each time.
	 */
	private boolean isSearchWidgetDisplayed = false;
	public static final int SEARCH_REQUEST_CODE = 1002;

	public SearchActivity() {
		super();
	}

	/**
	 * Adds the fragment on top of what frag_container already holds and records the transaction on
	 * the back stack, so pressing Back pops it and shows the previous fragment again.
	 */
	public void addFragmentToStack(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.frag_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public FrameLayout getSearchViewContainer() {
		return searchViewContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before setContentView so that the inflated views pick it up.
		ThemeUtils.setCurrentTheme(this);
		setContentView(R.layout.activity_configuration_frag);

		// Lets the content draw behind the system bars; the insets listener on the main container
		// then applies the insets through WindowInsetUtils.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		View mainView = findViewById(R.id.main_content_container);
		ViewCompat.setOnApplyWindowInsetsListener(mainView, WindowInsetUtils::setViewInsetForFullscreen);

		FrameLayout searchViewContainerLayout = (FrameLayout) findViewById(R.id.search_view_container);
		setSearchViewContainer(searchViewContainerLayout);
		View header = findViewById(R.id.header);
		// The header colour follows the current dark-mode state, choosing between the dark and
		// light header colour resources.
		if (ThemeUtils.isDarkModeOn(this)) {
			header.setBackgroundColor(getResources().getColor(R.color.header_background_dark));
		} else {
			header.setBackgroundColor(getResources().getColor(R.color.header_background));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable ignore) {
		}

		getSupportActionBar().setTitle(getString(R.string.menu_search));
		ScreenUtils.setOrientationByDevice(this);

		Fragment fragment = new SearchFragment();

		Bundle bundle = new Bundle();
		bundle.putBoolean("from_widget_config", true);
		fragment.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.frag_container, fragment);
		transaction.commit();

		// A cancelled result is preset here, so leaving the screen without choosing a place
		// returns RESULT_CANCELED; setSelectedLocation overwrites it.
		setResult(Activity.RESULT_CANCELED);
	}

	public void setSearchViewContainer(FrameLayout container) {
		this.searchViewContainer = container;
	}

	/**
	 * Sends the place back as the extras place_name, place_id and place_type with RESULT_OK, then
	 * closes the activity so the caller receives them.
	 */
	public void setSelectedLocation(String placeName, int placeId, int placeType) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("place_name", placeName);
		resultIntent.putExtra("place_id", placeId);
		resultIntent.putExtra("place_type", placeType);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Hiding looks the fragment up by the SEARCH_WIDGET tag it was given when shown and removes
	 * it. Showing uses replace, so any fragment already in search_view_container is swapped out
	 * rather than stacked on top.
	 */
	public void toggleSearchViewWidget() {
		if (isSearchWidgetDisplayed) {
			isSearchWidgetDisplayed = false;
			searchViewContainer.setVisibility(View.GONE);

			Fragment fragment = getSupportFragmentManager().findFragmentByTag("SEARCH_WIDGET");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		} else {
			isSearchWidgetDisplayed = true;

			searchViewContainer.setVisibility(View.VISIBLE);

			Fragment fragment = new SearchViewWidgetFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("from_widget_config", true);
			fragment.setArguments(bundle);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.search_view_container, fragment, "SEARCH_WIDGET");
			transaction.commit();
		}
	}
}
