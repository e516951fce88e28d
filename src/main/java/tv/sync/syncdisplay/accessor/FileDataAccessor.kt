/*
 * Persists sync data as files under a base directory, converting settings, campaigns, audiotracks
 * and definitions to JSON with the injected Gson and writing package and sprite-sheet bytes
 * unchanged. Each reader builds a path, reads bytes through Utils and parses them. A null read
 * becomes an IllegalStateException from checkNotNull, which is caught and turned into null, and
 * JSON parse errors also yield null. Writers skip null input. Nothing is cached here, and
 * DataAccessorFactory places this class behind an InMemoryDataAccessor.
 */
package tv.sync.syncdisplay.accessor

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.io.File

import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.logs.LogsType
import tv.sync.syncdisplay.logs.SyncLog
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.audiotracks.v2.AudiotracksImplV2
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.campaigns.v2.CampaignsImplV2
import tv.sync.syncdisplay.service.sync.definitions.Definitions
import tv.sync.syncdisplay.service.sync.definitions.v2.DefinitionsImplV2
import tv.sync.syncdisplay.service.sync.settings.Settings
import tv.sync.syncdisplay.service.sync.settings.v2.SettingsImplV2

/**
 * appId prefixes the top-level JSON file names, and baseFile is the directory every path resolves
 * against. All three fields are nulled by destroy.
 */
