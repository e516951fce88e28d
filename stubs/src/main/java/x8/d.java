// Stand-in for the io.bidmachine ad SDK's generic ad callback base class, which ad/mediation/StringAdCallbackBase extends.
package x8;

public class d<T> {
}
