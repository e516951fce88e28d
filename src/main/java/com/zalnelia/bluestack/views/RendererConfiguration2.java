package com.zalnelia.bluestack.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base of the debug screens: a full-screen layout whose close button takes the screen away.
 */
public class RendererConfiguration2 extends RelativeLayout {
    protected Context context;
    protected CloseButtonView closeButton;

    public RendererConfiguration2(Context context) {
        super(context);
        this.context = context;
        closeButton = new CloseButtonView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(v -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        });
    }
}
