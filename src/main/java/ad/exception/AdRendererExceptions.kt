/*
 * Declares three exception types for renderer, view creation and currency failures, each carrying
 * only a message.
 */
package ad.exception

class AdRendererException(message: String) : Exception(message)

class AdViewCreationException(message: String) : Exception(message)

class InvalidCurrencyException(message: String) : Exception(message)
