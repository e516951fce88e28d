// Stand-in for the remote ACR client module: told each answer of the recognition API.
package tv.sync.remoteacr

import tv.sync.remoteacr.asign.AcrData

interface RemoteAcrObserver {
    fun onRemoteAcrData(data: AcrData)
}
