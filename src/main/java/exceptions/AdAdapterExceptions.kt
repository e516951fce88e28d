package exceptions

// The failures of one ad adapter while it is selected, loaded or shown.

class AdConfigException(message: String) : Exception(message)

class AdLoadException(message: String) : Exception(message)

class AdRenderException(message: String) : Exception(message)

class AdNotFoundException(message: String) : Exception(message)

class AdSelectionException(message: String) : Exception(message)

class PresentationException(message: String) : Exception(message)

class ValidationException(message: String) : Exception(message)
