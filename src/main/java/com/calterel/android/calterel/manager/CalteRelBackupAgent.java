/*
 * Registers a shared-preferences backup helper for the "backup_prefs" file, using that same name
 * as the helper key. Once a restore finishes, it calls BackupPrefsManager.restoreToOriginalPrefs
 * with this agent.
 */
package com.calterel.android.calterel.manager;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class CalteRelBackupAgent extends BackupAgentHelper {

    private static final String BACKUP_PREFS_KEY = "backup_prefs";

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper s1helper = new SharedPreferencesBackupHelper(this, BACKUP_PREFS_KEY);
        addHelper(BACKUP_PREFS_KEY, s1helper);
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        BackupPrefsManager.restoreToOriginalPrefs(this);
    }
}
