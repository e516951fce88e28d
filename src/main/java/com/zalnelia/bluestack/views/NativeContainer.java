package com.zalnelia.bluestack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalnelia.bluestack.R;

/**
 * FrameLayout for a native ad. It can move all its children into a substitute parent and move them
 * back later, and it keeps an AdChoice holder above the other children.
 */
public final class NativeContainer extends FrameLayout {

    private LinearLayout mAdChoiceViewContainer;
    private ViewGroup mSubstituteParent;

    public NativeContainer(Context context) {
        super(context);
    }

    public NativeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Move the tagged Views of the substitute ViewGroup back into this container and remove the substitute ViewGroup
     */
    private void removeSubParent() {
        if (mSubstituteParent != null) {
            // Always take index 0 and detach it before adding it elsewhere. A View can have only
            // one parent, and adding a View that still has one throws IllegalStateException.
            while (mSubstituteParent.getChildCount() > 0) {
                View child = mSubstituteParent.getChildAt(0);
                mSubstituteParent.removeViewAt(0);
                // Only children tagged by addSubParent come back. Untagged children added to the
                // substitute later are dropped with it.
                if (child.getTag(R.id.nativeAdTag) != null) {
                    NativeContainer.this.addView(child);
                }
            }
            // The substitute is removed only after it has been emptied.
            NativeContainer.this.removeView(mSubstituteParent);
            mSubstituteParent = null;
        }
    }

    /**
     * Add an AdChoice View to the container
     *
     * @param adchoice  any android View will work as an AdChoice view
     * @param position  1 for top left, 2 for bottom right, 3 for bottom left.
     *                  Any other value is placed top right
     */
    public void addAdChoice(final View adchoice, final int position) {
        // Each call builds a new holder, and the field keeps only the latest one. resetContainer
        // therefore removes only that holder.
        mAdChoiceViewContainer = new LinearLayout(getContext());
        mAdChoiceViewContainer.setOrientation(LinearLayout.HORIZONTAL);
        int gravity;

        // Pick the gravity matching the requested corner.
        switch (position) {
            case 3:
                gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case 2:
                gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case 1:
                gravity = Gravity.START | Gravity.TOP;
                break;
            default:
                gravity = Gravity.END | Gravity.TOP;
                break;
        }

        // Detach first, because the View must not still have a parent when it is added to the
        // holder.
        ViewParent parent = adchoice.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(adchoice);
        }

        // The same gravity aligns the View inside the holder and places the holder in a corner of
        // this container.
        mAdChoiceViewContainer.setGravity(gravity);
        mAdChoiceViewContainer.addView(adchoice);

        NativeContainer.this.addView(mAdChoiceViewContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                gravity
        ));
    }

    /**
     * Add a substitute ViewGroup that takes over all Views of the container
     *
     * @param subParent a ViewGroup into which all current child Views of this NativeContainer
     *                  are moved. Each moved View is tagged so it can be moved back later.
     *                  The substitute parent is then detached from its former parent and
     *                  added to this NativeContainer.
     */
    public void addSubParent(final FrameLayout subParent) {
        // Every current child is moved and tagged so removeSubParent can return it. An AdChoice
        // holder moves too, and resetContainer removes it from the substitute.
        mSubstituteParent = subParent;
        while (NativeContainer.this.getChildCount() > 0) {
            View child = NativeContainer.this.getChildAt(0);
            NativeContainer.this.removeViewAt(0);
            child.setTag(R.id.nativeAdTag, true);
            mSubstituteParent.addView(child);
        }
        // Detached before adding, for the same single-parent rule.
        if (mSubstituteParent.getParent() != null) {
            ((ViewGroup) mSubstituteParent.getParent()).removeView(mSubstituteParent);
        }
        NativeContainer.this.addView(mSubstituteParent);
    }

    /**
     * Every time a new View is added to the container, the AdChoice View is brought to front
     * on the z-axis
     *
     * @see FrameLayout#addView(View)
     *
     * @param view the View to be added
     */
    @Override
    public void addView(final View view) {
        // Only this single-argument overload raises the holder. Calls that pass LayoutParams, such
        // as the one in addAdChoice, bypass it.
        super.addView(view);

        if (mAdChoiceViewContainer != null) {
            bringChildToFront(mAdChoiceViewContainer);
        }
    }

    /**
     * Removes the AdChoice holder from this container or the substitute, then restores tagged
     * children. Each step is skipped when nothing was added.
     */
    public void resetContainer() {
        if (mAdChoiceViewContainer != null && mAdChoiceViewContainer.getParent() != null) {
            ((ViewGroup) mAdChoiceViewContainer.getParent()).removeView(mAdChoiceViewContainer);
        }
        removeSubParent();
    }
}
