/*
 * Gives the String parameterization of x8.c its own interface name.
 */
package ad.mediation;

public interface StringAdCallback extends x8.c<String> {

}
