package tv.sync.syncdisplay.service.sync.settings

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 * Old Model used for GSON deserialization of json v1.0
 *
 * Do not use it if not necessary
 */
@Deprecated("Old format json use with remote service json v1.0")
class Cognito {

    /**
     * unique account identifier
     */
    @SerializedName("ai")
    var accountId: String = ""

    /**
     * unique identity pool identifier
     */
    @SerializedName("ip")
    var identityPool: String = ""

    /**
     * unauthenticated role
     */
    @SerializedName("ur")
    var unauthrole: String = ""

    /**
     * authenticated role
     */
    @SerializedName("ar")
    var authrole: String = ""
}
