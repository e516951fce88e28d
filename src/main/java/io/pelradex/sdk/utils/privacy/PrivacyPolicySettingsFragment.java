/*
 * Shows the privacy-policy settings screen and passes the user's choices to the hosting activity.
 * newInstance stores two starting flags in the argument bundle, and onCreate reads them back.
 * onCreateView then fills the layout with texts, links and partners from the privacy policy whose
 * locale matches the device language, or from the default English policy. Each checkbox toggle and
 * the save button are reported through OnPrivacyPolicySettingsListener, which is captured in
 * onAttach and cleared in onDetach. The fragment keeps no record of the user's choices after a
 * toggle.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.models.config.PrivacyPolicyPartner;
import io.pelradex.sdk.models.config.PrivacyPolicySettings;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.views.checkbox.SmoothCheckBox;

import java.util.ArrayList;

/**
 * Checkbox changes go straight to the listener, so the two flag fields below keep the values
 * passed in through the arguments, not the current checkbox states.
 */
public class PrivacyPolicySettingsFragment extends Fragment {
    private ImageView privacyPolicyImage;
    private TextView privacyPolicySettingsTitle;
    private TextView privacyPolicyPersonalisedContentTextView;
    private TextView privacyPolicyPersonalisedAdsTextView;
    private TextView privacyPolicyRememberSettingsTextView;
    private TextView privacyPolicyUnderstandHowTextView;
    private TextView privacyPolicySocialMediaTextView;
    private TextView privacyPolicySettingsDescription;
    private SmoothCheckBox privacyPolicyPersonalizedContentCheckBox;
    private SmoothCheckBox privacyPolicyPersonalizedAdsCheckBox;
    private RecyclerView privacyPolicyPartnersList;
    private Button privacyPolicyLearnMoreButton;
    private Button privacyPolicyTermsButton;
    private Button privacyPolicySaveSettings;
    private PrivacyPolicyPartnerListAdapter privacyPolicyPartnerListAdapter;
    /**
     * Starting states for the two checkboxes, read in onCreate; both stay false when the fragment
     * has no arguments.
     */
    private boolean withPersonalisedAds, withPersonalisedContent;

    /**
     * Set only when the attaching context implements the interface, otherwise null, and reset to
     * null in onDetach.
     */
    private OnPrivacyPolicySettingsListener onPrivacyPolicySettingsListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, so starting values
     * must travel in the argument bundle built by newInstance.
     */
    public PrivacyPolicySettingsFragment() {
        //Required empty public constructor
    }

