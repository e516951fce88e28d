package zipline

/** The result of a zipline service function call. */
class CallResult(
  val result: Any?,
  val encodedResult: String,
  serviceNames: List<String>
) {
  private val serviceNames = serviceNames.toList() // Defensive copy; don't mutate the caller's instance!
}
