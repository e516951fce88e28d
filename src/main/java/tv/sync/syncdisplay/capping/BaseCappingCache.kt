/*
 * Stores print timestamps in a private SharedPreferences file named by name. Each campaign id,
 * written as a string, maps to its own set of timestamp strings, and the key "app" holds every
 * print across campaigns. save prunes old "app" entries before adding a new print to both sets.
 * The readers parse these strings back into longs.
 */
package tv.sync.syncdisplay.capping

import android.content.Context
import android.content.SharedPreferences
import tv.sync.syncdisplay.accessor.DataAccessor

internal open class BaseCappingCache(context: Context?, protected var accessor: DataAccessor?, name: String) : CappingCache {
    protected var preference: SharedPreferences? = context?.getSharedPreferences(name, Context.MODE_PRIVATE)

    protected open fun clean() {
        // Only the "app" set is pruned; campaign sets keep every print until delete removes them.
        preference?.all?.entries?.forEach {
            if (it.key == "app") {
                val allPrints = it.value as MutableSet<String>
                val maxInterval = accessor?.settings?.cappingPrintInterval()?.toLong()

                if (allPrints.isNotEmpty() && maxInterval != null) {
                    val newPrintsSet = HashSet<String>()
                    allPrints.forEach { ts ->
                        if (System.currentTimeMillis() - ts.toLong() <= maxInterval * 1000) {
                            newPrintsSet.add(ts)
                        }
                    }

                    // The pruned set replaces the stored "app" set synchronously, before save
                    // reads it back.
                    preference?.edit()?.putStringSet(it.key, newPrintsSet)?.commit()
                }
            }
        }
    }

    override fun save(campaignId: Int?, timestamp: Long) {
        campaignId?.let {
            clean()
            val campaignTimestamps = preference?.getStringSet(it.toString(), HashSet())
            val allTimestamps = preference?.getStringSet("app", HashSet())

            // The sets are copied before adding, because a set returned by getStringSet must not
            // be modified in place.
            val newCampaignTimestamps = HashSet<String>(campaignTimestamps!!)
            val newAllTimestamps = HashSet<String>(allTimestamps!!)

            newCampaignTimestamps.add(timestamp.toString())
            // Sets drop duplicates, so saving the same timestamp twice records one print.
            newAllTimestamps.add(timestamp.toString())

            // Both keys are written in one commit, so the campaign set and the "app" set are
            // updated together.
            preference?.edit()?.putStringSet(it.toString(), newCampaignTimestamps)?.putStringSet("app", newAllTimestamps)?.commit()
        }
    }

    override fun get(campaignId: Int?): List<Long> {
        val ret = mutableListOf<Long>()
        campaignId?.let {
            val printTimes = preference?.getStringSet(it.toString(), HashSet())
            printTimes?.forEach { seconds -> ret.add(seconds.toLong()) }
        }
        // Campaign prints come back in ascending order; getAll does not sort.
        return ret.sorted()
    }

    override fun getAll(): List<Long> {
        val allTimestamps = preference?.getStringSet("app", HashSet())
        return allTimestamps!!.map { ts -> ts.toLong() }
    }

    override fun delete(campaignId: Int?) {
        campaignId?.let {
            // apply writes in the background, unlike save, which uses commit.
            preference?.edit()?.remove(it.toString())?.apply()
        }
    }

    override fun getCampaignsId(): Array<Int>? {
        val preferenceIterator = preference?.all?.iterator()
        val ret = mutableListOf<Int>()

        preferenceIterator?.let {
            while (it.hasNext()) {
                val next = it.next()
                if (next.key != "app") {
                    // Every key other than "app" is read as an integer campaign id.
                    ret.add(next.key.toInt())
                }
            }
            return ret.toTypedArray()
        }

        // Null is returned only when there are no preferences, for example after destroy; an empty
        // file gives an empty array.
        return null
    }

    override fun destroy() {
        accessor = null
        preference = null
    }
}
