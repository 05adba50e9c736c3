/*
 * Shows the user's stored favourites in a list, fetches current forecast data for them in batches
 * grouped by numeric type, and lets the user open, mark as predefined or delete each entry.
 * Favourites come from DBUtils as string maps. A parallel list of Meteo placeholders, one per
 * favourite and in the same order, is handed to FavouritesAdapter and is later filled by WSManager
 * responses arriving through onWSResponse. Two argument flags read in onCreateView steer the rest
 * of the class: "from_widget_config" turns item clicks into a location pick on
 * FavouriteListActivity and leaves the options menu and long-press off. "from_menu" only chooses
 * the navigation icon. The SharedPreferences flag "use_predefined" is read and written here and
 * passed to every adapter created.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.FavouritesAdapter;
import com.calterel.android.calterel.manager.AdvCustomBackgroundManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.widget.FavouriteListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own list click, long-click and web-service listener, so every WSManager request
 * started here reports back to this instance.
 */
public class FavouritesFragment extends Fragment  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, WSManager.WSManagerListener {

	
	private ListView favList;
	
	/**
	 * Rows as returned by DBUtils.getFavourites; keys used here are "id", "type", "citta" and
	 * "predefined", all held as strings and parsed on use.
	 */
	private List<Map<String,String>> favourites;
	
	private SharedPreferences pref;
	
	/**
	 * Both are set only from the fragment arguments in onCreateView and default to false when no
	 * arguments are given.
	 */
	private boolean fromWidgetConfig = false, fromMenu = false;
	
	/**
	 * Index-aligned with favourites: entry i carries the "type" and "lid" of favourite i, which is
	 * why deletions remove from both lists.
	 */
	private ArrayList<Meteo> meteoArrayList;

