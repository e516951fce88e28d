package tv.sync.syncwebview

/**
 * Whether the web view intercepts local pages, and into which file names it injects SyncCore.
 */
class ClientOptions private constructor(val shouldIntercept: Boolean, val filesToInjectJs: Array<String>) {
    class Builder {
        private var shouldIntercept = false
        private var filesToInjectJs = arrayOf<String>()

        fun shouldIntercept(shouldIntercept: Boolean) = apply { this.shouldIntercept = shouldIntercept }

        fun filesToInjectJs(files: Array<String>) = apply { this.filesToInjectJs = files }

        fun build() = ClientOptions(shouldIntercept, filesToInjectJs)
    }
}
