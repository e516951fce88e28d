/*
 * Describes a service function by id and signature, plus bound and async flags.
 */
package zipline

interface ZiplineFunction<T : ZiplineService> {
  val id: String
  val signature: String

  val isBound: Boolean
  val isAsync: Boolean
}
