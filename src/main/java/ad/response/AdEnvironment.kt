package ad.response

import app.device.AppUtil
import app.device.DeviceInfoProvider
import app.device.SdkInfo
import identity.Identity
import library.LibraryInfo
import network.NetworkInfoProvider

/**
 * A class that encapsulates information about the library and the environment it's running in.
 */

class AdEnvironment(
    val libraryInfo: LibraryInfo,
    val coreLibraryInfo: SdkInfo,
    val deviceInfo: DeviceInfoProvider,
    val identity: Identity,
    val appUtil: AppUtil,
    val networkType: NetworkInfoProvider.NetworkType
)
