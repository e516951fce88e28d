package tv.sync.syncdisplay.capping

import android.content.Context
import tv.sync.syncdisplay.accessor.DataAccessor

/**
 * Times at which a campaign's page found no ad to show. They cap that campaign like prints do,
 * except for its total print limit.
 */
internal class RtbCappingCache(context: Context?, accessor: DataAccessor?, name: String) :
    BaseCappingCache(context, accessor, name)
