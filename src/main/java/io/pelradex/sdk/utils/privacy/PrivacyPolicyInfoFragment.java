/*
 * Shows the info screen of the privacy policy. The screen has an optional custom image picked by
 * orientation, plus a description and an OK button. Their texts come from the configured policy
 * whose locale equals the device's first language, or else from the default English policy.
 * Tapping OK calls the host's OnInfoAccepted; the host activity is taken as listener in onAttach
 * and dropped in onDetach.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;

public class PrivacyPolicyInfoFragment extends Fragment {

    public interface OnPrivacyPolicyInfoListener {
        void OnInfoAccepted();
    }

    /**
     * Set only when the host activity implements the interface, so the host must implement it for
     * the OK button to work.
     */
    private OnPrivacyPolicyInfoListener onPrivacyPolicyInfoListener;

    private ImageView privacyPolicyImage;

    private TextView privacyPolicyInfoDescription;
    private Button privacyPolicyInfoOkButton;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof OnPrivacyPolicyInfoListener) {
            onPrivacyPolicyInfoListener = (OnPrivacyPolicyInfoListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy_policy_info, container, false);

        privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);

        privacyPolicyInfoDescription = view.findViewById(R.id.privacyPolicyInfoDescription);
        privacyPolicyInfoOkButton = view.findViewById(R.id.privacyPolicyInfoOkButton);

        // ===============   IMAGES
        // Try loading the custom images, if found add them to the imageviews
        try {

            if (getContext() != null) {

                String identifier = "";

                // An app can ship drawables named privacy_policy_portrait_custom or
                // privacy_policy_landscape_custom. They are found by name at runtime, matching the
                // current orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    identifier = "privacy_policy_portrait_custom";
                } else {

                    identifier = "privacy_policy_landscape_custom";
                }

                int res = getResources().getIdentifier(identifier, "drawable", getContext().getPackageName());

                // getIdentifier returns 0 when no drawable has that name, and then the layout's
                // own image stays.
                if (res != 0) {

                    privacyPolicyImage.setBackgroundResource(res);
                }
            }

        } catch (Exception e) {

            // A failed image lookup is only printed, and the text and button setup below still
            // runs.
            e.printStackTrace();
        }

        // ===============   TEXT
        String language = getResources().getConfiguration().getLocales().get(0).getLanguage();

        // These stay empty if neither a matching policy nor a default policy exists.
        String description = "";
        String ok = "";

        boolean foundLocale = false;

        // Check to see if device language is supported by any specific language policy
        for (PrivacyPolicy privacyPolicy : PelradexConfigManager.getInstance(getContext()).spil.privacyPolicies) {

            // The first policy whose locale matches wins; later duplicates are ignored.
            if (privacyPolicy.locale.equals(language)) {

                foundLocale = true;

                description = privacyPolicy.info.description;
                ok = privacyPolicy.info.ok;

                break;
            }
        }

        // If not then use the default policy instead
        if (foundLocale == false) {

            PrivacyPolicy defaultPolicy = PelradexConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();

            // With no default policy, the description and button are left with empty text.
            if (defaultPolicy != null) {

                description = defaultPolicy.info.description;
                ok = defaultPolicy.info.ok;
            }
        }

        // Texts
        privacyPolicyInfoDescription.setText(description);
        privacyPolicyInfoOkButton.setText(ok);

        // ===============   LISTENERS
        privacyPolicyInfoOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onPrivacyPolicyInfoListener.OnInfoAccepted();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Dropped so the fragment holds no reference to the activity once detached.
        onPrivacyPolicyInfoListener = null;
    }
}
