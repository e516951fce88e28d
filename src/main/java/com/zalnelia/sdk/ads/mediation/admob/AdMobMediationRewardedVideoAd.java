/*
 * Loads an AdMob rewarded ad for the mediation layer and shows it, passing earned rewards on as
 * the SDK's RewardItem. requestRewardedVideoAd checks for an Activity context and a non-null ad
 * unit ID. It then calls RewardedAd.load with a factory-built AdRequest and this object as the
 * load callback, so load outcomes arrive in the overrides here. Load failures go through
 * sendLoadError as NotLoaded errors that carry AdMob's message. The listener, ad and factory are
 * package-private so AdMobRewardedFullScreenContentCallback can use them and clear the ad on
 * dismissal.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAd;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobMediationRewardedVideoAd extends RewardedAdLoadCallback implements MediationRewardedVideoAd {
    /**
     * Attached to every error raised here, and also used by the full-screen callback for show
     * failures.
     */
    static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.admob.AdMobMediationRewardedVideoAd";

    MediationRewardedVideoListener mediationRewardedVideoListener;
    /**
     * The ad to display; show returns without action while it is null.
     */
    RewardedAd rewardedAd;
    AdMobMediationFactory adMobMediationFactory;

    public AdMobMediationRewardedVideoAd(final MediationRewardedVideoListener mediationRewardedVideoListener, final AdMobMediationFactory adMobMediationFactory) {
        this.mediationRewardedVideoListener = mediationRewardedVideoListener;
        this.adMobMediationFactory = adMobMediationFactory;
    }

    public void requestRewardedVideoAd(final Context context, final MediationRewardedVideoAdRequest mediationRewardedVideoAdRequest) {
        // Validation stops at the first problem, so a non-Activity context is reported even if the
        // unit ID is also null.
        if (!(context instanceof Activity)) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (mediationRewardedVideoAdRequest.getAdUnitId() == null) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId, "Failed to request banner with invalid adUnitId: null", ERROR_CONTEXT));
            return;
        }

        AdRequest adRequestBuilt = adMobMediationFactory.createAdMobAdRequest();

        // Test requests load a fixed test unit ID instead of the request's own, though the
        // request's ID must still be non-null to get here.
        if (mediationRewardedVideoAdRequest.isTestAd()) {
            RewardedAd.load(context, "ca-app-pub-3940256099942544/5224354917", adRequestBuilt, this);
        } else {
            RewardedAd.load(context, mediationRewardedVideoAdRequest.getAdUnitId(), adRequestBuilt, this);
        }
    }

    private void sendLoadError(ZalneliaAdsError error) {
        if (mediationRewardedVideoListener != null) {
            mediationRewardedVideoListener.onAdFailedToLoad(error, this);
        }
    }

    @Override
    public void onAdLoaded(final RewardedAd ad) {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Only AdMob's message survives; its error code is replaced by NotLoaded.
        sendLoadError(new ZalneliaAdsError(ErrorCodes.NotLoaded, loadAdError.getMessage(), ERROR_CONTEXT));
    }

    @Override
    public void show(Context context) {
        if (!(context instanceof Activity)) {
            mediationRewardedVideoListener.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (rewardedAd != null) {
            // The reward lambda reads the listener when the reward arrives, so a reward that comes
            // after destroy is dropped. Only the amount is passed on to RewardItem.
            rewardedAd.show((Activity) context, item -> {
                if (mediationRewardedVideoListener != null) {
                    mediationRewardedVideoListener.onUserRewardEarned(new com.zalnelia.sdk.ads.core.rewarded.RewardItem(item.getAmount()));
                }
            });
        }
    }

    @Override
    public void destroy() {
        // After this, load errors and rewards are no longer forwarded and show has no ad to
        // display.
        mediationRewardedVideoListener = null;
        rewardedAd = null;
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(final RewardedAd rewardedAd) {
    }

    public MediationRewardedVideoListener getMediationRewardedVideoListener() {
        return mediationRewardedVideoListener;
    }
}
