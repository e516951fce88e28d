/*
 * Sends a parameter map to a URL, suspending for a string reply.
 */
package ad.request

interface MessageSender {
    suspend fun send(url: String, parameters: Map<String, Any>): String
}
