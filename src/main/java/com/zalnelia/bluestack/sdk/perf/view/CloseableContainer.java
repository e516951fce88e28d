package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;
import com.zalnelia.bluestack.views.CloseButtonView;

/**
 * The root of a full-screen ad: its content with a close button in the given corner.
 */
public class CloseableContainer extends RelativeLayout {
    private final CloseButtonView closeButton;
    private CloseListener closeListener;

    public CloseableContainer(Context context, String closeImageUrl, ScreenCorner closePosition, boolean isVideo) {
        super(context);
        closeButton = new CloseButtonView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ScreenCorner corner = closePosition == null ? ScreenCorner.TOPRIGHT : closePosition;
        layoutParams.addRule(corner == ScreenCorner.BOTTOMLEFT || corner == ScreenCorner.BOTTOMRIGHT ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_TOP);
        layoutParams.addRule(corner == ScreenCorner.TOPLEFT || corner == ScreenCorner.BOTTOMLEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
        addView(closeButton);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child != closeButton) {
            closeButton.bringToFront();
        }
    }

    /**
     * Shows or hides the close button.
     */
    public void setVisibility(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void onClose();
    }
}
