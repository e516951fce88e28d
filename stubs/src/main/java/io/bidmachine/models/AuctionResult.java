// Stand-in for the BidMachine SDK (ad service): the result of a won auction (nothing is read).
package io.bidmachine.models;

public final class AuctionResult {
}
