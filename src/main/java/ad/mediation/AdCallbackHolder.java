/*
 * Base class that keeps the StringAdCallback given to its constructor.
 */
package ad.mediation;

public abstract class AdCallbackHolder {


    private final StringAdCallback callback;


    public AdCallbackHolder(StringAdCallback callback) {
        this.callback = callback;
    }


}
