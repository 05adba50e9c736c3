/*
 * Shows the side menu as a list built from the highlighted and regular menu items that
 * AppConfiguration supplies, and turns each tap into a content change through the FragmentsManager
 * singleton. The selected row is held by the MenuAdapter; when no adapter exists yet, the
 * requested position waits in nextSelectedItem until onCreateView or reloadMenu attaches one. A
 * tap first passes the limited-mode check and, for some item types, a check on the current Meteo's
 * location type, and only then moves the selection and switches on the item's type code. showHome
 * chooses the forecast to open from the chronology JSON in the default SharedPreferences, or else
 * from the forecast currently shown.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.LegendActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.MenuAdapter;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.fragment.search.SearchFragment;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LimitedModeManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.HighlightMenuTag;
import com.calterel.android.calterel.model.LocationChronology;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.VariantUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView menuList;
	private MenuAdapter menuListAdapter;
	/**
	 * Pending selection for when no adapter exists yet; -1 means none. setMenuItemSelected writes
	 * it, and onCreateView and reloadMenu apply it and reset it.
	 */
	private int nextSelectedItem = -1;
	
	public int getMenuItemSelected(){
		// Reads the selection straight from the adapter, so this holds only after onCreateView has
		// created menuListAdapter.
		return menuListAdapter.getSelectedItemPosition();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_main_menu, container, false);

		//impostiamo l'adapter per la lista del menu
		menuListAdapter = new MenuAdapter(getActivity(), AppConfiguration.getHighlightedMenuItems(getActivity()), AppConfiguration.getMenuItems(getActivity()));
		// On tablets (the isTablet boolean resource) the whole menu view gets the dark header
		// colour as its background.
		if(getResources().getBoolean(R.bool.isTablet)){
			v.setBackgroundResource(R.color.header_background_dark);
		}
		menuList = v.findViewById(R.id.menu_list);
		menuList.setAdapter(menuListAdapter);

		//definiamo un listener per gli item della lista
		menuList.setOnItemClickListener(this);

		// The adapter is attached by now, so a position saved earlier can be applied. Resetting to
		// -1 keeps it from being applied again on a later reload.
		if(nextSelectedItem != -1){
			setMenuItemSelected(nextSelectedItem);
			nextSelectedItem = -1;
		}
		//nel caso l'utente clicchi sull'icona del logo usciamo dalla pagina delle previsioni e andiamo alla home
		ImageView headerLogo = v.findViewById(R.id.header_img);
		// Passes true, so showHome tries the chronology first and uses the current forecast only
		// if no suitable entry exists.
		headerLogo.setOnClickListener(view -> showHome(true));

		//link fb
		v.findViewById(R.id.menu_item_fb).setOnClickListener(view -> {
			AnalyticsUtils.getInstance().sendEvent("social", "pagina facebook");
			Intent intent;
			//try to open on facebook app or browser
			try {
				// getPackageInfo throws when the package is not installed, which sends control to
				// the catch and the web URL.
				getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000"));
			} catch (Exception e) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleWeather"));
			}
			// If no activity can handle the chosen URI, startActivity throws. The user then sees a
			// toast and the app does not crash.
			try {
				getContext().startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getContext(), "Non è possibile aprire la pagina facebook", Toast.LENGTH_SHORT).show();
			}
		});
		v.findViewById(R.id.menu_item_tw).setOnClickListener(view -> {
			AnalyticsUtils.getInstance().sendEvent("social", "pagina twitter");
			//try to open on twitter app or browser
			try {
				// When nothing handles the app-specific scheme, startActivity throws and the https
				// profile is opened instead. That second call has no catch of its own.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleweather")));
			} catch (Exception e) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleweather")));
			}
		});
		v.findViewById(R.id.menu_item_ig).setOnClickListener(view -> {
			AnalyticsUtils.getInstance().sendEvent("social", "pagina instagram");
			// Instagram, TikTok and WhatsApp go straight to their https URLs, with no attempt to
			// use an app scheme.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleweather")));
		});
		v.findViewById(R.id.menu_item_tiktok).setOnClickListener(view -> {
			AnalyticsUtils.getInstance().sendEvent("social", "pagina tiktok");
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tiktok.com/@exampleweather")));
		});
		v.findViewById(R.id.menu_item_wa).setOnClickListener(view -> {
			AnalyticsUtils.getInstance().sendEvent("social", "pagina whatsapp");
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.whatsapp.com/channel/0000ExampleChannel0000")));
		});
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int sPos, long id)
	{
		// The last row always opens settings, whatever item sits there. It marks the highlight tag
		// with menu id 0 and skips the limited-mode and selection handling below.
		if(sPos == parent.getCount()-1){
			//pagina di configurazione
			FragmentsManager.getInstance().setContentFragment(new SettingsFragment(), false);
			makeHighlightMenuTagPressed(0);
			return;
		}
		//tutti i click sulle altre label
		final MenuItem menuItem = (MenuItem)menuListAdapter.getItem(sPos);
		//in modalità limitata restano accessibili solo home, info, legenda ed extra
		if(menuItem != null && LimitedModeManager.isActive(getContext()) && menuItem.getType() != 1 && menuItem.getType() != 15 && menuItem.getType() != 18 && menuItem.getType() != 22){
			//mostriamo una finestra di scelta in modo da poter accettare il consenso
			if(getActivity() instanceof MainActivity){
				((MainActivity)getActivity()).closeMenu();
				((MainActivity)getActivity()).showCmpFromLimitedMode();
			}
			// Returning here leaves the selection and highlight tags unchanged, so a blocked item
			// never looks chosen.
			return;
		}
		//vediamo se è possibile visualizzare le effemeridi
		if(menuItem != null && menuItem.getType() == 6005) {
			//recuperiamo il meteo attuale
			Meteo m = FragmentsManager.getInstance().getCurrentMeteoInfo();
			// Ephemerides need a current forecast whose location type is "0". The Meteo goes to
			// the dialog serialized under "meteo_info", and the dialog lives in this fragment's
			// child fragment manager.
			if(m != null && m.getLocalita().get("type").equalsIgnoreCase("0")) {
				EffemeridiFragment dialog = new EffemeridiFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("meteo_info", m);
				dialog.setArguments(bundle);
				dialog.show(getChildFragmentManager(), null);
			}else {
				Toast.makeText(getActivity(), R.string.effemeridi_error, Toast.LENGTH_LONG).show();
			}
			
			// This entry only opens a dialog or a toast, so it returns before the selection moves.
			return;
		}
		
		if(menuItem != null &&  menuItem.getType() == 6){
			//vediamo se il tipo di località consente i report
			Meteo m = FragmentsManager.getInstance().getCurrentMeteoInfo();
			// Reports are allowed for location types "0", "1", "2", "4" and "10". The empty branch
			// falls through to the normal path, which ends in case 6. Any other type, or no
			// forecast at all, gives a toast and stops here.
			if(m != null && (m.getLocalita().get("type").equalsIgnoreCase("0") || m.getLocalita().get("type").equalsIgnoreCase("1")
					|| m.getLocalita().get("type").equalsIgnoreCase("2") || m.getLocalita().get("type").equalsIgnoreCase("4") || m.getLocalita().get("type").equalsIgnoreCase("10"))) {
				//puo' accedere al report
			}else {
				Toast.makeText(getActivity(), R.string.report_list_unavailble, Toast.LENGTH_LONG).show();
				return;
			}
		}

		//selezioniamo l'elemento cliccato nel menu
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 500 ms after the tap on the thread that created the Handler. The navigation
				// below starts at once, so the row highlight follows the content change.
				setMenuItemSelected(sPos);
			}
		}, 500);

		//vediamo su quale fragment è stato cliccato
		if(menuItem == null)
		 return;

		// Every non-null item marks its highlight tag here, even a type that no case below
		// handles.
		makeHighlightMenuTagPressed(menuItem.getType());

		// A type with no case, such as 14, gets the selection and the tag mark but no navigation.
		switch(menuItem.getType()) {
			case 1 : {
				showHome(true);
				break;
			}
			case 2 : {
				//mostriamo la lista delle previsioni seguite
				Fragment f = new FavouritesFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("from_menu", true);
				f.setArguments(bundle);
				FragmentsManager.getInstance().setContentFragment(f, true);
				break;
			}
			case 3 : {
				Fragment f = new SearchFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("from_menu", true);
				f.setArguments(bundle);
				FragmentsManager.getInstance().setContentFragment(f, true);
				break;
			}
			case 4 : {
				//click sulla label tutte le località
				Fragment f = new LocationsListFragment();
				FragmentsManager.getInstance().setContentFragment(f, true);
				break;
			}
			case 5 : {
				//click sulla label cronologia
				Fragment f = new ChronologyFragment();
				FragmentsManager.getInstance().setContentFragment(f, true);
				break;
			}
			case 6 : {
				//click sulla label report
				showReportsList();
				break;
			}
			case 7 : {
				//click sulla label ultime notizie
				FragmentsManager.getInstance().setContentFragment(new HomeNewsFragment(), true);
				break;
			}
			case 8 : {
				//click sulla label earhquakes
				FragmentsManager.getInstance().setContentFragment(new EarthquakeFragment(), true);
				break;
			}
			case 9 : {
				//click sulla label Neve
				FragmentsManager.getInstance().setContentFragment(new SnowFragment(), true);
				break;
			}
			case 10 : {
				//click sulla label video
				if(FirebaseRemoteConfigManager.getInstance().isVideoWebviewPlayerEnabled()){
					VideoSkyFragment videoSkyFragment = VideoSkyFragment.newInstance(FirebaseRemoteConfigManager.getInstance().getVideoWebviewPlayerUrl());
					FragmentsManager.getInstance().setContentFragment(videoSkyFragment, true);
				}else{
					FragmentsManager.getInstance().setContentFragment(new VideoListFragment(), true);
				}
				break;
			}
			case 11 : {
				//click sulla label radar
				showRadarInteractive();
				break;
			}
			case 13: {
				//click sulla label meteoalert
				FragmentsManager.getInstance().setContentFragment(new MeteoAlertFragment(), true);
				break;
			}
			case 12 : {
				//click sulla label satellite
				FragmentsManager.getInstance().setContentFragment(new SatelliteListFragment(), true);
				break;
			}
			case 22 : {
				BillingManager bManager = BillingManager.getInstance(getContext());
				// The BillingManager flag decides which one opens: ExtrasListFragment when extras
				// are active, ExtrasFragment otherwise.
				if(bManager.isExtraActive()){
					FragmentsManager.getInstance().setContentFragment(new ExtrasListFragment(), true);
				}else {
					FragmentsManager.getInstance().setContentFragment(new ExtrasFragment(), true);
				}

				break;
			}
			case 15 : {
				Fragment fragment = new InfoFragment();
				FragmentsManager.getInstance().setContentFragment(fragment, true);
				break;
			}
			case 17 : {
				//traffic
				FragmentsManager.getInstance().setContentFragment(new TrafficListFragment(), true);
				break;
			}
			case 16 : {
				//polini
				FragmentsManager.getInstance().setContentFragment(new PolliniFragment(), true);
				break;
			}
			case 6006 : {
				//webcam
				FragmentsManager.getInstance().setContentFragment(new WebcamHomeFragment(), true);
				break;
			}
			case 18 : {
				// The legend opens as its own activity and is not swapped into the content area
				// like the other entries.
				Intent legendIntent = new Intent(getContext(), LegendActivity.class);
				startActivity(legendIntent);
				break;
			}
			case 6009 : {
				//apriamo il fragment dalla mappa interattiva
				Fragment radarMapsFragment = new RadarMapsNewFragment();
				Bundle radarMapsBundle = new Bundle();
				// Only this entry passes show_forecasts=true. showRadarInteractive opens the same
				// fragment class with no arguments.
				radarMapsBundle.putBoolean("show_forecasts", true);
				radarMapsFragment.setArguments(radarMapsBundle);
				FragmentsManager.getInstance().setContentFragment(radarMapsFragment, true);
				break;
			}
		}
	}
	
	@Override
    public void onStart() {
    	super.onStart();
		checkMeteoAlerts();

    }

	private void makeHighlightMenuTagPressed(int entryType) {

		// Looks up the tag for this menu id in remote config. A null result means no tag is
		// configured for the id, so nothing is marked.
		HighlightMenuTag highlightMenuTag = FirebaseRemoteConfigManager.getInstance()
				.getHighlightMenuTagByMenuId(entryType);
		if (highlightMenuTag == null)
			return;

		highlightMenuTag.setHighlightMenuTagPressed(getContext());
	}

	public void refreshAdapter() {
		// Can be called before onCreateView has built an adapter. The null check makes that a
		// no-op.
		if(menuListAdapter != null)
			menuListAdapter.notifyDataSetChanged();
	}

	//metodo per ricaricare il menu in base all'ordinamento indicato
	public void reloadMenu(){
        if(getActivity() == null)
            return;
        //facciamo un refresh della lista votoada passare all'adapter
		menuListAdapter = new MenuAdapter(getActivity(), AppConfiguration.getHighlightedMenuItems(getActivity()), AppConfiguration.getMenuItems(getActivity()));
		// The new adapter rebuilds the rows in the order AppConfiguration now returns. The old
		// adapter's selected position is not carried over; only a pending nextSelectedItem is
		// applied again.
		menuList.setAdapter(menuListAdapter);
		if(nextSelectedItem != -1){
			setMenuItemSelected(nextSelectedItem);
			nextSelectedItem = -1;
		}
	}

	//impostiamo l'item selezionato, dobbiamo tenere in considerazione che si potrebbe essere salvata la posizione prima ancora
	//che venisse impostato l'adapter
	public void setMenuItemSelected(int position){
		if(menuListAdapter != null){
			// notifyDataSetChanged makes the list redraw its rows, so the selection highlight
			// moves.
			menuListAdapter.setSelectedItemPosition(position);
			menuListAdapter.notifyDataSetChanged();
		}else{
			nextSelectedItem = position;
		}
	}

	public void showFavouritesList(){
		// Selects fixed index 1 without looking up where the favourites item sits in the
		// configured order. The fragment is then set with false, unlike the menu tap path.
		setMenuItemSelected(1);
		FavouritesFragment f = new FavouritesFragment();
		FragmentsManager.getInstance().setContentFragment(f, false);
	}
	
	public void checkMeteoAlerts(){
	}
	
	public void showHome(boolean checkChronology){
		//riprendiamo la location da mostrare: possiamo avere o il meteo nella cronologia o quello al momento visibile
		//la scritta Home apre l'ultima previsione visibile
		if(checkChronology){
			// -1 means no usable chronology entry has been found yet.
			int usedLid = -1;
			SharedPreferences chronologyStorage = PreferenceManager.getDefaultSharedPreferences(getContext());
			//possiamo avere un tipo che contiene la chronology, quella al primo posto
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<LocationChronology>>(){}.getType();
			// An empty stored string makes Gson return null, and the null check below covers that
			// case.
			List<LocationChronology> chronology = gson.fromJson(chronologyStorage.getString("Chronology", ""), type);
			if(chronology != null && !chronology.isEmpty()){
				// The first entry with type "0" wins. For example, given [{type "5", lid "12"},
				// {type "0", lid "40"}, {type "0", lid "7"}], HomeFragment opens with lid 40 and
				// type 0.
				for (LocationChronology chrLoc : chronology) {
					//stiamo cercando una località e non un'autostrada
					if (chrLoc.getType().equalsIgnoreCase("0")) {
						usedLid = Integer.parseInt(chrLoc.getLid());
						break;
					}
				}
			}
			if(usedLid != -1){
				Bundle bundle = new Bundle();
				bundle.putInt("lid", usedLid);
				bundle.putInt("type", 0);
				Fragment fragment = new HomeFragment();
				fragment.setArguments(bundle);
				FragmentsManager.getInstance().setContentFragment(fragment, true);
				return;
			}
		}
		// Reached when checkChronology is false or no type-0 entry was found. If no forecast is
		// shown either, HomeFragment opens without arguments.
		Meteo meteoInfo = FragmentsManager.getInstance().getCurrentMeteoInfo();
		if(meteoInfo == null){
			Fragment f = new HomeFragment();
			FragmentsManager.getInstance().setContentFragment(f, true);
		}else{
			String meteoLid = meteoInfo.getLocalita().get("requestedLid");
			// requestedLid takes priority over lid. For example, requestedLid "123" gives 123, and
			// when it is absent, lid "88" gives 88.
			int usedLid = meteoLid != null ? Integer.parseInt(meteoLid) : Integer.parseInt(meteoInfo.getLocalita().get("lid"));
			int type = Integer.parseInt(meteoInfo.getLocalita().get("type"));
			// Types 0 and 7 go to HomeFragment, 1 to 4 to SeaSnowFragment, and 5 to a highway
			// forecast. Any other type, such as 6, leaves the content unchanged.
			switch (type) {
				case 0:
				case 7: {
					Bundle bundle = new Bundle();
					bundle.putInt("lid", usedLid);
					bundle.putInt("type", type);
					Fragment fragment = new HomeFragment();
					fragment.setArguments(bundle);
					FragmentsManager.getInstance().setContentFragment(fragment, true);
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4: {
					Bundle bundle = new Bundle();
					bundle.putInt("lid", usedLid);
					bundle.putInt("type", type);
					Fragment fragment = new SeaSnowFragment();
					fragment.setArguments(bundle);
					FragmentsManager.getInstance().setContentFragment(fragment, true);
					break;
				}
				case 5:
					// Scans the highway table for an id equal to usedLid. The inner break leaves
					// only the loop, and if nothing matches, no fragment is shown.
					for (Map<String, String> highway : DBUtils.getHighways(getActivity())) {
						if (Integer.valueOf(highway.get("id")) == usedLid) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("highway", (Serializable) highway);
							Fragment fragment = new HighwayForecastFragment();
							fragment.setArguments(bundle);
							FragmentsManager.getInstance().setContentFragment(fragment, true);
							break;
						}
					}
					break;
			}
		}
	}
	
	public void showSearch() {
		Fragment f = new SearchFragment();
		Bundle bundle = new Bundle();
		// This search is opened with add_to_fav=true and set with false, unlike the search opened
		// from the menu.
		bundle.putBoolean("add_to_fav", true);
		f.setArguments(bundle);
		FragmentsManager.getInstance().setContentFragment(f, false);
	}
	
	public void showReportsList() {
		Meteo meteoInfo = FragmentsManager.getInstance().getCurrentMeteoInfo();
		Fragment f = new ReportsListFragment();
		Bundle bundle = new Bundle();
		// Whatever forecast is current, even null, is handed to the report list under
		// "meteo_info".
		bundle.putSerializable("meteo_info", meteoInfo);
		f.setArguments(bundle);
		FragmentsManager.getInstance().setContentFragment(f, true);
	}

	//visualizziamo il radar interattivo in base al caso
	public void showRadarInteractive(){
		//puo' essere disilitato dal Firebase
		boolean enabled = FirebaseRemoteConfigManager.getInstance().isEnabledInteractiveRadarMap();
		// The light build variant, or the remote config flag being off, gives the text radar list;
		// otherwise the interactive map opens.
		if(VariantUtils.isLightVersion() || !enabled){
			//apriamo il radar in versino testuale
			Fragment radarFragment = new RadarListFragment();
			FragmentsManager.getInstance().setContentFragment(radarFragment, true);
		}else{
			//apriamo il radar in versino interattiva
			Fragment radarFragment = new RadarMapsNewFragment();
			FragmentsManager.getInstance().setContentFragment(radarFragment, true);
		}
	}
}
