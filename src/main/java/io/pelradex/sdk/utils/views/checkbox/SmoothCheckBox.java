/*
 * Draws a round toggle whose only state is one checked field. A click flips that state through
 * setChecked, which redraws the view and calls the single registered listener. onDraw paints a
 * filled circle sized to the view's shorter side and, when the box is checked, adds two white
 * strokes that form a tick.
 */
package io.pelradex.sdk.utils.views.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check box: grey when unchecked, green with a white tick when checked. A click toggles
 * it and tells the listener.
 */
public class SmoothCheckBox extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setChecked(!checked, true));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        // Returning early on an unchanged value means setting the same state twice produces no
        // redraw and no callback, so a listener that re-applies the current value cannot loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using the smaller side keeps the circle whole in a non-square view. The circle sits at
        // the top-left, so a 100×60 view gets a circle of diameter 60 centred at (30, 30).
        float size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.rgb(67, 160, 71) : Color.LTGRAY);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        if (checked) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(size / 10);
            canvas.drawLine(size * 0.28f, size * 0.52f, size * 0.44f, size * 0.68f, paint);
            canvas.drawLine(size * 0.44f, size * 0.68f, size * 0.74f, size * 0.36f, paint);
        }
    }
}
