package tv.sync.syncdisplay

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.zip.ZipInputStream
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog

class Utils {
    companion object {
        const val SYNC_PREF = "SYNC_PREF"

        /**
         * Both file references are built on first call and then reused whatever context is passed
         * later.
         */
        private var syncFile: File? = null
        private var tmpSyncFile: File? = null
        /**
         * Locale.US keeps digits and separators fixed whatever the device locale. 'Z' is printed
         * as a literal character.
         */
        private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * Retrieves the application's name from the context.
         *
         * This method attempts to get the application's name by accessing the PackageManager.
         * If the name cannot be retrieved, it returns "(unknow)" as a fallback.
         *
         * @param context the context to use for accessing application information, or null
         * @return the application's name, or "(unknow)" if it cannot be retrieved
         */
        fun getApplicationName(context: Context?): String {
            // A null context or an unknown package both yield the "(unknow)" fallback.
            context?.let {
                try {
                    val applicationInfo = it.packageManager
                        .getApplicationInfo(
                            it.packageName,
                            0,
                        )
                    val applicationName = it.packageManager
                        .getApplicationLabel(applicationInfo)
                    return applicationName.toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    return "(unknow)"
                }
            }
            return "(unknow)"
        }

        /**
         * Retrieves the sync file.
         *
         * The file reference is built once and cached.
         *
         * @param context the context used to get the external files directory
         * @return the sync file, or null if the context is null
         */
        fun getSyncFile(context: Context?): File? {
            // A null context returns null without filling the cache.
            context ?: return null
            return syncFile ?: File(
                context.getExternalFilesDir(null),
                ".sync",
            ).also { syncFile = it }
        }

        /**
         * @brief Gets the temporary sync file.
         *
         * The file reference is built once and cached.
         * The file is located in the cache directory of the application.
         *
         * @param context The context of the application.
         * @return The temporary sync file.
         */
        fun getTmpSyncFile(context: Context): File? {
            // This has the same name as the sync file but sits under cacheDir instead of external
            // files.
            return tmpSyncFile ?: File(
                context.cacheDir,
                ".sync",
            ).also { tmpSyncFile = it }
        }

        /**
         * @brief Gets the campaigns folder
         *
         * This function is responsible for retrieving the campaigns folder within the sync file.
         *
         * @param context The context used to get the sync file
         * @return The campaigns folder
         */
        fun getCampaignsFile(context: Context?): File {
            // With a null context the parent is null, and File then yields the relative path
            // "campaigns".
            return File(
                getSyncFile(context),
                "campaigns",
            )
        }

        /**
         * @brief Gets the audio tracks file from the given context
         *
         * @param context The context from which to get the audio tracks file
         * @return The audio tracks file
         */
        fun getAudiotracksFile(context: Context?): File {
            return File(
                getSyncFile(context),
                "audiotracks",
            )
        }

        /**
         * Gets the file associated with a campaign.
         *
         * This function retrieves the file associated with a campaign within the campaigns file.
         * The file is located in the campaigns file and is identified by the campaign ID.
         *
         * @param context The context in which the campaign file is associated.
         * @param campaignId The ID of the campaign.
         * @return The file associated with the campaign.
         */
        fun getCampaignFile(context: Context, campaignId: Int): File {
            return File(
                getCampaignsFile(context),
                campaignId.toString(),
            )
        }

        /**
         * Gets the package file for a campaign.
         *
         * This function retrieves the package file associated with a campaign.
         * The file is located in the campaign's folder and is identified by the campaign ID.
         *
         * @param context The context used to get the campaigns folder.
         * @param campaignId The ID of the campaign.
         * @return The package file for the campaign.
         */
        fun getPackageCampaignFile(context: Context, campaignId: Int): File {
            return File(
                getCampaignFile(context, campaignId),
                "pkg",
            )
        }

        /**
         * This function returns the definitions file for a specific campaign.
         *
         * @param context The context used to get the definitions file.
         * @param campaignId The ID of the campaign.
         * @return The definitions file for the specified campaign.
         */
        fun getDefinitionsFile(context: Context, campaignId: Int): File {
            // Campaign id 42 resolves to <external files>/.sync/campaigns/42/index-v2.json; its
            // package is .../campaigns/42/pkg.
            return File(
                getCampaignFile(
                    context,
                    campaignId,
                ),
                "index-v2.json",
            )
        }

        /**
         * Unzips a given file and saves the extracted files in the specified destination directory.
         *
         * @param file The zip file.
         * @param dest The directory where the extracted files will be saved.
         * @return `true` if the file was successfully unzipped, `false` otherwise.
         */
        fun unzipFile(file: File, dest: File? = null): Boolean {
            // The destination is created up front. If it cannot be created, the method returns
            // false before the archive is opened.
            dest?.let {
                if (!it.exists() && !it.mkdirs()) {
                    return false
                }
            }
            try {
                ZipInputStream(FileInputStream(file)).use { zipFile ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val zipEntry = zipFile.nextEntry ?: break
                        val fileName: String = zipEntry.name
                        // Skip entries that would resolve outside the destination directory
                        if (dest != null &&
                            !File(dest, fileName).canonicalPath.startsWith(dest.canonicalPath + File.separator)
                        ) {
                            // With dest /d, "../d2/x" resolves to /d2/x, which lacks the "/d/" prefix,
                            // so it is skipped. The added separator also rejects a sibling such as /d2
                            // sharing the "/d" text.
                            continue
                        }
                        // File entries create any missing parent folders before the file is
                        // opened, so an archive may list a file before its folder.
                        if (zipEntry.isDirectory) {
                            File(dest, fileName).mkdirs()
                            continue
                        }
                        // When dest is null, no path check runs and entries are written relative to
                        // the process working directory.
                        val newFile = File(dest, fileName)
                        newFile.parentFile?.mkdirs()
                        FileOutputStream(newFile).use { fos ->
                            var len: Int
                            while (zipFile.read(buffer).also { len = it } > 0) {
                                fos.write(buffer, 0, len)
                            }
                        }
                        zipFile.closeEntry()
                    }
                }
                return true
            } catch (ioe: IOException) {
                // Any IOException stops extraction, and entries already written stay on disk.
                return false
            }
        }

