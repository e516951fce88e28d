/*
 * Debug page that shows ad placement details as one centred block of text inside a scroll view,
 * with a title above it and the inherited closeButton drawn on top. The queue passed to the
 * constructor is read once, during buildLayout, so later changes to it do not update the text.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnelia.bluestack.util.PlacementDetails;
import com.zalnelia.bluestack.util.SDKUtils;

import java.util.Iterator;
import java.util.Queue;

public class PlacementsDebugView extends RendererConfiguration2 {

    /**
     * Holds the caller's queue reference as given; this class only iterates it and never changes
     * it.
     */
    private Queue placements;
    private ScrollView scrollView;
    private RelativeLayout wrapper;
    private LinearLayout content;


    public PlacementsDebugView (Context context, Queue<PlacementDetails> placementDetails) {
        super(context);
        // Must be assigned before buildLayout, which reads it through getPlacementsDetailsString.
        this.placements = placementDetails;
        buildLayout();
    }


    private void buildLayout() {
        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // fillViewport lets the wrapper stretch to full height, so short content can still centre.
        scrollView.setFillViewport(true);

        wrapper = new RelativeLayout(context);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.setLayoutParams(layoutParams);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        title.setText("Ad Debug");
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayoutParams.setMargins(0, (int) SDKUtils.convertDpToPixel(30,context), 0, (int) SDKUtils.convertDpToPixel(30,context));
        title.setLayoutParams(llayoutParams);
        content.addView(title);
        TextView placementsText = new TextView(context);
        placementsText.setTextColor(Color.BLACK);
        placementsText.setText("Placements : \n" + getPlacementsDetailsString());
        placementsText.setGravity(Gravity.CENTER);
        placementsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llayoutParams.setMargins(0, 0,0, (int) SDKUtils.convertDpToPixel(10,context));
        placementsText.setLayoutParams(llayoutParams);
        content.addView(placementsText);

        wrapper.addView(content);
        // Added after content, so the close button is drawn above the white content block.
        wrapper.addView(closeButton);
        scrollView.addView(wrapper);

        this.addView(scrollView);
    }


    /**
     * Concatenates each entry's toString with no separator, prepending each one, so the last
     * element in iteration order comes first: a queue of A, B, C yields "CBA". An empty queue
     * yields an empty string, which leaves only the "Placements :" heading.
     */
    public String getPlacementsDetailsString () {
        Iterator iterator = placements.iterator();
        String placementDetails = "";
        while(iterator.hasNext()) {
            PlacementDetails placement = (PlacementDetails) iterator.next();
            placementDetails = placement.toString() + placementDetails;
        }
        return placementDetails;
    }
}
