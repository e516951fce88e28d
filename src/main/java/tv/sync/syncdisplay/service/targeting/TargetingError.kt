/*
 * One error entry from the targeting reply, printed as a single code, parameter and message line.
 */
package tv.sync.syncdisplay.service.targeting

class TargetingError {

    var parameter: String = ""

    var message: String = ""

    var code: String = ""

    override fun toString(): String {
        return "code: $code; parameter: $parameter; message: $message"
    }
}
