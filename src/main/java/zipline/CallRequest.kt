package zipline

/** An attempt to call a zipline service function. */
class CallRequest (
  private val serviceName: String,
  val service: ZiplineService,
  private val function: ZiplineFunction<*>,
  private val args: List<Any?>,
  val encodedCall: String,
  serviceNames: List<String>
) {
  val serviceNames = serviceNames.toList() // Defensive copy; don't mutate the caller's instance!

  /**
   * Omits serviceName and encodedCall; args are shown through their own toString.
   */
  override fun toString() = "Call(receiver=$service, function=${function.signature}, args=$args)"
}
