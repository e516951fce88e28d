/*
 * Static helpers for thumbnail ads. They size the ad from the response's preferred dp dimensions,
 * build corner layout params for the activity overlay, read the sync script asset, and inject a
 * script into HTML markup.
 */
package com.zalnelia.bluestack.sdk.perf.thumbnail;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import java.io.InputStream;

public abstract class ThumbnailUtils {

    /**
     * A preferred width of 0 means match the parent; any other value goes through
     * PerfUtils.convertDpToPixel and is truncated to int.
     */
    private static int preferredWidthPx(RequestAdResponse requestAdResponse, Context context) {
        int preferredWidth = requestAdResponse.getPreferredWidth();
        return (preferredWidth == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : (int)
                PerfUtils.convertDpToPixel(preferredWidth, context);
    }

    private static int preferredHeightPx(RequestAdResponse requestAdResponse, Context context) {
        int preferredHeight = requestAdResponse.getPreferredHeight();
        return (preferredHeight == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : (int)
                PerfUtils.convertDpToPixel(preferredHeight, context);
    }

    /**
     * Existing params are changed in place and returned so fields of the parent's LayoutParams
     * subclass survive; a plain ViewGroup.LayoutParams is created only when the view has none yet.
     */
    public static ViewGroup.LayoutParams createLayoutParams(RequestAdResponse requestAdResponse,
                                                            Context context, ViewGroup.LayoutParams params) {
        final int widthPx = preferredWidthPx(requestAdResponse, context);
        final int heightPx = preferredHeightPx(requestAdResponse, context);

        if (params == null) {
            return new ViewGroup.LayoutParams(widthPx, heightPx);
        }
        params.width = widthPx;
        params.height = heightPx;
        return params;
    }

    /**
     * rightMargin is the horizontal offset from the side gravity picks and bottomMargin the
     * vertical offset from top or bottom; for example, position 3 with margins 10 and 20 gives
     * BOTTOM|START, leftMargin 10 and bottomMargin 20, and any position other than 1, 3 or 4 lands
     * bottom-right.
     */
    public static FrameLayout.LayoutParams createCornerLayoutParams(int position, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        switch (position) {
            case 1: {
                // top left
                params.gravity = Gravity.TOP | Gravity.START;
                params.leftMargin = rightMargin;
                params.topMargin = bottomMargin;
                break;
            }
            case 4: {
                // top right
                params.gravity = Gravity.TOP | Gravity.END;
                params.rightMargin = rightMargin;
                params.topMargin = bottomMargin;
                break;
            }
            case 3: {
                // bottom left
                params.gravity = Gravity.BOTTOM | Gravity.START;
                params.leftMargin = rightMargin;
                params.bottomMargin = bottomMargin;
                break;
            }
            default: {
                // bottom right
                params.gravity = Gravity.BOTTOM | Gravity.END;
                params.rightMargin = rightMargin;
                params.bottomMargin = bottomMargin;
            }
        }
        return params;
    }

    /**
     * Only the name "sync" loads anything, namely the synccore.js asset decoded as UTF-8; any
     * other name, a null context or name, an empty name or a read failure all give an empty
     * string.
     */
    public static String readSyncScript(Context context, String file) {
        String syncScript = "";

        if (context != null && (file != null) && (!file.isEmpty())) {

            if (file.equals("sync")) {
                try {
                    InputStream is;

                    is = context.getResources().getAssets().open("synccore.js");

                    int size = is.available();

                    // Read the entire asset into a local byte buffer.
                    byte[] buffer = new byte[size];

                    is.read(buffer);
                    is.close();

                    // Convert the buffer into a string.
                    syncScript = new String(buffer, "UTF-8");
                } catch (Exception e) {
                    return "";
                }
            }
        }

        return syncScript;
    }

    /**
     * An empty script leaves the markup unchanged. Otherwise the script tag goes just before the
     * first closing body tag, or at the end if there is none. For example, "<body>x</body>" with
     * "a()" becomes "<body>x" followed by the script tag holding a() and then "</body>".
     */
    public static String injectScript(String markUp, String script) {
        if (script.isEmpty()) {
            return markUp;
        }
        if (markUp.contains("</body>")) {
            // Insert the script right above the closing body tag.
            int bodyEndTag = markUp.indexOf("</body>");

            StringBuilder builder = new StringBuilder(markUp);
            builder.insert(bodyEndTag, "<script type=\"text/JavaScript\">" + script + "</script>");
            return builder.toString();
        } else {
            // Just append it in the end of the document.
            return markUp + "<script type=\"text/JavaScript\">" + script + "</script>";
        }
    }
}
