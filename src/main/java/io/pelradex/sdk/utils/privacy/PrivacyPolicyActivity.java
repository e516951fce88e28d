package io.pelradex.sdk.utils.privacy;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import io.pelradex.sdk.PelradexSDK;

/**
 * Hosts the privacy screens: the main screen (accept all, or go to the settings), the settings
 * with the partner list, and the info screen that confirms saved settings. Accepting or saving
 * keeps the player's choice as the privacy value (1 personalised content, 2 personalised ads, 3 both),
 * which lets events leave.
 */
public class PrivacyPolicyActivity extends Activity implements PrivacyPolicyMainFragment.OnPrivacyPolicyMainListener,
        PrivacyPolicySettingsFragment.OnPrivacyPolicySettingsListener, PrivacyPolicyInfoFragment.OnPrivacyPolicyInfoListener {

    /** Extra: open on the settings screen, as the game's privacy settings button does. */
    public static final String EXTRA_SETTINGS = "showSettings";

    private boolean withPersonalisedAds = true;
    private boolean withPersonalisedContent = true;
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);

        int privValue = PelradexSDK.getInstance(this).getPrivValue();
        if (privValue >= 0) {
            withPersonalisedContent = (privValue & 1) != 0;
            withPersonalisedAds = (privValue & 2) != 0;
        }
        if (getIntent().getBooleanExtra(EXTRA_SETTINGS, false)) {
            OnShowSettingsScreen();
        } else {
            show(PrivacyPolicyMainFragment.newInstance(false));
        }
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    private void saveChoice() {
        PelradexSDK.getInstance(this).savePrivValue((withPersonalisedContent ? 1 : 0) + (withPersonalisedAds ? 2 : 0));
        PelradexSDK.getInstance(this).sendDataToUnity("PrivacyPolicyStatus", PelradexSDK.getInstance(this).getConsentStatus());
    }

    @Override
    public void OnPrivacyPolicyAccepted() {
        withPersonalisedAds = true;
        withPersonalisedContent = true;
        saveChoice();
        finish();
    }

    @Override
    public void OnShowSettingsScreen() {
        show(PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent));
    }

    @Override
    public void OnSettingsSaved() {
        saveChoice();
        show(new PrivacyPolicyInfoFragment());
    }

    @Override
    public void OnPersonalisedAdsSetting(boolean personalisedAds) {
        withPersonalisedAds = personalisedAds;
    }

    @Override
    public void OnPersonalisedContentSetting(boolean personalisedContent) {
        withPersonalisedContent = personalisedContent;
    }

    @Override
    public void OnInfoAccepted() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
    }
}
