package tv.sync.syncdisplay

import android.content.Context
import android.os.Build
import java.io.File

/**
On first start (no marker file yet), clear stored preferences
and create the marker file
 */
internal class FirstInstall constructor(context: Context) {
    init {
        // Check if SDK is compatible, use FileSystem trick to forbid app data to be backed up
        val confFile =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // noBackupFilesDir is excluded from Android backup, so a restored install has no
                // marker and its preferences get reset.
                File(context.noBackupFilesDir, "conf.txt")
            } else {
                File(context.getDir(".syncConf", Context.MODE_PRIVATE), "conf.txt")
            }

        if (!confFile.exists()) {
            // A missing marker means first start. SYNC_PREF, which holds sync IDs and start_count,
            // is wiped with both capping stores before the marker is created.
            context.getSharedPreferences(Utils.SYNC_PREF, Context.MODE_PRIVATE).edit().clear().apply()
            context.getSharedPreferences("BASE_CAPPING", Context.MODE_PRIVATE).edit().clear().apply()
            context.getSharedPreferences("RTB_CAPPING", Context.MODE_PRIVATE).edit().clear().apply()
            confFile.parentFile?.mkdirs()
            confFile.createNewFile()
        }
    }
}
