package verification

/**
 * An Open Measurement verification script of an ad: the vendor, its script resources, the events
 * it reports and its parameters.
 */
data class AdVerification(
    @get:JvmName("getVendorKey") val vendor: String,
    @get:JvmName("getResources") val configurations: List<VerificationResource>,
    @get:JvmName("getEvents") val customObjects: List<VerificationEvent>,
    @get:JvmName("getVerificationParameters") val parameters: String,
)
