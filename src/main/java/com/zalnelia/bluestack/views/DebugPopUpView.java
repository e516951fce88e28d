/*
 * Debug popup panel: a white box of full width and 250dp height, centred in this layout, holding a
 * title, a Reset Cache button, a row with Debug Placements and Mediation Settings buttons, and a
 * close button in the top-right corner. Reset Cache acts directly by clearing AdSharedPreferences.
 * The other three buttons only forward to the single listener set through
 * setmAdvertiseDebugPopUpListener. With no listener set, those three buttons do nothing.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;

public class DebugPopUpView extends RelativeLayout {

    /**
     * Kept from the constructor because buildLayout and the Reset Cache handler both create
     * objects with it.
     */
    private Context            context;
    private RelativeLayout     container;
    // debug
    protected String                  simpleName = DebugPopUpView.class.getSimpleName();
    /**
     * Single callback target: a later setter call replaces it, and null makes the forwarding
     * buttons do nothing.
     */
    private AdvertiseDebugPopUpListener listener;


    public DebugPopUpView (Context context) {
        super(context);
        this.context = context;
        // Runs after context is assigned, since every view it builds needs that context.
        buildLayout();
    }


    /**
     * Builds the whole view tree once, and nothing here rebuilds or updates it afterwards.
     */
    private void buildLayout() {
        RelativeLayout.LayoutParams layoutParams;
        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.WHITE);
        container.setAlpha(1f);

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        title.setText("Ad Debug Mode");
        title.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) SDKUtils.convertDpToPixel(30,context),0,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setLayoutParams(layoutParams);
        container.addView(title);


        LinearLayout buttonsContainer = new LinearLayout(context);
        buttonsContainer.setGravity(Gravity.CENTER);
        buttonsContainer.setOrientation(LinearLayout.VERTICAL);

        // Reset Cache gets 24dp of padding, and the two buttons in the lower row get half of that,
        // 12dp on each side.
        int padding = (int) SDKUtils.convertDpToPixel(24,context);
        Button resetCache = new Button(context);
        resetCache.setPadding(padding,padding,padding,padding);
        resetCache.setText("Reset Cache");
        resetCache.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        resetCache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the stored ad preferences
                new AdSharedPreferences(context).clearAll();
            }
        });

        // A horizontal row nested below Reset Cache inside the vertical column, so the column
        // holds two children.
        LinearLayout buttonsContainer2 = new LinearLayout(context);
        buttonsContainer2.setGravity(Gravity.CENTER);
        buttonsContainer2.setOrientation(LinearLayout.HORIZONTAL);

        Button debugPlacements = new Button(context);
        debugPlacements.setPadding(padding / 2, padding / 2, padding/2,padding/2);
        debugPlacements.setText("Debug Placements");
        debugPlacements.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        debugPlacements.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyPlacements();
            }
        });

        Button mediationSettings = new Button(context);
        mediationSettings.setPadding(padding / 2, padding / 2, padding/2,padding/2);
        mediationSettings.setText("Mediation Settings");
        mediationSettings.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        mediationSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMediation();
            }
        });
        buttonsContainer2.addView(debugPlacements);
        buttonsContainer2.addView(mediationSettings);

        // The button column spans the full width and sits at the bottom of the white box, lifted
        // 30dp from its lower edge.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0,0,0,(int) SDKUtils.convertDpToPixel(30,context));

        buttonsContainer.addView(resetCache);
        buttonsContainer.addView(buttonsContainer2);

        container.addView(buttonsContainer,layoutParams);

        // The box height is fixed at 250dp, so the title and buttons share that space, and the box
        // is centred in this view.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)SDKUtils.convertDpToPixel(250, context));
        containerParams.addRule(CENTER_IN_PARENT);

        CloseButtonView close = new CloseButtonView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int closeIconMargin = (int) SDKUtils.convertDpToPixel(10,context);
        layoutParams.setMargins(0, closeIconMargin, closeIconMargin, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(layoutParams);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClose();
            }
        });
        // Added last, so the close button is drawn above the other children wherever they overlap.
        container.addView(close);

        this.addView(container, containerParams);
    }



    private void notifyPlacements () {
        if(listener != null) {
            listener.onPlacementsDebug();
        }
    }

    private void notifyMediation () {
        if(listener != null) {
            listener.onMediationSettings();
        }
    }


    /**
     * Public, so code outside the popup can fire the same close callback as the close button.
     */
    public void notifyClose () {
        if(listener != null) {
            listener.onClose();
        }
    }


    public void setmAdvertiseDebugPopUpListener(AdvertiseDebugPopUpListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the three forwarded button presses; Reset Cache has no callback here.
     */
    public static interface AdvertiseDebugPopUpListener {
        void onPlacementsDebug();
        void onMediationSettings();
        void onClose();
    }
}
