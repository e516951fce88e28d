/*
 * Turns display bids into ad objects and builds the display slot for outgoing requests for static
 * content, marking it full-screen only when the interstitial flag is set. createAd first asks the
 * inherited header bidding mapper for a known object and only then builds an HTML ad from the
 * markup. buildRequest fills in the size and supported APIs, then attaches placement data through
 * the base class helpers.
 */
package app.bidding;

import android.text.TextUtils;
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

public class InterstitialAdBuilder<UnifiedAdRequestParamsType extends AdRequestParams> extends BaseAdBuilder<UnifiedAdRequestParamsType> {

    /**
     * When true, each request built here is marked interstitial and positioned full-screen.
     */
    private final boolean interstitial;

    public InterstitialAdBuilder(boolean interstitial) {
        super(AdContentType.Static);
        this.interstitial = interstitial;
    }

    @Override
    public AdObject createAd(Ad ad) {
        // A response without a display section yields null, so this builder does not handle
        // video-only ads.
        if (!ad.hasDisplay()) {
            return null;
        }

        Ad.Display display = ad.getDisplay();
        // A header bidding object already registered for this ad wins over the inline markup.
        AdObject adObject = findExistingAd(ad);
        if (adObject == null) {
            // With no known object and empty markup there is nothing to render, so null is
            // returned.
            if (TextUtils.isEmpty(display.getAdm())) {
                return null;
            } else {
                HtmlAd mraidAdObject = new HtmlAd(ad);
                mraidAdObject.setAdm(display.getAdm());
                adObject = mraidAdObject;
            }
        }
        // Width and height come from the response on both paths, including a reused header bidding
        // object.
        adObject.setWidth(display.getW());
        adObject.setHeight(display.getH());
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

        Placement.DisplayPlacement.Builder builder = Placement.DisplayPlacement.newBuilder()
                .addApi(com.explorestack.protobuf.adcom.ApiFramework.API_FRAMEWORK_MRAID_2_0)
                .addApi(com.explorestack.protobuf.adcom.ApiFramework.API_FRAMEWORK_OMID_1_0)
                .setUnit(com.explorestack.protobuf.adcom.SizeUnit.SIZE_UNIT_DIPS)
                .addAllMime(Constants.IMAGE_MIME_TYPES)
                .setW(size.getWidth())
                .setH(size.getHeight());
        // When the flag is false, instl and position stay unset.
        if (interstitial) {
            builder.setInstl(true);
            builder.setPos(com.explorestack.protobuf.adcom.PlacementPosition.PLACEMENT_POSITION_FULLSCREEN);
        }

        HeaderBiddingPlacement.Builder hbPlacement = buildHeaderBidding(contextProvider, adRequestParams, adsType, networks, networkAdUnits, requestFlags);
        // With a placement config, the header bidding data is nested inside the SDK placement
        // built by the base class. Without one it is packed on its own, and when both are null no
        // extension is added.
        if (placementConfig != null) {
            builder.addExtProto(Any.pack(buildPlacement(placementConfig, hbPlacement)));
        } else if (hbPlacement != null) {
            builder.addExtProto(Any.pack(hbPlacement.build()));
            return builder;
        }
        return builder;
    }

    /**
     * Public and non-final, so a subclass can override it to change the width and height that
     * buildRequest sends.
     */
    public Size getAdSize(ContextProvider contextProvider, UnifiedAdRequestParamsType adRequestParams) {
        return io.bidmachine.core.g_2.s(contextProvider.getContext());
    }
}
