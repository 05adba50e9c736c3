/*
 * Runs a live locality search for the webcam widget, updating results on every edit of the search
 * field. Each keystroke cancels the previous query, opens a read-only database connection and
 * builds one UNION query. The query runs on a single background thread, and the matching rows are
 * posted to the RecyclerView on the UI thread. The task and the next search share an AtomicBoolean
 * that decides which of them closes the connection. Tapping a result opens the webcam page for
 * that locality and closes the widget.
 */
package com.calterel.android.calterel.fragment.search;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.SearchAndChronolgyHomeAdapter;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.fragment.WebcamLocationFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.utils.KeyboardUtility;
import com.calterel.android.calterel.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchViewWebcamWidgetFragment extends Fragment {

    private EditText localitySearchEditText;
    private ImageView backImageView;
    private RecyclerView searchList;
    /**
     * Single thread, so queries run one after another in submit order and never overlap on the
     * database.
     */
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set together with currentSearchDatabase and currentSearchStarted at the end of search(), so
     * whenever this is non-null the other two belong to the same search.
     */
    private Future<?> currentSearchTask;
    private SQLiteDatabase currentSearchDatabase;
    /**
     * Claimed by whichever side flips it from false to true first: the background task, which then
     * runs the query and closes the database, or the next search(), which then closes the database
     * itself.
     */
    private AtomicBoolean currentSearchStarted;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_view_simple,
                container,
                false);


        backImageView = (ImageView)view.findViewById(R.id.search_widget_back);
        backImageView.setOnClickListener(
                v -> ((MainActivity)getActivity()).toggleSearchWebcamViewWidget());
        localitySearchEditText = (EditText)view.findViewById(R.id.search_field);
        searchList = (RecyclerView)view.findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(getContext()));
        localitySearchEditText.requestFocus();
        // Only onTextChanged does work, so every inserted or deleted character starts a new
        // search, including one for an empty string when the field is cleared.
        localitySearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        KeyboardUtility.ShowKeyboard(getActivity());

        return view;
    }

    /**
     * The keyboard is hidden before super.onDestroy() while getActivity() and the EditText are
     * still available.
     */
    @Override
    public void onDestroy() {
        KeyboardUtility.HideKeyboard(getActivity(), localitySearchEditText);
        super.onDestroy();
    }

    private void search(String stringSearchCriteria) {
        // Nothing needs cancelling on the first search, because currentSearchStarted is still null
        // but is read only when a task exists.
        if (currentSearchTask != null) {
            currentSearchTask.cancel(true);
            // If this claim succeeds, the old task has not started and will return at its own flag
            // check without closing, so its connection is closed here; if it fails, the running
            // task's finally block closes it.
            if (currentSearchStarted.compareAndSet(false, true)) {
                currentSearchDatabase.close();
            }
        }
        // Returns before opening a connection, so a detached fragment leaves no database open.
        if (getContext() == null){
            return;
        }
        SQLiteDatabase database;
        // A new connection is opened on every keystroke. The background task closes it in its
        // finally block, or the next search closes it if the task never started.
        database = SQLiteDatabase.openDatabase(AppConfiguration.DATABASE_PATH + AppConfiguration.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);

        String languageIdentifierField = DBUtils.getLocationNameField(getContext());

        String stmt;

        // Lowercasing matches the LOWER(...) applied to the columns, and doubling single quotes
        // keeps the text inside the SQL string literals it is spliced into, e.g. d'arco becomes
        // d''arco.
        stringSearchCriteria = stringSearchCriteria.toLowerCase();
        stringSearchCriteria = stringSearchCriteria.replaceAll("'", "''");

        // Wrapped in GLOB stars for a contains-match, so "rom" becomes '*rom*' after the accent
        // step; the bare variant below is used for the whole-name match that ranks first.
        String querySearchWithGlob = "'*" + StringUtils.addAccentOptionsToString(stringSearchCriteria) + "*'";
        String queryWithNoAnyCharReg =  StringUtils.addAccentOptionsToString(stringSearchCriteria);
        // %1$s is an indexed argument, so one String.format call fills the same pattern into every
        // name column.
        String formatLocalityQuery = "(LOWER(z.nome) GLOB %1$s OR LOWER(z.nome_eng) GLOB %1$s)";


        if(DBUtils.tableHasMultilangColumns(database, "localita")){
            formatLocalityQuery = "(LOWER(z.nome) GLOB %1$s OR LOWER(z.nome_eng) GLOB %1$s OR LOWER(z.nome_fr) GLOB %1$s OR LOWER(z.nome_de) GLOB %1$s OR LOWER(z.nome_es) GLOB %1$s)";
        }

        // The outer select keeps only the fields the cursor reads by index: 0 is _id, 1 is citta,
        // 2 is provincia, 3 is nazione and 4 is nid.
        stmt = "SELECT DISTINCT _id, citta, provincia, nazione, nid, TYPE, SIGLA, popolazione FROM ";

        // The type column tags the source table ('0' localita, '1' localita with mare=1, '2' mari,
        // '3' surf_spot, '4' neve, '5' strade), and country_type is used only for sorting: 0 for a
        // whole-name match in any country, then 1 and 2 for contains-matches in the languageid_sql
        // country, then 3 for other countries and so on.
        String sqlByDefaultLanguage =
                "(SELECT z._id as _id, z." + languageIdentifierField + " as citta, p.nome as provincia, n." + languageIdentifierField + " as nazione, n._id as nid, '0' as type, \"\" as sigla, z.popolazione as popolazione, 1 as country_type FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid WHERE " + String.format(formatLocalityQuery, querySearchWithGlob) + " AND (z.rid IS null OR z.rid <> 'SEA') AND z.nid = '"+getString(R.string.languageid_sql)+"' AND z.nid = n._id " +
                        "UNION SELECT z._id, z." + languageIdentifierField + ", p.nome, n." + languageIdentifierField + ", n._id, '0', \"\", z.popolazione, 2 as country_type FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid WHERE " + String.format(formatLocalityQuery, querySearchWithGlob) + " AND (z.rid IS null OR z.rid <> 'SEA') AND z.nid = '"+getString(R.string.languageid_sql)+"' AND z.nid = n._id " +
                        "UNION SELECT  z._id, z." + languageIdentifierField + ", p.nome, n." + languageIdentifierField + ", n._id, '0', \"\", z.popolazione, 0 as country_type FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid WHERE " + String.format(formatLocalityQuery, "'" + queryWithNoAnyCharReg + "'") + " AND (z.rid IS null OR z.rid <> 'SEA')  AND z.nid = n._id " +
                        "UNION SELECT  z._id, z." + languageIdentifierField + ", p.nome, n." + languageIdentifierField + ", n._id, '0', \"\", z.popolazione, 3 as country_type FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid WHERE " + String.format(formatLocalityQuery, querySearchWithGlob) + " AND (z.rid IS null OR z.rid <> 'SEA')  AND z.nid = n._id " +
                        "UNION SELECT z._id, z." + languageIdentifierField + ", p.nome, n." + languageIdentifierField + ", n._id, '0', \"\", z.popolazione, 3 as country_type FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid WHERE " + String.format(formatLocalityQuery, querySearchWithGlob) + " AND (z.rid IS null OR z.rid <> 'SEA') AND z.nid != '"+getString(R.string.languageid_sql)+"' AND z.nid = n._id " +
                        "UNION SELECT z._id, z." + languageIdentifierField + ", p.nome, n." + languageIdentifierField + ", n._id, '1', \"\", z.popolazione, 2 as country_type FROM localita as z, nazioni as n LEFT JOIN province as p ON z.pid = p.pid WHERE " + String.format(formatLocalityQuery, "'" + stringSearchCriteria + "'") + " AND z.nid = n._id AND mare=1 " +
                        "UNION SELECT _id, nome, \"\", \"\", \"\", '2', \"\", 0, 3 as country_type FROM mari WHERE nome LIKE '" + stringSearchCriteria + "%' " +
                        "UNION SELECT _id, nome, \"\", \"\", \"\", '3', \"\", 0, 4 as country_type FROM surf_spot WHERE nome LIKE '" + stringSearchCriteria + "%' " +
                        "UNION SELECT lid, nome, \"\", \"\", \"\", '4', \"\", 0, 5 as country_type FROM neve WHERE nome LIKE '" + stringSearchCriteria + "%' " +
                        "UNION SELECT _id, nome, \"\", \"\", \"\", '5', sigla, 0, 6 as country_type FROM strade WHERE nome LIKE '" + stringSearchCriteria + "%' OR sigla LIKE '" + stringSearchCriteria + "%' ";


        stmt += sqlByDefaultLanguage;

        // Rows tagged '4' (neve) and '1' (mare=1 localities) are built by the union and then
        // dropped here.
        stmt += ") WHERE type <> '4' AND type <> '1'";
        // Whole-name matches sort first, then larger popolazione, then citta alphabetically, with
        // at most 1000 rows returned.
        stmt += " ORDER BY country_type ASC,  popolazione DESC, citta ASC LIMIT 0, 1000";



        // Copied to effectively final locals so the lambda can capture them, while the fields may
        // be replaced by the next keystroke.
        String finalStmt = stmt;
        AtomicBoolean started = new AtomicBoolean(false);
        currentSearchStarted = started;
        currentSearchDatabase = database;

        currentSearchTask =
                searchExecutor.submit(
                        () -> {
                            // If search() already claimed the flag, it has closed this connection,
                            // so the task must return without touching it.
                            if (!started.compareAndSet(false, true)) {
                                return;
                            }

                            Cursor innerCursor = null;

                            try {
                                // cancel(true) on a task that has just started only interrupts it,
                                // so this check skips the query when a newer keystroke already
                                // arrived.
                                if(Thread.currentThread().isInterrupted()){
                                    return;
                                }
                                innerCursor = database.rawQuery(finalStmt, null);
                                List<Map<String, String>> result = new ArrayList<>();

                                while (innerCursor.moveToNext()) {
                                    // Column 4 is nid; rows from mari, surf_spot and strade carry
                                    // "" there and so are never kept, leaving only localities
                                    // whose nid is "IT" in any case.
                                    if (innerCursor.getString(4).equalsIgnoreCase("IT")) {
                                        Map<String, String> item = new HashMap<>();
                                        // The int id is stored as a string because every value in
                                        // the map the adapter reads is a String.
                                        item.put("id", innerCursor.getInt(0) + "");
                                        item.put("name", innerCursor.getString(1));
                                        item.put("province", innerCursor.getString(2));
                                        item.put("country", innerCursor.getString(3));
                                        result.add(item);
                                    }
                                }

                                // RecyclerView may be touched only on the UI thread, and a fresh
                                // adapter replaces the list from any earlier search.
                                getActivity().runOnUiThread(
                                        () -> {
                                            SearchAndChronolgyHomeAdapter adapter = new SearchAndChronolgyHomeAdapter(getContext(), result, (locality, province) -> {
                                                onLocalityClick(new Locality(locality, province));
                                            });
                                            adapter.setLightAspect(true);
                                            searchList.setAdapter(adapter);
                                        }
                                );

                            } catch (SQLException e) {

                            } finally {
                                if (innerCursor != null) {
                                    innerCursor.close();
                                }
                                // database is the per-search connection captured above, closed
                                // here once per task that won the started flag.
                                if (database != null) {
                                    database.close();
                                }
                            }
                        });
    }

    /**
     * Replaces the main content with the webcam page for the chosen locality, then closes the
     * search widget and hides the keyboard.
     */
    public void onLocalityClick(Locality locality) {
        WebcamLocationFragment webcamLocationFragment = WebcamLocationFragment.create(locality);
        FragmentsManager.getInstance().setContentFragment(webcamLocationFragment);
        ((MainActivity)getActivity()).toggleSearchWebcamViewWidget();
        KeyboardUtility.HideKeyboard(getActivity(), localitySearchEditText);
    }

}
