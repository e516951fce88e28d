/*
 * Locates a campaign's local HTML entry page and picks campaigns out of a list by id or by their
 * surfaced flag. A campaign counts as active only when getPath finds one of its pages on disk, so
 * isActive depends on the file system rather than on any campaign field.
 */
package tv.sync.syncdisplay.service.sync.campaigns

import java.io.File
import java.net.MalformedURLException

class CampaignHelper {
    companion object {

        fun isActive(campaign: Campaign?, baseFile: File?): Boolean {
            return getPath(baseFile, campaign?.campaignId) != null
        }

        fun getPath(baseFile: File?, campaignId: Int?): String? {
            if (baseFile == null || campaignId == null) {
                return null
            }
            return try {
                // Pages live under campaigns/<id>/pkg below baseFile, and popup.html is tried
                // before index.html, so for id 7 with both files present the popup's file URL is
                // returned.
                val _path = File(baseFile, "campaigns/$campaignId/pkg")

                var file = File(_path, "popup.html")
                if (file.exists()) {
                    return file.toURI().toURL().toString()
                }

                file = File(_path, "index.html")
                if (file.exists()) {
                    return file.toURI().toURL().toString()
                }

                null
            } catch (e: MalformedURLException) {
                null
            }
        }

        fun getCampaign(id: Int?, campaigns: List<Campaign>?): Campaign? {
            // Negative ids never match, and when ids repeat the first campaign with an equal id
            // wins.
            if (id == null || id < 0 || campaigns == null) {
                return null
            }
            campaigns.forEach {
                if (id == it.campaignId) {
                    return it
                }
            }
            return null
        }

        fun getCampaignsByIds(ids: Array<Int>?, campaigns: List<Campaign>?): List<Campaign> {
            val list = mutableListOf<Campaign>()
            if (ids == null || campaigns == null) {
                return list
            }
            // Ids with no match are skipped, so the result can be shorter than ids and keeps their
            // order.
            ids.forEach {
                getCampaign(it, campaigns)?.let { campaign ->
                    list.add(campaign)
                }
            }
            return list
        }

        fun getCampaignIdsSurfacable(campaigns: List<Campaign>?): Array<Int>? {
            return getCampaignsSurfacable(campaigns)?.map {
                it.campaignId
            }?.toTypedArray()
        }

        fun getCampaignsSurfacable(campaigns: List<Campaign>?): List<Campaign>? {
            return campaigns?.filter {
                it.isSurfaced
            }
        }
    }
}
