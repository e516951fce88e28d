/*
 * Shows the main privacy policy screen: an optional custom image, a description, an accept button
 * and a settings button. Image and texts are found the same way as on the info screen, by
 * orientation and by the device's first language, falling back to the default English policy. The
 * accept label and the width of its layout depend on the openedSettings argument given to
 * newInstance. Tapping the accept layout reports OnPrivacyPolicyAccepted and the settings button
 * reports OnShowSettingsScreen to the host activity, which is attached in onAttach and released in
 * onDetach.
 */
package io.pelradex.sdk.utils.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.utils.views.checkbox.SmoothCheckBox;

public class PrivacyPolicyMainFragment extends Fragment {

    public interface OnPrivacyPolicyMainListener {
        void OnPrivacyPolicyAccepted();
        void OnShowSettingsScreen();
    }

    /**
     * The flag travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreateView reads it back.
     */
    public static PrivacyPolicyMainFragment newInstance(boolean openedSettings) {

        PrivacyPolicyMainFragment fragment = new PrivacyPolicyMainFragment();

        Bundle bundle = new Bundle();

        bundle.putBoolean("openedSettings", openedSettings);

        fragment.setArguments(bundle);

        return fragment;
    }

    private OnPrivacyPolicyMainListener onPrivacyPolicyMainListener;

    /**
     * Stays false when the fragment was built without newInstance and so has no arguments.
     */
    private boolean openedSettings;

    private ImageView privacyPolicyImage;

    private TextView privacyPolicyDescription;

    private LinearLayout privacyPolicyAcceptButtonLayout;
    private SmoothCheckBox privacyPolicyAcceptCheckBox;
    private Button privacyPolicyAcceptButton;
    private Button privacyPolicySettings;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof OnPrivacyPolicyMainListener) {
            onPrivacyPolicyMainListener = (OnPrivacyPolicyMainListener) context;
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy_policy_main, container, false);

        if (getArguments() != null) {

            // getBoolean returns false if the key is missing.
            openedSettings = getArguments().getBoolean("openedSettings");
        }

        privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);

        privacyPolicyDescription = view.findViewById(R.id.privacyPolicyDescription);

        privacyPolicyAcceptButtonLayout = view.findViewById(R.id.privacyPolicyAcceptButtonLayout);
        privacyPolicyAcceptCheckBox = view.findViewById(R.id.privacyPolicyAcceptCheckBox);
        privacyPolicyAcceptButton = view.findViewById(R.id.privacyPolicyAcceptButton);
        privacyPolicySettings = view.findViewById(R.id.privacyPolicySettings);

        // ===============   IMAGES
        // Try loading the custom images, if found add them to the imageviews
        try {

            if (getContext() != null) {

                String identifier = "";

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    identifier = "privacy_policy_portrait_custom";
                } else {

                    identifier = "privacy_policy_landscape_custom";
                }

                // Returns 0 when the app ships no drawable with that name, so the layout's default
                // image stays.
                int res = getResources().getIdentifier(identifier, "drawable", getContext().getPackageName());

                if (res != 0) {

                    privacyPolicyImage.setBackgroundResource(res);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // ===============  TEXTS
        String language = getResources().getConfiguration().getLocales().get(0).getLanguage();

        boolean foundLocale = false;
        String description = "";
        String accept = "";
        String acceptAll = "";
        String settings = "";

        // Check to see if device language is supported by any specific language policy
        for (PrivacyPolicy privacyPolicy : PelradexConfigManager.getInstance(getContext()).spil.privacyPolicies) {

            // The first matching policy wins and the loop stops there.
            if (privacyPolicy.locale.equals(language)) {

                foundLocale = true;

                description = privacyPolicy.main.description;
                accept = privacyPolicy.main.accept;
                acceptAll = privacyPolicy.main.acceptAll;
                settings = privacyPolicy.main.settings;

                break;
            }
        }

        // If not then use the default policy instead
        if (foundLocale == false) {

            PrivacyPolicy defaultPolicy = PelradexConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();

            // With no default policy, all four labels stay empty strings.
            if (defaultPolicy != null) {

                description = defaultPolicy.main.description;
                accept = defaultPolicy.main.accept;
                acceptAll = defaultPolicy.main.acceptAll;
                settings = defaultPolicy.main.settings;
            }
        }

        // Texts
        privacyPolicyDescription.setText(description);
        privacyPolicySettings.setText(settings);

        // Coming back from the settings screen shows the plain "accept" label; otherwise the
        // "acceptAll" label is shown.
        if (openedSettings == true) {

            privacyPolicyAcceptButton.setText(accept);
        } else {

            privacyPolicyAcceptButton.setText(acceptAll);
        }

        // ===============  SIZES
        float scale = getResources().getDisplayMetrics().density;
        float extra;

        // The width is based on the text the button shows.
        String okText = openedSettings ? accept : acceptAll;

        // 18 dp per character with a minimum of 110 dp. "OK" gives 36, so it is raised to 110 dp;
        // a 10-character label gives 180 dp.
        if (okText.length() * 18 < 110) {

            extra = 110;
        } else {

            extra = okText.length() * 18;
        }

        // Adding 0.5 before the cast rounds to the nearest pixel; at density 2.0, 180 dp becomes
        // (int)(360 + 0.5) = 360 px.
        privacyPolicyAcceptButtonLayout.getLayoutParams().width = (int) (extra * scale + 0.5f);

        // ===============   CHECKMARKS
        privacyPolicyAcceptCheckBox.setChecked(true, true);
        privacyPolicyAcceptCheckBox.setClickable(false);
        privacyPolicyAcceptCheckBox.setEnabled(false);

        privacyPolicyAcceptButtonLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true on ACTION_DOWN is what lets this listener receive the later
                // ACTION_UP; other actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // Highlight background when pressed
                    ((LinearLayout) v).setBackground(getResources().getDrawable(R.drawable.accept_button_highlight));
                    return true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Set background back to normal when button is released
                    ((LinearLayout) v).setBackground(getResources().getDrawable(R.drawable.accept_button));

                    // The touch is consumed, so the click listener below is reached only through
                    // this explicit performClick.
                    v.performClick();

                    return true;

                } else {

                    return false;
                }
            }
        });

        // ===============   LISTENERS
        privacyPolicyAcceptButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Relies on the host activity implementing OnPrivacyPolicyMainListener; otherwise
                // the listener field is null.
                onPrivacyPolicyMainListener.OnPrivacyPolicyAccepted();
            }
        });

        privacyPolicySettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onPrivacyPolicyMainListener.OnShowSettingsScreen();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Released so the fragment keeps no reference to its activity after detaching.
        onPrivacyPolicyMainListener = null;
    }
}
