package exception

// An ad, or a whole ad response, that can not be used.

class InvalidAdException(message: String) : Exception(message)

class InvalidAdResponseException(message: String) : Exception(message)