        /**
         * Deletes a file and its contents recursively.
         *
         * @param file The file to be deleted.
         * @return `true` if the file was successfully deleted, `false` otherwise.
         */
        fun deleteFile(file: File): Boolean {
            // Returns true for a path that does not exist. On a partial failure it returns false
            // with some children already removed.
            return file.deleteRecursively()
        }

        /**
         * Writes the given data to the specified file.
         *
         * @param file The file to write the data to.
         * @param data The byte array containing the data to be written.
         */
        fun writeFile(file: File, data: ByteArray?) {
            // Null data does nothing: the file is neither created nor truncated.
            data ?: return
            if (!file.exists()) {
                file.parentFile?.mkdirs()
            }
            try {
                // FileOutputStream replaces existing contents. Errors are only logged, so callers
                // cannot tell the write failed.
                val bos = BufferedOutputStream(FileOutputStream(file))
                bos.use { it.write(data) }
            } catch (e: IOException) {
                SyncLog.log(LogsType.GENERAL, Log.ERROR, "error writing file: ${e.message}")
            }
        }

        /**
         * Reads the content of a file and returns it as a byte array.
         *
         * @param f The file to read.
         * @return The content of the file as a byte array, or null if the file does not exist or an error occurs.
         */
        fun readFile(f: File): ByteArray? {
            // A missing file and a read error both return null; an empty file returns an empty
            // array.
            if (!f.exists()) return null
            try {
                val fstream = FileInputStream(f)
                fstream.use {
                    val src = ByteArray(f.length().toInt())
                    val inputBuffer = BufferedInputStream(fstream)
                    inputBuffer.read(src)
                    return src
                }
            } catch (e: IOException) {
                SyncLog.log(LogsType.GENERAL, Log.ERROR, "error reading file: ${e.message}")
                return null
            }
        }