class FileDataAccessor(
    private var appId: String?,
    private var baseFile: File?,
    private var gson: Gson?
) : AbstractDataAccessor() {

    /**
     * Each read first deletes any old-format file, so for appId "abc" it removes
     * "abc-settings.json" and then parses "abc-settings-v2.json".
     */
    override val settings: Settings? get() {
        // The v1 file is obsolete; only the v2 file is read
        val v1File = File(baseFile, getPath(SETTINGS))
        if (v1File.exists()) {
            Utils.deleteFile(v1File)
        }
        val v2File = File(baseFile, getPathV2(SETTINGS))
        return try {
            // checkNotNull turns a null read into an IllegalStateException, which the second catch
            // answers with null without logging.
            val data = checkNotNull(Utils.readFile(v2File))
            gson?.fromJson(String(data), SettingsImplV2::class.java)
        } catch (e: JsonSyntaxException) {
            SyncLog.log(LogsType.GENERAL, 6, e.message ?: "JsonSyntaxException when parsing settings", null, 1)
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * The old-format name is "abc-audio-tracks.json" and the read name is
     * "abc-audiotracks-v2.json", so the two differ by more than the suffix.
     */
    override val audiotracks: Audiotracks? get() {
        // The v1 file is obsolete; only the v2 file is read
        val v1File = File(baseFile, getPath(AUDIOTRACKS))
        if (v1File.exists()) {
            Utils.deleteFile(v1File)
        }
        val v2File = File(baseFile, getPathV2(AUDIOTRACKS))
        return try {
            val data = checkNotNull(Utils.readFile(v2File))
            gson?.fromJson(String(data), AudiotracksImplV2::class.java)
        } catch (e: JsonSyntaxException) {
            SyncLog.log(LogsType.GENERAL, 6, e.message ?: "JsonSyntaxException when parsing audiotracks", null, 1)
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * This follows the same delete-then-read pattern as settings, but the log message puts the
     * fixed text first and appends the exception message.
     */
    override val campaigns: Campaigns? get() {
        // The v1 file is obsolete; only the v2 file is read
        val v1File = File(baseFile, getPath(CAMPAIGNS))
        if (v1File.exists()) {
            Utils.deleteFile(v1File)
        }
        val v2File = File(baseFile, getPathV2(CAMPAIGNS))
        return try {
            val data = checkNotNull(Utils.readFile(v2File))
            gson?.fromJson(String(data), CampaignsImplV2::class.java)
        } catch (e: JsonSyntaxException) {
            SyncLog.log(LogsType.GENERAL, 6, "JsonSyntaxException when parsing campaigns " + e.message, null, 1)
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * Definitions are stored per campaign, so campaign 7 reads "campaigns/7/index-v2.json". A null
     * campaignId and a failed read both land in the IllegalStateException catch, which logs here,
     * unlike the top-level getters.
     */
    override fun getDefinitions(campaignId: Int?): Definitions? {
        return try {
            checkNotNull(campaignId)
            val file = File(baseFile, "campaigns/$campaignId/" + getPathV2(DEFINITIONS))
            val data = checkNotNull(Utils.readFile(file))
            gson?.fromJson(String(data), DefinitionsImplV2::class.java)
        } catch (e: JsonSyntaxException) {
            SyncLog.log(LogsType.GENERAL, 6, e.message ?: "JsonSyntaxException when parsing definitions", null, 1)
            null
        } catch (e: IllegalStateException) {
            SyncLog.log(LogsType.GENERAL, 6, e.message ?: "illegalStateException when parsing definitions", null, 1)
            null
        }
    }

    /**
     * A path such as "audiotracks/3/sprite.ssbin" comes from getPath, whose sprite name matches
     * getPathV2's. The bytes are returned unparsed, and a null audiotrackId yields null.
     */
    override fun getSpriteSheetData(audiotrackId: Int?): ByteArray? {
        return try {
            checkNotNull(audiotrackId)
            val file = File(baseFile, "audiotracks/$audiotrackId/" + getPath(SPRITE))
            Utils.readFile(file)
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * Writes always use the v2 name. An old-format file is removed only by the next read.
     */
    override fun putSettings(settings: Settings?) {
        settings ?: return
        val file = File(baseFile, getPathV2(SETTINGS))
        val data = gson?.toJson(settings)?.toByteArray()
        Utils.writeFile(file, data)
    }

    override fun putCampaigns(campaigns: Campaigns?) {
        campaigns ?: return
        val file = File(baseFile, getPathV2(CAMPAIGNS))
        val data = gson?.toJson(campaigns)?.toByteArray()
        Utils.writeFile(file, data)
    }

    override fun putAudiotracks(audiotracks: Audiotracks?) {
        audiotracks ?: return
        val file = File(baseFile, getPathV2(AUDIOTRACKS))
        val data = gson?.toJson(audiotracks)?.toByteArray()
        Utils.writeFile(file, data)
    }

    /**
     * Both the id and the payload must be non-null, or the call does nothing. For campaign 7 the
     * file is "campaigns/7/index-v2.json".
     */
    override fun putDefinitions(campaignId: Int?, definitions: Definitions?) {
        if (campaignId == null || definitions == null) {
            return
        }
        val file = File(baseFile, "campaigns/$campaignId/" + getPathV2(DEFINITIONS))
        val data = gson?.toJson(definitions)?.toByteArray()
        Utils.writeFile(file, data)
    }

    /**
     * Package bytes are written unchanged to "campaigns/<id>/content.zip", and this class has no
     * reader for them.
     */
    override fun putPackage(campaignId: Int?, packageData: ByteArray?) {
        if (campaignId == null || packageData == null) {
            return
        }
        val file = File(baseFile, "campaigns/$campaignId/" + getPath(PACKAGE))
        Utils.writeFile(file, packageData)
    }

    override fun putSpriteSheet(audiotrackId: Int?, spriteSheetData: ByteArray?) {
        if (audiotrackId == null || spriteSheetData == null) {
            return
        }
        val file = File(baseFile, "audiotracks/$audiotrackId/" + getPath(SPRITE))
        Utils.writeFile(file, spriteSheetData)
    }

    /**
     * Nothing is cached here, so invalidation has nothing to drop.
     */
    override fun invalidateSettings() {}

    override fun invalidateCampaigns() {}

    override fun invalidateAudiotracks() {}

    /**
     * Releases the app id, directory and Gson, then clears the next link through the base class.
     */
    override fun destroy() {
        appId = null
        baseFile = null
        gson = null
        super.destroy()
    }

    /**
     * Maps a type key from the companion to a file name. Only settings, campaigns and audiotracks
     * carry the appId prefix.
     */
    private fun getPathV2(type: String?): String =
        when (type) {
            SETTINGS -> appId + "-settings-v2.json"
            PACKAGE -> "content.zip"
            DEFINITIONS -> "index-v2.json"
            SPRITE -> "sprite.ssbin"
            CAMPAIGNS -> appId + "-campaigns-v2.json"
            AUDIOTRACKS -> appId + "-audiotracks-v2.json"
            else -> ""
        }

    /**
     * Gives old-format names, which are used for the obsolete-file cleanup and for package and
     * sprite paths; those two names are the same in both schemes.
     */
    private fun getPath(type: String?): String =
        when (type) {
            SETTINGS -> appId + "-settings.json"
            PACKAGE -> "content.zip"
            DEFINITIONS -> "index.json"
            SPRITE -> "sprite.ssbin"
            CAMPAIGNS -> appId + "-campaigns.json"
            AUDIOTRACKS -> appId + "-audio-tracks.json"
            else -> ""
        }

    /**
     * Type keys passed to getPath and getPathV2, not file names themselves.
     */
    companion object {
        const val SETTINGS: String = "settings"
        const val PACKAGE: String = "package"
        const val DEFINITIONS: String = "definitions"
        const val SPRITE: String = "sprite"
        const val AUDIOTRACKS: String = "audiotracks"
        const val CAMPAIGNS: String = "campaigns"
    }
}
