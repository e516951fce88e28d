// Stand-in for the io.bidmachine ad SDK's generic ad callback type, which ad/mediation/StringAdCallback fixes to String.
package x8;

public interface c<T> {
}
