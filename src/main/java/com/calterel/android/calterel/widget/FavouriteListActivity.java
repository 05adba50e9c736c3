package com.calterel.android.calterel.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.FavouritesFragment;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

/**
 * Lets the user pick one of the favourites (for a widget or a meteo alert) and returns it as an
 * activity result.
 */
public class FavouriteListActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the views are built
		// with the manifest theme.
		ThemeUtils.setCurrentTheme(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favourite_list);

		// Edge to edge: the window no longer fits the system bars, so the insets listener below
		// pads the content instead.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Non-null here because setSupportActionBar was just given the toolbar.
		getSupportActionBar().setTitle(getString(R.string.menu_favourite));
		ScreenUtils.setOrientationByDevice(this);

		// The fragment is re-added by the fragment manager when the activity is recreated.
		if (savedInstanceState == null) {
			Fragment fragment = new FavouritesFragment();

			Bundle bundle = new Bundle();
			// In this mode a tap on a favourite calls setSelectedLocation instead of opening it.
			bundle.putBoolean("from_widget_config", true);
			fragment.setArguments(bundle);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.frag_container, fragment);
			transaction.commit();
		}

		// Backing out without choosing a favourite reports no location.
		setResult(Activity.RESULT_CANCELED);
	}

	/**
	 * Keys place_name, place_id and place_type are the ones the callers read from the result.
	 */
	public void setSelectedLocation(String placeName, int placeId, int placeType) {
		Intent resultIntent = new Intent();
		// These are the keys the callers read. Renaming one breaks them.
		resultIntent.putExtra("place_name", placeName);
		resultIntent.putExtra("place_id", placeId);
		resultIntent.putExtra("place_type", placeType);

		// The result must be set before finish for the caller to receive it. It replaces the
		// RESULT_CANCELED set in onCreate.
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
}
