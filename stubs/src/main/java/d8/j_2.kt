// Stand-in for the error type of the io.bidmachine ad SDK that logging/Logger2 logs: a() gives its message.
package d8

interface j_2 {
    fun a(): String
}
