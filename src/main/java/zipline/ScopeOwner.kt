/*
 * Contract for objects that expose a CallHandlerScope through scope.
 */
package zipline

interface ScopeOwner {
  val scope: CallHandlerScope
}