	public FavouritesFragment() {}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.favourites_actions, menu);
		ActionBar mActionBar = FragmentsManager.getInstance().getMainActivity().getSupportActionBar();
		mActionBar.setTitle(getString(R.string.menu_favourite));
		MenuItem action_favourite = menu.findItem(R.id.action_favourite);
		
		// In widget-config mode the drawer indicator and the favourite action are hidden, so the
		// screen offers only the list.
		if(fromWidgetConfig) {
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
			action_favourite.setVisible(false);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		AnalyticsUtils.getInstance().sendScreenView(getActivity(), "preferiti");
		
		// Flags must be read before the toolbar setup below, which branches on them.
		Bundle args = this.getArguments();
		if (args != null) {
			fromWidgetConfig = args.getBoolean("from_widget_config", false);
			fromMenu = args.getBoolean("from_menu", false);
		}
		
		// Toolbar and drawer changes are made only when hosted by MainActivity's normal flow;
		// widget configuration skips them.
		if(!fromWidgetConfig) {
			this.setHasOptionsMenu(true);
			FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
			FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setAlpha(1f);
			
			if(fromMenu) {
				// On tablets the drawer indicator and icon are left as they are.
				if(!getContext().getResources().getBoolean(R.bool.isTablet)) {
					FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
					FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
				}
			}
			else {
				FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
				FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
			}
		}
		
		View rootView = inflater.inflate(R.layout.fragment_favourite_list, container, false);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        favList = (ListView)rootView.findViewById(R.id.favourite_list);

        // The second argument is passed as false on every call to getFavourites in this class.
        favourites = DBUtils.getFavourites(getActivity(),false);
        
        favList.setAdapter(new FavouritesAdapter(getActivity(), favourites, pref.getBoolean("use_predefined", false)));
        
        favList.setOnItemClickListener(this);
        
        // Builds one placeholder Meteo per favourite, copying "type" and favourite "id" into a map
        // under the keys "type" and "lid", so the adapter can match incoming results to rows.
        meteoArrayList = new ArrayList<Meteo>();
        for(int i = 0; i < favourites.size(); i++) {
        	Meteo tempM = new Meteo();
        	Map<String,String> dato = favourites.get(i);
        	HashMap<String,String> localita = new HashMap<String,String>();
			localita.put("type", dato.get("type"));
			localita.put("lid", dato.get("id"));
			tempM.setLocalita(localita);
			
			meteoArrayList.add(tempM);
        }
        
        ((FavouritesAdapter)favList.getAdapter()).setMeteoArrayList(meteoArrayList);
        
        // Type 5 is not in this list, so favourites of that type get no forecast request.
        List<Integer> types = new ArrayList<Integer>();
        types.add(0);
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        types.add(7);
        
        // Groups favourite ids by type and sends one request per listed type. For example,
        // favourites {type 0, id 12}, {type 1, id 40}, {type 0, id 15} give ids [12, 15] for type
        // 0 and [40] for type 1. Types 2, 3, 4 and 7 still get a call, with an empty list.
        for(int x = 0; x < types.size(); x++) {
        	int type = types.get(x);
        	ArrayList<Integer> ids = new ArrayList<Integer>();
        	
        	for(int i = 0; i < favourites.size(); i++) {
        		Map<String,String> dato = favourites.get(i);
        		if(Integer.parseInt(dato.get("type")) == type) {
        			ids.add(Integer.parseInt(dato.get("id")));
        		}
        	}
				
			new WSManager(getActivity(), this).getSituations(ids, type);
				
        }
        
        // Long-press editing is offered only outside widget configuration.
        if(!fromWidgetConfig)
        	favList.setOnItemLongClickListener(this);

        return rootView;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Restores the drawer indicator that onCreateView may have turned off, but only when this
		// fragment changed it.
		if(!fromWidgetConfig)
			FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears any custom background state held by the manager before a new screen is shown.
		if(AdvCustomBackgroundManager.getInstance() != null) {
			AdvCustomBackgroundManager.getInstance().resetValues();
		}
		
		Map<String,String> fav = this.favourites.get(position);
		
		int selectedLid = Integer.parseInt(fav.get("id"));
		int type = Integer.parseInt(fav.get("type"));
		
		// In widget-config mode type 5 entries are refused with a toast; any other type is passed
		// back to the hosting FavouriteListActivity with its name, id and type.
		if(fromWidgetConfig) {
			if(type == 5)
				Toast.makeText(getActivity(), R.string.widget_location_fav_error, Toast.LENGTH_SHORT).show();
			
			else {
				FavouriteListActivity fla = (FavouriteListActivity) getActivity();
				fla.setSelectedLocation(fav.get("citta"), selectedLid, type);
			}
		}
		
		else {
			
			Fragment toLoad;
			Bundle bundle = new Bundle();
			
			// Types 0 and 7 open HomeFragment, and types 1 to 4 open SeaSnowFragment, each given
			// "lid" and "type". Type 5 opens HighwayForecastFragment with the matching highway
			// map. Any other type does nothing.
			switch(type) {
			case 0:
			case 7:
				toLoad = new HomeFragment();
				bundle.putInt("lid", selectedLid);
				bundle.putInt("type", type);
				toLoad.setArguments(bundle);
				
				FragmentsManager.getInstance().getMainActivity().closeMenu();
				
				FragmentsManager.getInstance().setContentFragment(toLoad, true);
				FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
				
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				toLoad = new SeaSnowFragment();
				bundle.putInt("lid", selectedLid);
				bundle.putInt("type", type);
				toLoad.setArguments(bundle);
				
				FragmentsManager.getInstance().getMainActivity().closeMenu();
				
				FragmentsManager.getInstance().setContentFragment(toLoad, true);
				FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
				
				break;
			case 5:
				
				List<Map<String,String>> highways = DBUtils.getHighways(getActivity());
    			// Scans all highways for one whose "id" equals the favourite id; with no match,
    			// nothing is opened.
    			for(Map<String,String> highway : highways) {
    				if(Integer.valueOf(highway.get("id")) == selectedLid) {
    					
    					toLoad = new HighwayForecastFragment();
    					bundle.putSerializable("highway", (Serializable) highway);
    					toLoad.setArguments(bundle);
    					
    					FragmentsManager.getInstance().getMainActivity().closeMenu();
    					
    					FragmentsManager.getInstance().setContentFragment(toLoad, true);
    					FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
    					
    					// Leaves only the for loop once the highway is shown; the outer break
    					// below ends the switch.
    					break;
    				}
    			}
				
				break;
			}
			
			
		}
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Map<String,String> selectedFav = this.favourites.get(position);
		
		// Type "0" entries get two choices, index 0 toggling predefined and index 1 deleting.
		// Other types get a single choice at index 0, which deletes.
		String[] choices;
		if(selectedFav.get("type").equalsIgnoreCase("0")) {
			choices = new String[2];
			// The remove label is shown only when the entry is marked predefined and the global
			// "use_predefined" flag is on. Otherwise the set label is shown.
			if(Integer.parseInt(selectedFav.get("predefined")) != 0 && pref.getBoolean("use_predefined", false))
				choices[0] = getString(R.string.fav_remove_predefined);
			else
				choices[0] = getString(R.string.fav_set_predefined);
			choices[1] = getString(R.string.fav_cancel);
		}
		else {
			choices = new String[1];
			choices[0] = getString(R.string.fav_cancel);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
	    // The handler re-reads id and type from the captured map, so the dialog acts on the entry
	    // pressed even if the list changes meanwhile.
	    builder.setTitle(selectedFav.get("citta"))
	           .setItems(choices, new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
		               // The 'which' argument contains the index position
		               // of the selected item
	            	   int lid = Integer.parseInt(selectedFav.get("id"));
	            	   int type = Integer.parseInt(selectedFav.get("type"));
	            	   
	            	   if(type == 0) {
	            		   if(which == 0) {
	            			   // Same test as when building the labels. For an entry with
	            			   // "predefined" = "1" and the flag on, it turns the flag off and
	            			   // stores the entry as not predefined; otherwise it turns the flag
	            			   // on and stores it as predefined.
	            			   if(Integer.parseInt(selectedFav.get("predefined")) != 0 && pref.getBoolean("use_predefined", false)) {
		            			   SharedPreferences.Editor editor = pref.edit();
		               			   editor.putBoolean("use_predefined", false);
		               			   editor.commit();
		               			   DBUtils.putFavourites(lid, getActivity(), false, type);
	               			   }
	               			   else {
		               			   SharedPreferences.Editor editor = pref.edit();
		               			   editor.putBoolean("use_predefined", true);
		               			   editor.commit();
		               			   DBUtils.putFavourites(lid, getActivity(), true, type);
	            			   }
	            			   
	                 		   MainActivity ma = (MainActivity) getActivity();
	                 		   // Persists the favourites through MainActivity after the database
	                 		   // change.
	                 		   MainActivity.saveFavourites();
	            		   }
	            		   else if(which == 1) {
	            			   // Deleting the last remaining favourite is refused with an
	            			   // informational dialog.
	            			   if(favourites != null && favourites.size() == 1) {
	            				   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	            				   builder.setTitle(R.string.meteo_alert_dialog_title)
	            				   			  .setMessage(R.string.can_not_delete_the_only_favourite_present)
	            				   			  .setPositiveButton("OK", new DialogInterface.OnClickListener() {           
	            				   			  @Override
	            				   			  public void onClick(DialogInterface dialog, int which) { }
	            				   			  }
		            				  ).show();
	            			   }
	            			   else {
		            			   /* Cancellandolo dal database */
		                    	   DBUtils.delFavourites(String.valueOf(lid), getActivity());
		                    	   
		                    	   // The placeholder is removed by the row's position and the
		                    	   // favourite by identity, keeping both lists index-aligned.
		                    	   Meteo m = meteoArrayList.get(position);
		                    	   meteoArrayList.remove(m);
		                    	   favourites.remove(selectedFav);
		                    	   
		                    	   // A non-numeric "predefined" value just skips clearing the
		                    	   // flag.
		                    	   try {
		                    		   /* Se era stato predefinito, rimuovilo */
		                    		   if(Integer.parseInt(selectedFav.get("predefined")) == 1) {
		                    			   SharedPreferences.Editor editor = pref.edit();
		                    			   editor.putBoolean("use_predefined", false);
		                    			   editor.commit();
		                    		   }
		                    	   }
		                    	   catch(NumberFormatException ex) {}
		                    	   
		                 		   MainActivity ma = (MainActivity) getActivity();
		                 		   MainActivity.saveFavourites();
	            			   }
	            		   }
	            		   
	            		   /* Recupero dei preferiti */
	            		   favourites = DBUtils.getFavourites(getActivity(),false);
	            	   }
	            	   else {
	            		   // For non-zero types, index 0 is the only choice and leads to deletion.
	            		   if(which == 0) {
	            			   // Same single-favourite guard as in the type 0 branch.
	            			   if(favourites != null && favourites.size() == 1) {
	            				   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	            				   builder.setTitle(R.string.meteo_alert_dialog_title)
	            				   			  .setMessage(R.string.can_not_delete_the_only_favourite_present)
	            				   			  .setPositiveButton("OK", new DialogInterface.OnClickListener() {           
	            				   			  @Override
	            				   			  public void onClick(DialogInterface dialog, int which) {}
	            				   			  }
	            				  ).show();
	            			   }
	            			   else {
		            			   /* Cancellandolo dal database */
		                    	   DBUtils.delFavourites(String.valueOf(lid), getActivity());
		                    	   
		    	    	           /* Recupero dei preferiti */
		    	    	           favourites = DBUtils.getFavourites(getActivity(),false);
		    	    	           
		                    	   // Clears "use_predefined" when the deleted entry was the
		                    	   // predefined one.
		                    	   try {
		                    		   /* Se era stato predefinito, rimuovilo */
		                    		   if(Integer.parseInt(selectedFav.get("predefined")) == 1) {
		                    			   SharedPreferences.Editor editor = pref.edit();
		                    			   editor.putBoolean("use_predefined", false);
		                    			   editor.commit();
		                    		   }
		                    	   }
		                    	   catch(NumberFormatException ex) {}
		                    	   
		                    	   Meteo m = meteoArrayList.get(position);
		                    	   meteoArrayList.remove(m);
		                    	   favourites.remove(selectedFav);
		                    	   
		                 		   MainActivity ma = (MainActivity) getActivity();
		                 		   MainActivity.saveFavourites();
	            			   }
	            		   }
	            	   }
	            	   
	            	   /* Aggiorna l'adapter */
	            	   favList.setAdapter(new FavouritesAdapter(getActivity(), favourites, pref.getBoolean("use_predefined", false)));
	            	   ((FavouritesAdapter)favList.getAdapter()).setMeteoArrayList(meteoArrayList);
	               }
	    }).show();
		
		return true;
	}


	/**
	 * Each handled action falls through to the superclass call after its break.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_plus:
			
			// Opens the search UI of the current menu fragment to add a new favourite.
			FragmentsManager.getInstance().getActualMenuFragment().showSearch();
			
			break;
		case R.id.action_switch:
			// Flips the "favourite_extended_view" preference, which defaults to true, so the first
			// press stores false. A new adapter is then built, reusing the Meteo data already
			// loaded.
			boolean status = pref.getBoolean("favourite_extended_view", true);
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putBoolean("favourite_extended_view", !status);
    		editor.commit();
    		
    		/* Aggiorna l'adapter */
    		favList.setAdapter(new FavouritesAdapter(getActivity(), this.favourites, pref.getBoolean("use_predefined", false)));
    		((FavouritesAdapter)favList.getAdapter()).setMeteoArrayList(meteoArrayList);
    		    		
    		break;
		case R.id.action_search:
			((MainActivity)getActivity()).toggleSearchViewWidget();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Connection failures leave the rows as they are, with no forecast data.
	 */
	@Override
	public void onWSConnectionError() {
		if(getActivity() != null) {
			getView();
		}
	}


	@Override
	public void onWSError(Exception arg1) {
		if(getActivity() != null) {
			getView();
		}
	}
	
	

	@Override
	public void onWSResponse(Object result) {
		// Responses can arrive after the fragment is detached or its view destroyed, so both are
		// checked before touching the adapter.
		if(getActivity() != null && getView() != null) {
			ArrayList<Meteo> meteo_list = (ArrayList<Meteo>) result;
			// Null or empty results are ignored; otherwise the adapter merges the received Meteo
			// objects into its own list.
			if(meteo_list != null && meteo_list.size() > 0) {
				
				((FavouritesAdapter)favList.getAdapter()).updateMeteoArrayList(meteo_list);
			}
		}
	}
}