        /**
         * Moves a file or directory to a destination.
         *
         * @param src The source file or directory to be moved.
         * @param dest The destination file or directory where the source will be moved.
         * @return `true` if the file or directory was successfully moved, `false` otherwise.
         */
        fun moveFileTo(
            src: File?,
            dest: File?,
        ): Boolean {
            src ?: return false
            dest ?: return false
            if (!src.exists()) {
                return false
            }
            // listFiles() is null for plain files, so they fall through to the copy below.
            val elems = src.listFiles()
            if (src.isDirectory && elems != null) {
                if (!dest.isDirectory && !dest.mkdirs()) {
                    return false
                }
                var moved = true
                for (e in elems) {
                    // dest is created first, so an empty directory still arrives. A failed child
                    // keeps src in place and makes the result false.
                    if (!moveFileTo(e, File(dest, e.name))) {
                        moved = false
                    }
                }
                return moved && src.delete()
            }

            try {
                val source =
                    FileInputStream(
                        src,
                    )
                // The whole file is read into memory before dest is touched, so a read failure
                // leaves dest unchanged.
                val destination = ByteArrayOutputStream(src.length().toInt())
                val buf = ByteArray(1024)
                var len: Int
                try {
                    while (source.read(buf).also { len = it } != -1) {
                        destination.write(
                            buf,
                            0,
                            len,
                        )
                    }
                } finally {
                    source.close()
                }
                destination.close()

                if (!dest.exists()) {
                    dest.parentFile?.mkdirs()
                }
                // createNewFile returns false for an existing file, but the stream below still
                // overwrites it.
                dest.createNewFile()
                val out = FileOutputStream(dest)
                out.use { destination.writeTo(it) }
                // src is deleted only after dest has been written and closed.
                src.delete()
                return true
            } catch (e: IOException) {
                return false
            }
        }

        fun formatDate(timestamp: Long): String {
            return sdf.format(timestamp)
        }

        /**
         * @brief Generates a unique sync ID for the application
         *
         * @param context The context used to get the shared preferences
         * @param appId The application identifier the sync ID is stored for
         * @return A unique sync ID
         */
        private fun generateSyncId(context: Context, appId: String): String {
            val pref = context.getSharedPreferences(SYNC_PREF, Context.MODE_PRIVATE)
            // The ID has the form SY-<random UUID>-NC and is stored per appId, e.g. key
            // SYNC_ID_abc for appId "abc".
            return ("SY-${UUID.randomUUID()}-NC").apply {
                pref.edit().putString("SYNC_ID_$appId", this).apply()
            }
        }

        /**
         * @brief Gets the application's sync ID
         *
         * This function retrieves the application's sync ID from the shared preferences.
         * If the sync ID does not exist, it generates a new one using the generateSyncId function.
         *
         * @param context The context used to get the shared preferences
         * @param appId The application identifier
         * @return The application's sync ID
         */
        fun getSyncId(context: Context, appId: String): String {
            val pref = context.getSharedPreferences(SYNC_PREF, Context.MODE_PRIVATE)
            return if (pref.contains("SYNC_ID_$appId")) {
                pref.getString("SYNC_ID_$appId", "SY-00000000-0000-0000-0000-000000000000-NC")!!
            } else {
                // The ID is generated only when no value is stored for this appId; later calls
                // return the stored one.
                generateSyncId(context, appId)
            }
        }

        /**
         * @brief Increments the start count for the application
         *
         * @param context The context of the application
         *
         * This function increments the start count for the application by retrieving the current count
         * from the shared preferences and updating it by 1.
         */
        fun incrementStartCount(context: Context) {
            val pref = context.getSharedPreferences(SYNC_PREF, Context.MODE_PRIVATE)
            val currentCount = pref.getInt("start_count", 0)
            // A missing count starts at 0, so the first call stores 1.
            pref.edit().putInt("start_count", currentCount + 1).apply()
        }

        /**
         * @brief Gets the application's start count
         *
         * This function retrieves the application's start count from the shared preferences.
         *
         * @param context The context used to get the shared preferences
         * @return The application's start count
         */
        fun getStartCount(context: Context): Int {
            return context.getSharedPreferences(SYNC_PREF, Context.MODE_PRIVATE).getInt("start_count", 0)
        }
    }
}
