package com.calterel.android.calterel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.OnboardingActivity;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.model.DBUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The jobs that run without a screen of their own: the settings backup (through the backup agent
 * the manifest names), and what the first forecast of the start sets going, the update of the
 * localities database and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * This is the table timestamp the forecast reply announces. Finding it stored marks the update
     * of the localities table as done.
     */
    private static final String NEW_TABLE_TIMESTAMP = "1893456000";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The tail of the forecast reply announces a newer localita table and gives the rating
        // prompt's rules.
        TestEnvironment.replyForecast(5913, "Roma", "Fog banks", "",
                "<db><tabella nome=\"localita\" ultimo_aggiornamento=\"" + NEW_TABLE_TIMESTAMP + "\"/></db>"
                        + "<votoapp pausa=\"3\" stop=\"30\"><periodo giorni=\"7\" utilizzi=\"1\"/></votoapp>");
        String columns = "(lid INTEGER PRIMARY KEY, nome VARCHAR, nome_eng VARCHAR, nome_fr VARCHAR, nome_de VARCHAR,"
                + " nome_es VARCHAR, pid VARCHAR, rid VARCHAR, nid VARCHAR, lat REAL, lon REAL, mare INTEGER DEFAULT 0,"
                + " tipo INTEGER DEFAULT 0, slug VARCHAR, nomefile VARCHAR, reallid INTEGER, app_usa_reallid INTEGER DEFAULT 0,"
                + " popolazione INTEGER DEFAULT 0)";
        // The SQL dump builds n_l with two rows. Pavia, 8101, is found only in it, so a lookup of
        // its slug shows the table was replaced.
        TestEnvironment.reply("ws/ajax_app.php", "method=getDB&table=localita&format=sql.sql",
                "CREATE TABLE n_l " + columns + ";"
                        + "INSERT INTO n_l VALUES (5913,'Roma','Rome','Rome','Rom','Roma','RM','LAZ','IT',41.8933,12.4829,0,0,'roma','roma',5913,0,2750000);"
                        + "INSERT INTO n_l VALUES (8101,'Pavia','Pavia','Pavie','Pavia','Pavia','PV','LOM','IT',45.185,9.158,0,0,'pavia','pavia',8101,0,71000)");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void settingsAreMirroredForTheBackupAndPutBackAfterARestore() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The start (calteRelAppBase) sets the mirror up once a process; the tests share one
        // process, so it is set up again on this test's application.
        ReflectionHelpers.setStaticField(BackupPrefsManager.class, "instance", null);
        BackupPrefsManager.init(app);

        // A setting the user changes is copied to the backed-up file and the backup is asked for.
        prefs.edit().putString("temp_unit", "f").apply();
        // The change is copied to the backed-up file straight away.
        assertEquals("f", BackupPrefsManager.getBackupPrefs(app).getString("temp_unit", null));
        // The shadow records that a backup was asked for.
        assertTrue(((ShadowBackupManager) Shadow.extract(new BackupManager(app))).isDataChanged());

        // On a new install the system restores that file through the agent, then tells it.
        BackupPrefsManager.getBackupPrefs(app).edit()
                .putString("wind_unit", "kn")
                .putBoolean("onboarding_completed", true)
                .putInt("location_id", 5914)
                .putString("favourites_backup", "[{\"lid\":\"5914\",\"type\":\"0\"}]")
                .putString("predefined_lid", "5914")
                .apply();
        // The agent called below is the one the manifest names.
        assertEquals(CalteRelBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        Robolectric.buildBackupAgent(CalteRelBackupAgent.class).create().get().onRestoreFinished();
        assertEquals("kn", prefs.getString("wind_unit", null));
        // location_id goes back to the "meteo_pref" file, not to the default preferences.
        assertEquals(5914, app.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE).getInt("location_id", 0));
        // onboarding_completed is in the restored file, yet it does not count as completed
        // afterwards.
        assertFalse(OnboardingActivity.isOnboardingCompleted(app));

        // The next start (calteRelAppBase) puts the favourites back into the database.
        BackupPrefsManager.restoreFavouritesIfNeeded(app);
        List<String> favourites = new ArrayList<>();
        for (Map<String, String> favourite : DBUtils.getFavourites(app, false)) {
            // Each favourite's "id" is compared, and 5914 comes from favourites_backup.
            favourites.add(favourite.get("id"));
        }
        assertTrue(favourites.toString(), favourites.contains("5914"));
    }

    @Test
    public void theFirstForecastUpdatesTheLocalitiesTableAndAsksForARating() {
        Application app = RuntimeEnvironment.getApplication();
        TestEnvironment.finishOnboarding();
        // The rating counts the first forecast of a process; the tests share one.
        ReflectionHelpers.setStaticField(HomeFragment.class, "launchCounted", false);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The table is replaced on a thread of its own.
            TestEnvironment.runUntil(() -> NEW_TABLE_TIMESTAMP.equals(SettingsManager.getDatabaseTimestamp(app)), 10000);

            assertNotNull(TestEnvironment.lastRequest("ajax_app.php", "method", "getDB"));
            assertEquals(NEW_TABLE_TIMESTAMP, SettingsManager.getDatabaseTimestamp(app));
            // Only the downloaded table has Pavia, so this fails if the old table were still in
            // use.
            assertEquals(8101, DBUtils.getLocBySlug("pavia", app));

            // The first forecast of the process opens the rating prompt.
            AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(rating);
            assertTrue(rating.isShowing());
            rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnvironment.run(100);
            // The positive button of this prompt stores remind_me_later in the "apprater" file.
            assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("remind_me_later", false));
        }
    }
}