    /**
     * The bundle keys written here must match the ones read in onCreate. Arguments are restored
     * with the fragment, so the flags survive re-creation.
     */
    public static PrivacyPolicySettingsFragment newInstance(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        PrivacyPolicySettingsFragment fragment = new PrivacyPolicySettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean("withPersonalisedAds", withPersonalisedAds);
        args.putBoolean("withPersonalisedContent", withPersonalisedContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted without error, and the listener
        // simply stays unset.
        if(context instanceof OnPrivacyPolicySettingsListener) {
            onPrivacyPolicySettingsListener = (OnPrivacyPolicySettingsListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments and starts with both boxes
        // unchecked.
        if (getArguments() != null) {
            withPersonalisedAds = getArguments().getBoolean("withPersonalisedAds");
            withPersonalisedContent = getArguments().getBoolean("withPersonalisedContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //INFLATE XML LAYOUT
        View view = inflater.inflate(R.layout.fragment_privacy_policy_settings, container, false);

        //INITIALIZE UI ELEMENTS
        privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);
        privacyPolicySettingsTitle = view.findViewById(R.id.privacyPolicySettingsTitle);
        privacyPolicyPersonalisedContentTextView = view.findViewById(R.id.privacyPolicyPersonalisedContentTextView);
        privacyPolicyPersonalisedAdsTextView = view.findViewById(R.id.privacyPolicyPersonalisedAdsTextView);
        privacyPolicyRememberSettingsTextView = view.findViewById(R.id.privacyPolicyRememberSettingsTextView);
        privacyPolicyUnderstandHowTextView = view.findViewById(R.id.privacyPolicyUnderstandHowTextView);
        privacyPolicySocialMediaTextView = view.findViewById(R.id.privacyPolicySocialMediaTextView);
        privacyPolicySettingsDescription = view.findViewById(R.id.privacyPolicySettingsDescription);
        privacyPolicyPartnersList = view.findViewById(R.id.privacyPolicyPartnersList);
        privacyPolicyPersonalizedAdsCheckBox = view.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox);
        privacyPolicyPersonalizedContentCheckBox = view.findViewById(R.id.privacyPolicyPersonalizedContentCheckBox);
        privacyPolicyLearnMoreButton = view.findViewById(R.id.privacyPolicyLearnMoreButton);
        privacyPolicyTermsButton = view.findViewById(R.id.privacyPolicyTermsButton);
        privacyPolicySaveSettings = view.findViewById(R.id.privacyPolicySaveSettingsButton);


        //INITIALIZE IMAGE
        try {
            if(getContext() != null) {
                String resourceName;
                int resourceId;
                // Any orientation other than portrait, including undefined, uses the landscape
                // resource name.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    resourceName = "privacy_policy_portrait_custom";
                } else {
                    resourceName = "privacy_policy_landscape_custom";
                }
                // The drawable is looked up by name in the app's own package, so the app can
                // supply its own image. getIdentifier returns 0 when no such drawable exists, and
                // the view then keeps its layout background.
                resourceId = getResources().getIdentifier(resourceName, "drawable", getContext().getPackageName());
                if (resourceId != 0) {
                    privacyPolicyImage.setBackgroundResource(resourceId);
                }
            }
        }catch(Exception e){
            // A failure while loading the image is only printed, and building the rest of the
            // screen continues.
            e.printStackTrace();
        }


        //LOAD PRIVACY POLICY LANGUAGE
        String language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        // Empty defaults keep the setText calls and the URL emptiness checks below working when no
        // policy is found at all.
        String title = "",
               personalisedContent  = "",
               personalisedAds = "",
               rememberSettings = "",
               understandHow = "",
               socialMedia = "",
               description = "",
               learnMore = "",
               learnMoreUrl = "",
               privacyPolicy = "",
               privacyPolicyUrl = "",
               save = "";
        ArrayList<PrivacyPolicyPartner> partners = new ArrayList<>();
        boolean found = false;
        // The first policy whose locale string equals the language exactly wins, and the break
        // ignores any later duplicates. The match is case-sensitive, so "de" matches "de" but not
        // "DE" or "de-DE".
        for(PrivacyPolicy pp: PelradexConfigManager.getInstance(getContext()).spil.privacyPolicies) {
            if(pp.locale.equals(language)) {
                title = pp.settings.title;
                personalisedContent = pp.settings.personalisedContent;
                personalisedAds = pp.settings.personalisedAds;
                rememberSettings = pp.settings.rememberSettings;
                understandHow = pp.settings.understandHow;
                socialMedia = pp.settings.socialMedia;
                description = pp.settings.description;
                learnMore = pp.settings.learnMore;
                learnMoreUrl = pp.settings.learnMoreUrl;
                privacyPolicy = pp.settings.privacyPolicy;
                privacyPolicyUrl = pp.settings.privacyPolicyUrl;
                save = pp.settings.save;
                partners = pp.settings.partners;
                found = true;
                break;
            }
        }

        // Fall back to the default English policy when no policy matches the device language
        if(!found){
            PrivacyPolicy pp = PelradexConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();
            // If there is no default policy either, every label stays an empty string and the
            // partner list stays empty.
            if(pp != null) {
                title = pp.settings.title;
                personalisedContent = pp.settings.personalisedContent;
                personalisedAds = pp.settings.personalisedAds;
                rememberSettings = pp.settings.rememberSettings;
                understandHow = pp.settings.understandHow;
                socialMedia = pp.settings.socialMedia;
                description = pp.settings.description;
                learnMore = pp.settings.learnMore;
                learnMoreUrl = pp.settings.learnMoreUrl;
                privacyPolicy = pp.settings.privacyPolicy;
                privacyPolicyUrl = pp.settings.privacyPolicyUrl;
                save = pp.settings.save;
                partners = pp.settings.partners;
            }
        }

        //SET UI ELEMENTS TEXTS
        privacyPolicySettingsTitle.setText(title);
        privacyPolicyPersonalisedContentTextView.setText(personalisedContent);
        privacyPolicyPersonalisedAdsTextView.setText(personalisedAds);
        privacyPolicyRememberSettingsTextView.setText(rememberSettings);
        privacyPolicyUnderstandHowTextView.setText(understandHow);
        privacyPolicySocialMediaTextView.setText(socialMedia);
        privacyPolicySettingsDescription.setText(description);
        privacyPolicyLearnMoreButton.setText(learnMore);
        privacyPolicyTermsButton.setText(privacyPolicy);
        privacyPolicySaveSettings.setText(save);

        //PARTNERS LIST
        privacyPolicyPartnerListAdapter = new PrivacyPolicyPartnerListAdapter(
                R.layout.list_privacy_policy_partners_item,
                partners,
                getContext()
        );

        // The partners appear as a vertical list with a divider line between rows.
        privacyPolicyPartnersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        privacyPolicyPartnersList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        privacyPolicyPartnersList.addItemDecoration(mDividerItemDecoration);
        privacyPolicyPartnersList.setAdapter(privacyPolicyPartnerListAdapter);

        //CHECK BOXES STATUS
        privacyPolicyPersonalizedAdsCheckBox.setChecked(withPersonalisedAds, false);
        // Both boxes are set before their listeners are registered, so these starting values are
        // never reported to the host as user changes.
        privacyPolicyPersonalizedContentCheckBox.setChecked(withPersonalisedContent, false);

        //LISTENERS
        privacyPolicyPersonalizedAdsCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Each toggle is forwarded at once with the new state. Keeping that state until
                // save is the host's job.
                onPrivacyPolicySettingsListener.OnPersonalisedAdsSetting(isChecked);
            }
        });

