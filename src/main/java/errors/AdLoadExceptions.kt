package errors

// The failures of the steps of an ad load, which the loading manager turns into an AdError.

class AdCallException(message: String) : Exception(message)

class AdTimeoutException(message: String) : Exception(message)

class AdLoadTimeoutException(message: String) : Exception(message)

class AdLoadingException(message: String) : Exception(message)

class NoAdException(message: String) : Exception(message)

class BiddingException(message: String) : Exception(message)

class AdFormatException(message: String, val noAdUrl: String? = null) : Exception(message)

class InvalidFormatTypeException(message: String, val noAdUrl: String? = null) : Exception(message)
