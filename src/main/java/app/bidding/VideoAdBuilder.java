/*
 * Turns video bids into VAST ad objects and builds a full-screen video slot for outgoing requests.
 * createAd reuses an object known to the inherited header bidding mapper and otherwise wraps the
 * response markup. buildRequest fixes the creative types and the bitrate and duration limits, then
 * attaches header bidding and SDK placement data the same way the display builder does.
 */
package app.bidding;

import android.content.Context;
import android.util.Size;

import com.explorestack.protobuf.Any;
import com.explorestack.protobuf.Message;
import com.explorestack.protobuf.adcom.Ad;
import com.explorestack.protobuf.adcom.Placement;

import ad.mediation.AdRequestParams;
import ads.AdObject;

import io.bidmachine.AdContentType;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdsType;
import io.bidmachine.Constants;
import io.bidmachine.ContextProvider;
import io.bidmachine.NetworkAdUnit;
import io.bidmachine.NetworkConfig;
import io.bidmachine.protobuf.headerbidding.HeaderBiddingPlacement;

import java.util.Collection;
import java.util.List;

public class VideoAdBuilder<UnifiedAdRequestParamsType extends AdRequestParams> extends BaseAdBuilder<UnifiedAdRequestParamsType> {

    /**
     * Sent as the skip flag of every video placement this builder creates.
     */
    private final boolean skippable;

    public VideoAdBuilder(boolean skippable) {
        super(AdContentType.Video);
        this.skippable = skippable;
    }

    @Override
    public AdObject createAd(Ad ad) {
        // A response without a video section yields null.
        if (!ad.hasVideo()) {
            return null;
        }

        // A header bidding object already registered for this ad wins over the inline markup.
        AdObject adObject = findExistingAd(ad);
        if (adObject == null) {
            // The markup is stored as given, with no emptiness check, and no width or height is
            // set on the object.
            Ad.Video video = ad.getVideo();
            MediaAd vastAdObject = new VastAd(ad);
            vastAdObject.setAdm(video.getAdm());
            adObject = vastAdObject;
        }
        return adObject;
    }

    @Override
    public Message.Builder buildRequest(ContextProvider contextProvider,
                                        UnifiedAdRequestParamsType adRequestParams,
                                        AdsType adsType,
                                        Collection<NetworkConfig> networks,
                                        List<NetworkAdUnit> networkAdUnits,
                                        AdPlacementConfig placementConfig,
                                        int requestFlags) throws Exception {
        Size size = getAdSize(contextProvider, adRequestParams);
        // Position is always full-screen and the placement type is always interstitial, whatever
        // the skippable flag says, and OMID is the only API listed. Under AdCOM, 56 to 4096 are
        // bitrates in Kbps, 5 to 30 are durations in seconds, and linear value 1 asks for linear
        // video.
        Placement.VideoPlacement.Builder builder = Placement.VideoPlacement.newBuilder()
                .addApi(com.explorestack.protobuf.adcom.ApiFramework.API_FRAMEWORK_OMID_1_0)
                .setSkip(skippable)
                .setUnit(com.explorestack.protobuf.adcom.SizeUnit.SIZE_UNIT_DIPS)
                .setPos(com.explorestack.protobuf.adcom.PlacementPosition.PLACEMENT_POSITION_FULLSCREEN)
                .setW(size.getWidth())
                .setH(size.getHeight())
                .addCtype(com.explorestack.protobuf.adcom.VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_2_0)
                .addCtype(com.explorestack.protobuf.adcom.VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_3_0)
                .addCtype(com.explorestack.protobuf.adcom.VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_WRAPPER_2_0)
                .addCtype(com.explorestack.protobuf.adcom.VideoCreativeType.VIDEO_CREATIVE_TYPE_VAST_WRAPPER_3_0)
                .addAllMime(Constants.VIDEO_MIME_TYPES)
                .setMinbitr(56)
                .setMaxbitr(4096)
                .setMindur(5)
                .setMaxdur(30)
                .setPtype(com.explorestack.protobuf.adcom.VideoPlacementType.VIDEO_PLACEMENT_TYPE_INTERSTITIAL)
                .setLinearValue(1);

        HeaderBiddingPlacement.Builder hbPlacement = buildHeaderBidding(contextProvider, adRequestParams, adsType, networks, networkAdUnits, requestFlags);
        // With a placement config, the header bidding data is nested inside the SDK placement.
        // Without one it is packed alone, and when both are null no extension is added.
        if (placementConfig != null) {
            builder.addExtProto(Any.pack(buildPlacement(placementConfig, hbPlacement)));
        } else if (hbPlacement != null) {
            builder.addExtProto(Any.pack(hbPlacement.build()));
            return builder;
        }
        return builder;
    }

    /**
     * Public and non-final, so a subclass can override the width and height sent in the request.
     */
    public Size getAdSize(ContextProvider contextProvider, UnifiedAdRequestParamsType adRequestParams) {
        Context context = contextProvider.getContext();
        return io.bidmachine.core.g_2.s(context);
    }
}
