package com.zalnelia.bluestack.bidding;

import androidx.annotation.Keep;

/**
 * Developers can instantiate Bidder objects to make bid requests.
 */
@SuppressWarnings("unused")
@Keep
public interface Bidder {

    /**
     * Make a bid request with the provided configuration object.
     *
     * @param bidRequest is the configuration object.
     */
    void fetchBid(BidRequest bidRequest);

    /**
     * @see BidListener
     *
     * Set the Bidder's listener to be notified about the request procedure.
     *
     * @param bidListener is the Bidder's listener to be used to notify about the request states.
     */
    void setListener(BidListener bidListener);

    /**
     * Get the Bidder's listener if available.
     *
     * @see BidListener
     *
     * @return the Bidder's listener.
     */
    BidListener getListener();

    /**
     * Dispose temporary objects used during the bid request procedure and
     * remove stored listeners.
     *
     * The internal objects to destroy depend on the state of the request at
     * the time this method is called.
     */
    void destroy();

}
