// Stand-in for the BidMachine SDK (ad service): the targeting sent with a request.
package io.bidmachine;

public final class TargetingParams {
    private String[] keywords = new String[0];

    public TargetingParams setKeywords(String... keywords) {
        this.keywords = keywords;
        return this;
    }
}
