/*
 * The String parameterization of x8.d, which also implements StringAdCallback.
 */
package ad.mediation;

public class StringAdCallbackBase extends x8.d<String> implements StringAdCallback {

}
