/*
 * Implements a search overlay where the user types or speaks a place name and picks a match from
 * the local SQLite database or from a saved history list. Each text change of two or more
 * characters goes through fillList, which cancels the previous DataLoaderTask and starts a new one
 * on the read-only database opened in onCreate. The task's cursor is swapped into cityAdapter,
 * whose rows SearchItemClickListener reads by column index. Shorter text shows the history from
 * shared preferences, handled by CronologyItemClickListener. A pick is either handed to the host
 * activity or target fragment, or opens a content fragment through FragmentsManager, chosen by the
 * row's type code.
 */
package com.calterel.android.calterel.fragment.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.WebcamReportActivity;
import com.calterel.android.calterel.adapter.ChronologyAdapter;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.fragment.HighwayForecastFragment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.fragment.SeaSnowFragment;
import com.calterel.android.calterel.manager.AdvCustomBackgroundManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LocationChronology;
import com.calterel.android.calterel.services.ServicesAvailability;
import com.calterel.android.calterel.widget.SearchActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class SearchViewWidgetFragment extends Fragment
{
    /**
     * Sent with the speech recognizer intent and matched again in onActivityResult so that only
     * that activity's result fills the search field.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1002;

    private ImageView searchWidgetVoice;
    private ImageView searchWidgetBack;
    private EditText searchField;
    private ListView listView;
    private SimpleCursorAdapter cityAdapter;
    /**
     * One connection per fragment instance, opened in onCreate, passed to every DataLoaderTask and
     * closed in onDestroy after the latest task is cancelled.
     */
    private SQLiteDatabase db = null;
    /**
     * When true, a picked row of any type 0 to 5 is also stored as a favourite if it is not one
     * already, and MainActivity is told to save favourites.
     */
    private boolean addToFav = false;
    /**
     * Read from the fragment arguments in onCreateView; when true, both click listeners pass the
     * pick to SearchActivity and stop there instead of navigating.
     */
    private boolean fromWidgetConfig = false;
    /**
     * Like fromWidgetConfig, but the pick goes to WebcamReportActivity, which also receives the
     * back button when the host is not MainActivity.
     */
    private boolean fromWebcamReport = false;
    /**
     * Loaded from preferences by getCronology; list positions in ChronologyAdapter are used as
     * indices into this list, so both must come from the same load.
     */
    private ArrayList<LocationChronology> locations = null;
    /**
     * Kept so that the next search or onDestroy can cancel the task that is still running.
     */
    private AsyncTask<String, Void, Cursor> loaderTask = null;

    /**
     * Runs the search query off the main thread and gives the cursor to the adapter on the main
     * thread. It is static and gets the context, database and adapter through its constructor, so
     * it holds no reference to the fragment itself.
     */
    private static class DataLoaderTask extends AsyncTask<String, Void, Cursor>
    {
        private SQLiteDatabase db;
        private SimpleCursorAdapter cityAdapter;
        private Context context;
        public DataLoaderTask(Context context, SQLiteDatabase db, SimpleCursorAdapter cityAdapter)
        {
            this.context = context;
            this.db = db;
            this.cityAdapter = cityAdapter;
        }

        @Override
        protected Cursor doInBackground(String... strings)
        {
            Cursor result = null;

            try
            {
                // Doubles each single quote so the text can sit inside the quoted LIKE literals
                // below; for example the filter l'a becomes l''a, which SQL reads as one quote
                // inside the string.
                strings[0] = strings[0].replaceAll("\\'", "\\'\\'");

                // Each UNION branch tags its rows with a type code in column 4 and a rank in
                // country_type. Rank 0 is an exact name match in any country, 1 a prefix match in
                // the app's language country, 2 a match anywhere in the name in that country plus
                // locations with mare=1, 3 other prefix matches and rows from mari, 4 surf_spot, 5
                // neve and 6 strade. With the filter ro, a name starting with ro ranks 1 and one
                // that only contains ro ranks 2. Rows of type 4 are removed by the outer filter,
                // and the outer DISTINCT leaves out country_type, so a row found by several
                // branches is shown once. Results are sorted by rank, then population descending,
                // then name, up to 1000 rows. The listeners and view binder rely on the column
                // order _id, citta, provincia, nazione, type, sigla, popolazione.
                String query = "SELECT DISTINCT _id, citta, provincia, nazione, TYPE, SIGLA, popolazione FROM (" +
                        "SELECT z._id as _id, z." + DBUtils.getLocationNameField(context) + " as citta, p.nome as provincia, n." + DBUtils.getLocationNameField(context) + " as nazione, '0' as type, \"\" as sigla, z.popolazione as popolazione, 1 as country_type " +
                        "FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid " +
                        "WHERE z." + DBUtils.getLocationNameField(context) + " LIKE '" + strings[0] + "%' AND (z.rid IS null OR z.rid <> 'SEA') AND z.nid = '" + context.getString(R.string.languageid_sql) + "' AND z.nid = n._id " +
                        "UNION " +
                        "SELECT z._id, z." + DBUtils.getLocationNameField(context) + ", p.nome, n." + DBUtils.getLocationNameField(context) + ", '0', \"\", z.popolazione, 2 as country_type " +
                        "FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid " +
                        "WHERE z." + DBUtils.getLocationNameField(context) + " LIKE '%" + strings[0] + "%' AND (z.rid IS null OR z.rid <> 'SEA') AND z.nid = '" + context.getString(R.string.languageid_sql) + "' AND z.nid = n._id " +
                        "UNION " +
                        "SELECT  z._id, z." + DBUtils.getLocationNameField(context) + ", p.nome, n." + DBUtils.getLocationNameField(context) + ", '0', \"\", z.popolazione, 0 as country_type " +
                        "FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid " +
                        "WHERE z." + DBUtils.getLocationNameField(context) + " LIKE '" + strings[0] + "' AND (z.rid IS null OR z.rid <> 'SEA')  AND z.nid = n._id " +
                        "UNION " +
                        "SELECT  z._id, z." + DBUtils.getLocationNameField(context) + ", p.nome, n." + DBUtils.getLocationNameField(context) + ", '0', \"\", z.popolazione, 3 as country_type " +
                        "FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid " +
                        "WHERE z." + DBUtils.getLocationNameField(context) + " LIKE '" + strings[0] + "%' AND (z.rid IS null OR z.rid <> 'SEA')  AND z.nid = n._id " +
                        "UNION " +
                        "SELECT z._id, z." + DBUtils.getLocationNameField(context) + ", p.nome, n." + DBUtils.getLocationNameField(context) + ", '0', \"\", z.popolazione, 3 as country_type " +
                        "FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid " +
                        "WHERE z." + DBUtils.getLocationNameField(context) + " LIKE '" + strings[0] + "%' AND (z.rid IS null OR z.rid <> 'SEA') AND z.nid != '" + context.getString(R.string.languageid_sql) + "' AND z.nid = n._id " +
                        "UNION " +
                        "SELECT z._id, z." + DBUtils.getLocationNameField(context) + ", p.nome, n." + DBUtils.getLocationNameField(context) + ", '1', \"\", z.popolazione, 2 as country_type " +
                        "FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid " +
                        "WHERE z." + DBUtils.getLocationNameField(context) + " LIKE '" + strings[0] + "%' AND z.nid = n._id AND mare=1 " +
                        "UNION " +
                        "SELECT _id, nome, \"\", \"\", '2', \"\", 0, 3 as country_type FROM mari WHERE nome LIKE '" + strings[0] + "%' " +
                        "UNION " +
                        "SELECT _id, nome, \"\", \"\", '3', \"\", 0, 4 as country_type FROM surf_spot WHERE nome LIKE '" + strings[0] + "%' " +
                        "UNION " +
                        "SELECT lid, nome, \"\", \"\", '4', \"\", 0, 5 as country_type FROM neve WHERE nome LIKE '" + strings[0] + "%' " +
                        "UNION " +
                        "SELECT _id, nome, \"\", \"\", '5', sigla, 0, 6 as country_type FROM strade WHERE nome LIKE '" + strings[0] + "%' OR sigla LIKE '" + strings[0] + "%'" +
                        " ) WHERE type <> '4' ORDER BY country_type ASC,  popolazione DESC, citta ASC LIMIT 0, 1000";

                // Any database error, or the IllegalStateException thrown when the connection is
                // already closed, is caught and null is returned, so the list keeps whatever it
                // showed before.
                result = db.rawQuery(query, null);
            }catch (SQLiteException | IllegalStateException e)
            {
            }

            return result;
        }

        @Override
        protected void onCancelled(Cursor cursor)
        {
            // A cancelled task gets its cursor here instead of in onPostExecute, so this is the
            // only place that cursor can be closed.
            if (cursor != null)
                cursor.close();
        }

        @Override
        protected void onPostExecute(Cursor cursor)
        {
            // changeCursor closes the old cursor. Tasks run on the thread pool and can finish out
            // of order, so each new search cancels the previous task and only the latest is shown.
            if (cursor != null)
                cityAdapter.changeCursor(cursor);
        }
    }

    /**
     * Handles taps on the history list, where the row position indexes the locations list loaded
     * by the last setCronologyList call.
     */
    private class CronologyItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // The list is null when no history is stored, and the size check ignores a position
            // past the loaded entries.
            if (locations != null && locations.size() > i)
            {
                LocationChronology loc = locations.get(i);

                // Id and type are held as strings in the stored history and parsed here; a
                // non-numeric value throws from parseInt.
                int lid = Integer.parseInt(loc.getLid());
                int type = Integer.parseInt(loc.getType());

                // The casts assume the host activity matches the flag that came in the arguments;
                // the pick goes back to the activity and the overlay is left for it to close.
                if (fromWidgetConfig)
                {
                    ((SearchActivity) getActivity()).setSelectedLocation(loc.getName(), lid, type);
                    return;
                }
                else if (fromWebcamReport)
                {
                    ((WebcamReportActivity) getActivity()).setSelectedLocation(loc.getName(), lid, type);
                    return;
                }
                else
                {
                    // Type 0 opens HomeFragment for the id, but only inside MainActivity; the menu
                    // selection is reset to its first item before the swap.
                    if (type == 0)
                    {
                        HomeFragment fragment = new HomeFragment();
                        Bundle argsb = new Bundle();
                        argsb.putInt("lid", lid);
                        fragment.setArguments(argsb);

                        if (getActivity() instanceof MainActivity)
                        {
                            if (FragmentsManager.getInstance().getActualMenuFragment() != null)
                                FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
                            FragmentsManager.getInstance().setContentFragment(fragment, true);
                        }
                    }
                    else if (type == 1 || type == 2 || type == 3 || type == 4)
                    {

                        SeaSnowFragment fragment = new SeaSnowFragment();
                        Bundle argsb = new Bundle();
                        argsb.putInt("lid", lid);
                        argsb.putInt("type", type);
                        fragment.setArguments(argsb);

                        if (FragmentsManager.getInstance().getActualMenuFragment() != null)
                            FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
                        FragmentsManager.getInstance().setContentFragment(fragment, true);
                    }
                    else if (type == 5)
                    {
                        // Type 5 rows only store an id, so the full highway map is found by
                        // scanning DBUtils.getHighways for a matching id and passed as a
                        // Serializable argument. With no match nothing opens, but the overlay is
                        // still closed below.
                        Iterable<Map<String, String>> listHighways = DBUtils.getHighways(getActivity());
                        for (Map<String, String> nh : listHighways)
                        {
                            if (Integer.valueOf(nh.get("id")) == lid)
                            {
                                HighwayForecastFragment fragment = new HighwayForecastFragment();
                                Bundle argsb = new Bundle();
                                argsb.putSerializable("highway", (Serializable) nh);
                                fragment.setArguments(argsb);

                                if (FragmentsManager.getInstance().getActualMenuFragment() != null)
                                    FragmentsManager.getInstance().getActualMenuFragment().setMenuItemSelected(0);
                                FragmentsManager.getInstance().setContentFragment(fragment, true);
                                break;
                            }
                        }
                    }
                }

                // Closes the overlay after navigating; the two host-activity branches above return
                // before reaching this.
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).toggleSearchViewWidget();
            }
        }
    }

    /**
     * Handles taps on live search results by moving the adapter's current cursor to the tapped row
     * and reading columns 0, 1 and 4 from it.
     */
    private class SearchItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // Background values are reset on every result tap, before any of the branches below
            // run.
            if (AdvCustomBackgroundManager.getInstance() != null)
                AdvCustomBackgroundManager.getInstance().resetValues();
            Cursor cursor = cityAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(i))
            {
                // The id and type come back as text, because the type column is built from quoted
                // string literals, and are parsed to ints.
                int lid = Integer.valueOf(cursor.getString(0));
                String locationName = cursor.getString(1);
                int type = Integer.valueOf(cursor.getString(4));

                // A target fragment takes priority over every other mode: it gets the pick through
                // its listener, the back stack is unwound to the meteo alert detail, and the
                // overlay is closed, which assumes MainActivity is the host.
                if (getTargetFragment() != null)
                {
                    ((MeteoAlertSearchFragment.MeteoAlertLocationSetListener) getTargetFragment()).onLocationSet(locationName, lid, type);
                    FragmentsManager.getInstance().goBackUntilMeteoAlertDetail();
                    ((MainActivity) getActivity()).toggleSearchViewWidget();
                    return;
                }

                if (fromWidgetConfig)
                {
                    ((SearchActivity) getActivity()).setSelectedLocation(cursor.getString(1), lid, type);
                    return;
                }
                else if (fromWebcamReport)
                {
                    ((WebcamReportActivity) getActivity()).setSelectedLocation(cursor.getString(1), lid, type);
                    return;
                }
                else
                {
                    // Hides the keyboard before the content fragment changes so it does not stay
                    // over the new screen.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                    if (type == 0)
                    {
                        // The favourite check keeps a repeated pick from adding the same location
                        // twice.
                        if (addToFav && !DBUtils.isFavourites(getActivity(), lid, 0))
                        {
                            DBUtils.putFavourites(lid, getActivity(), false, 0);
                            //notify the new favourite inserted
                            ((MainActivity) getActivity()).saveFavourites();
                        }

                        HomeFragment fragment = new HomeFragment();
                        Bundle argsb = new Bundle();
                        argsb.putInt("lid", lid);
                        fragment.setArguments(argsb);

                        // Any exception from the fragment swap is caught, so the overlay is still
                        // closed below even if the swap fails.
                        try
                        {
                            FragmentsManager.getInstance().setContentFragment(fragment, true);
                        } catch (Exception e)
                        {

                        }

                    }
                    else if (type == 1 || type == 2 || type == 3 || type == 4)
                    {
                        if (addToFav && !DBUtils.isFavourites(getActivity(), lid, type))
                        {
                            DBUtils.putFavourites(lid, getActivity(), false, type);
                            //notify the new favourite inserted
                            ((MainActivity) getActivity()).saveFavourites();
                        }

                        SeaSnowFragment fragment = new SeaSnowFragment();
                        Bundle argsb = new Bundle();
                        argsb.putInt("lid", lid);
                        argsb.putInt("type", type);
                        fragment.setArguments(argsb);

                        // Unlike type 0, the type 1 to 4 fragment is only shown when the host is
                        // MainActivity.
                        if (getActivity() instanceof MainActivity)
                            FragmentsManager.getInstance().setContentFragment(fragment, true);
                    }
                    else if (type == 5)
                    {
                        // Same id lookup as in the history listener; here the favourite is added
                        // only after the highway is found, so an id with no highway is never
                        // stored.
                        Iterable<Map<String, String>> listHighways = DBUtils.getHighways(getActivity());
                        for (Map<String, String> nh : listHighways)
                        {
                            if (Integer.valueOf(nh.get("id")) == lid)
                            {
                                if (addToFav && !DBUtils.isFavourites(getActivity(), lid, type))
                                {
                                    DBUtils.putFavourites(lid, getActivity(), false, type);
                                    //notify the new favourite inserted
                                    ((MainActivity) getActivity()).saveFavourites();
                                }
                                HighwayForecastFragment fragment = new HighwayForecastFragment();
                                Bundle argsb = new Bundle();
                                argsb.putSerializable("highway", (Serializable) nh);
                                fragment.setArguments(argsb);

                                FragmentsManager.getInstance().setContentFragment(fragment, true);
                                break;
                            }
                        }
                    }
                }

                // The target-fragment and host-activity branches return earlier, so this close
                // only follows normal navigation.
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).toggleSearchViewWidget();
            }
        }
    }

    /**
     * Receives the speech recognizer's result started from the voice button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //returned vocal result
        if (resultCode == Activity.RESULT_OK && requestCode == VOICE_RECOGNITION_REQUEST_CODE)
        {
            // The recognizer returns its candidates best first, so the first one is used. Setting
            // the text fires afterTextChanged, which starts a search when it has two or more
            // characters.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches.size() > 0)
            {
                searchField.setFocusable(true);
                searchField.requestFocusFromTouch();
                searchField.setText(matches.get(0));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Opened once per fragment instance and shared by all loader tasks; queries run on pool
        // threads while the UI reads the adapter's cursor.
        db = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.fragment_search_view, container, false);

        // Returning true consumes every touch on the overlay's root so that taps do not reach the
        // views underneath it.
        mainView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        Bundle args = getArguments();
        if (args != null)
        {
            // Both default to false, so a fragment created without arguments navigates inside
            // MainActivity.
            fromWidgetConfig = args.getBoolean("from_widget_config", false);
            fromWebcamReport = args.getBoolean("from_webcam_report", false);
        }

        listView = mainView.findViewById(R.id.results_list);
        searchWidgetBack = mainView.findViewById(R.id.search_widget_back);

        searchWidgetBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back button closes the overlay on MainActivity. With any other host the cast
                // fails, and WebcamReportActivity or SearchActivity is tried instead.
                try
                {
                    ((MainActivity) getActivity()).toggleSearchViewWidget();
                }
                catch (Exception ex)
                {
                    if (fromWebcamReport)
                        ((WebcamReportActivity) getActivity()).toggleSearchViewWidget();
                    else
                        ((SearchActivity) getActivity()).toggleSearchViewWidget();
                }
            }
        });

        searchWidgetVoice = mainView.findViewById(R.id.search_widget_voice);
        // When the services check returns true the voice button is hidden; otherwise a tap opens
        // the system speech recognizer.
        if (ServicesAvailability.isHuaweiServicesAvailable(getContext()))
            searchWidgetVoice.setVisibility(View.GONE);
        else
        {
            searchWidgetVoice.setOnClickListener(view ->
            {
                //start voice search
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.vocal_search_title));
                try
                {
                    // If no app can handle speech recognition the launch throws, and a toast is
                    // shown in place of a crash.
                    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
                } catch (ActivityNotFoundException a)
                {
                    Toast t = Toast.makeText(getActivity(), R.string.vocal_search_error, Toast.LENGTH_LONG);
                    t.show();
                }
            });
        }

        searchField = mainView.findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Two characters is the threshold: for example r shows history while ro runs a
                // search. The adapter and its click listener are swapped together because each
                // listener reads positions from a different source.
                if (searchField.getText().length() >= 2)
                {
                    listView.setAdapter(cityAdapter);
                    listView.setOnItemClickListener(new SearchItemClickListener());
                    fillList(searchField.getText().toString());
                }
                else
                    setCronologyList();
            }
        });

        // Results update while typing, so the search key only hides the keyboard and reports the
        // action as handled.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Maps cursor columns to row views; the view binder handles the icon and subtitle, and the
        // title gets the default text binding of citta.
        String[] from = {"type", "citta", "provincia"};
        int[] to = {R.id.menu_item_icon, R.id.menu_item_title, R.id.menu_item_subtitle};

        cityAdapter = new SimpleCursorAdapter(getActivity(), R.layout.menu_search_widget_filter_row, null, from, to);
        cityAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
        {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int i)
            {
                try
                {
                    if (cursor.getString(4).equals("4"))
                        Log.d("SearchViewWidget", "type 4 " + cursor.getString(cursor.getColumnIndex("citta")));


                    // The icon is chosen from the type code in column 4; a code outside 0 to 5
                    // leaves the image as it was but still reports the view as bound.
                    if (view.getId() == R.id.menu_item_icon)
                    {
                        ImageView imageView = (ImageView) view;
                        if (cursor.getString(4).equals("0"))
                            imageView.setImageResource(R.drawable.citta_dark);
                        else if (cursor.getString(4).equals("1"))
                            imageView.setImageResource(R.drawable.ombrellone_dark);
                        else if (cursor.getString(4).equals("2"))
                            imageView.setImageResource(R.drawable.mare_dark);
                        else if (cursor.getString(4).equals("3"))
                            imageView.setImageResource(R.drawable.surfer_dark);
                        else if (cursor.getString(4).equals("4"))
                            imageView.setImageResource(R.drawable.snow_dark);
                        else if (cursor.getString(4).equals("5"))
                            imageView.setImageResource(R.drawable.autostrada_dark);

                        return true;
                    }
                    else if (view.getId() == R.id.menu_item_subtitle)
                    {
                        TextView tw = (TextView) view;
                        String provincia = cursor.getString(2);
                        String nazione = cursor.getString(3);

                        // The subtitle is country and province joined by a dash, for example a
                        // nazione of Italia and provincia of Roma gives Italia - Roma; with no
                        // province only the country shows, and with neither it is cleared so a
                        // recycled row shows no stale text.
                        if (provincia != null && !provincia.isEmpty())
                            tw.setText(nazione + " - " + provincia);
                        else if (nazione != null && !nazione.isEmpty())
                            tw.setText(nazione);
                        else
                            tw.setText("");

                        return true;
                    }
                }catch (Exception e)
                {
                }
                // Returning false, also after any exception above, lets the adapter bind the view
                // its default way.
                return false;
            }
        });

        setCronologyList();

        return mainView;
    }

    /**
     * Starts a search for the trimmed filter, so " ro " queries ro.
     */
    private void fillList(String filter)
    {
        // cancel(false) does not interrupt a query already running; that task's cursor is then
        // delivered to onCancelled and closed there.
        if (loaderTask != null)
            loaderTask.cancel(false);
        AsyncTask<String, Void, Cursor> task = new DataLoaderTask(getActivity(), db, cityAdapter);
        loaderTask = task;

        String[] params = new String[1];
        params[0] = filter.trim();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Reads the history stored as JSON under the Chronology key; when nothing is stored the
     * default is empty and Gson returns null, which the history click listener checks for.
     */
    private void getCronology()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LocationChronology>>(){}.getType();
        locations = gson.fromJson(prefs.getString("Chronology", ""), type);
    }

    /**
     * Reloads the history on every call, so entries saved elsewhere since the last call are shown.
     */
    private void setCronologyList()
    {
        //get locations cronology from shared pref
        getCronology();

        listView.setAdapter(new ChronologyAdapter(getActivity(), locations, true));
        listView.setOnItemClickListener(new CronologyItemClickListener());
    }

    /**
     * The last task is cancelled before the connection is closed; a query still running then fails
     * with an exception that doInBackground catches.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (loaderTask != null)
            loaderTask.cancel(false);
        db.close();
    }

    /**
     * The keyboard is hidden when the fragment pauses, so it does not stay open after the overlay
     * leaves the screen.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        //hide the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Runs after onCreateView, so searchField is already set here.
        super.onViewCreated(view, savedInstanceState);

        //show the keyboard and focus the search field when entering the app search view widget
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the user can type as soon as the overlay appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }
}
