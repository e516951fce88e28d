package app.bidding;

import android.text.TextUtils;

import com.explorestack.protobuf.Message;
import com.explorestack.protobuf.StringValue;
import com.explorestack.protobuf.Struct;
import com.explorestack.protobuf.adcom.Ad;

import ad.mediation.AdRequestParams;
import ads.AdObject;
import formats.AdFormatConverter;

import io.bidmachine.AdContentType;
import io.bidmachine.AdFormat;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdsType;
import io.bidmachine.ContextProvider;
import io.bidmachine.NetworkAdUnit;
import io.bidmachine.NetworkConfig;
import io.bidmachine.protobuf.headerbidding.HeaderBiddingAd;
import io.bidmachine.protobuf.headerbidding.HeaderBiddingPlacement;
import io.bidmachine.protobuf.sdk.Placement;

import java.util.Collection;
import java.util.List;

/*
    An abstract class for building ad requests and managing ad objects for different ad types.
    This class provides common functionality that is shared across the ad builder implementations.
 */
public abstract class BaseAdBuilder<UnifiedAdRequestParamsType extends AdRequestParams> {

    // The AdContentType representing the type of ad content (e.g., Static, Video)
    private final AdContentType contentType;

    // HeaderBiddingMapper instance for handling header bidding operations
    private final HeaderBiddingMapper headerBidding;

    /**
     * The content type is fixed here and passed into every header-bidding placement this builder
     * creates.
     */
    BaseAdBuilder(AdContentType contentType) {
        this.contentType = contentType;
        this.headerBidding = new HeaderBiddingMapper();  // Initializes header bidding mapper
    }

    /**
     * Subclasses treat null as no match and build their own ad from the markup.
     */
    AdObject findExistingAd(Ad ad) {
        return headerBidding.findAdObject(ad);
    }

    /**
     * May return null; callers check before packing it.
     */
    HeaderBiddingPlacement.Builder buildHeaderBidding(ContextProvider contextProvider, UnifiedAdRequestParamsType adRequestParams, AdsType adsType, Collection<NetworkConfig> networks, List<NetworkAdUnit> networkAdUnits, int requestFlags) {
        return headerBidding.createPlacement(contextProvider, adRequestParams, adsType, getContentType(), networks, networkAdUnits, requestFlags);  // Returns header bidding placement builder
    }

    /**
     * Assembles the SDK placement from the config: format, type, optional id, custom data and
     * header-bidding data.
     */
    Placement buildPlacement(AdPlacementConfig placementConfig, HeaderBiddingPlacement.Builder hbPlacement) {
        Placement.Builder builder = Placement.newBuilder();  // Creates a new Placement.Builder
        AdFormat adFormat = placementConfig.getAdFormat();  // Retrieves the ad format from placementConfig
        builder.setAdFormat(AdFormatConverter.toProto(adFormat));  // Converts the ad format to the required type and sets it
        builder.setAdType(adFormat.getAdsType().getName());  // Sets the ad type from the ad format
        String placementId = placementConfig.getPlacementId();  // Retrieves the placement ID
        // A null or empty id leaves the field unset instead of sending an empty string.
        if (!TextUtils.isEmpty(placementId)) {  // If placement ID is not empty, set it
            builder.setPlacementId(StringValue.of(placementId));
        }

        // Utility method u() that passes the custom parameters to the callback
        io.bidmachine.core.g_2.u(placementConfig.getCustomParams(), customParams -> {
            Struct.Builder customData = Struct.newBuilder();  // Creates a new Struct.Builder for custom data
            customParams.fillStructBuilder(customData);  // Fills the custom data struct with custom parameters
            // Setting even an empty struct would mark custom data as present in the message.
            if (customData.getFieldsCount() > 0) {  // Checks if any fields are present in the struct
                builder.setCustomData(customData);  // Sets the custom data in the placement
            }
        });

        // If a header bidding placement is provided, set it in the builder
        if (hbPlacement != null) {
            // Setting from a builder stores the message built at this point; later changes to
            // hbPlacement are not carried over.
            builder.setHbPlacement(hbPlacement);
        }
        return builder.build();  // Builds the Placement object and returns it
    }

    // Method to return the content type (e.g., Static, Video)
    public AdContentType getContentType() {
        return contentType;
    }

    // Method to retrieve HeaderBiddingAd for a given Ad object
    public HeaderBiddingAd getHeaderBiddingAd(Ad ad) {
        return headerBidding.getHeaderBiddingAd(ad);  // Calls the method in headerBidding to retrieve the header bidding ad
    }

    // Abstract methods to be implemented by subclasses for building ads and requests
    public abstract AdObject createAd(Ad ad);

    /**
     * Subclasses return either a display or a video placement builder, depending on their type.
     */
    public abstract Message.Builder buildRequest(ContextProvider contextProvider,
                                                 UnifiedAdRequestParamsType adRequestParams,
                                                 AdsType adsType,
                                                 Collection<NetworkConfig> networks,
                                                 List<NetworkAdUnit> networkAdUnits,
                                                 AdPlacementConfig placementConfig,
                                                 int requestFlags) throws Exception;
}