        // Works the same way as the ads checkbox, but calls the personalised-content callback.
        privacyPolicyPersonalizedContentCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                onPrivacyPolicySettingsListener.OnPersonalisedContentSetting(isChecked);
            }
        });

        // learnMoreUrl is reassigned above, so it is not effectively final. It is copied into a
        // final local because the anonymous listener can only capture final or effectively final
        // variables.
        final String finalLearnMoreUrl = learnMoreUrl;
        privacyPolicyLearnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty URL, which is what remains when no policy was found, makes the button
                // do nothing when tapped.
                if(!finalLearnMoreUrl.isEmpty()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(finalLearnMoreUrl));
                        // ACTION_VIEW lets the system choose an app for the URI. A
                        // NullPointerException from getActivity() after detaching, or an
                        // ActivityNotFoundException when no app can open the link, is only logged
                        // as a warning.
                        getActivity().startActivity(intent);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LoggingUtil.w("Could not open Learn More link!");
                    }
                }

            }
        });


        // Copied into a final local for the same capture reason as the Learn More URL.
        final String finalPrivacyPolicyUrl = privacyPolicyUrl;
        privacyPolicyTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Follows the same empty check, intent and warning path as the Learn More button,
                // but uses the privacy policy URL.
                if(!finalPrivacyPolicyUrl.isEmpty()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(finalPrivacyPolicyUrl));
                        getActivity().startActivity(intent);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LoggingUtil.w("Could not open Privacy Policy link!");
                    }
                }
            }
        });

        privacyPolicySaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving sends no values, so the host must rely on the states it received from the
                // two checkbox callbacks.
                onPrivacyPolicySettingsListener.OnSettingsSaved();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to an activity it is no longer
        // attached to.
        onPrivacyPolicySettingsListener = null;
    }

    /**
     * Implemented by the hosting activity. Each checkbox has its own method that receives its new
     * checked state, while OnSettingsSaved carries no data.
     */
    public interface OnPrivacyPolicySettingsListener {
        void OnSettingsSaved();
        void OnPersonalisedAdsSetting(boolean personalisedAds);
        void OnPersonalisedContentSetting(boolean personalisedContent);
    }

}
