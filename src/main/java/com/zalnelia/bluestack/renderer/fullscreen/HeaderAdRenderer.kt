/*
 * Builds the app-open style full-screen layout: a vertical column holding a clickable header bar,
 * a spacer and a white rounded card. The header bar holds the app icon, app name, action text and
 * arrow. The card stacks an ad tag badge, the creative and a bottom spacer, with the creative
 * taking the card's remaining height by weight. Tapping anywhere on the header bar invokes
 * onClose, and the root is kept so destroy can detach all of its children.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.zalnelia.bluestack.R
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.util.DrawableUtils
import com.zalnelia.bluestack.util.SDKUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

internal class HeaderAdRenderer(private val context:Context,private val header: AppOpenAdHeader):FullScreenRenderer {

    /**
     * Holds the root from the last createView; destroy clears it.
     */
    private var layout:LinearLayout? = null

    override fun createView(adCreativeView: View, onClose: () -> Unit): View {
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            orientation=LinearLayout.VERTICAL
        }.also {
            // Children stack from top to bottom: the header bar, a 4 dp transparent spacer, then
            // the rounded card at full size.
            it.addView(createHeaderBar(context,header,onClose))
            it.addView(createDivider(context))
            // The badge is built first and passed in so it sits above the creative inside the
            // card; the corner radius comes from MediationAppOpenAdConfiguration.
            it.addView(createRoundedContainer(context, createContentLayout(context,adCreativeView,createBadge(context,header)), MediationAppOpenAdConfiguration.defaultCornerRadius()),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
            // Applies the colour with its alpha replaced by 51 of 255, about 20 percent opacity,
            // as the backdrop behind the header and card.
            it.setBackgroundColor(ColorUtils.setAlphaComponent(-16777216, 51))
        }.also { layout=it }
    }

    override fun destroy() {
        layout?.removeAllViews()
        layout = null
    }

    /**
     * A 16 dp square at the start of the bar, vertically centred. It stays transparent until Glide
     * loads header.appIcon into it, centre-cropped and rounded with a 10 px radius.
     */
    private fun createAppIcon(context: Context) = ImageView(context).apply {
        id = View.generateViewId()
        setImageResource(android.R.color.transparent)
        layoutParams = RelativeLayout.LayoutParams(
            SDKUtils.convertDpToPixel(16f,context).toInt(),
            SDKUtils.convertDpToPixel(16f,context).toInt()
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_START)
            marginStart = SDKUtils.convertDpToPixel(16f,context).toInt()
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        scaleType=ImageView.ScaleType.CENTER_INSIDE
        contentDescription = "App icon"
    }.also{ view ->
        Glide.with(context)
            .load(header.appIcon)
            .transform(CenterCrop(),RoundedCorners(10))
            .into(view)
    }

    /**
     * Defaults to a 4 dp transparent strip; the height is given in dp and converted to pixels.
     */
    private fun createDivider(
        context:Context,
        height:Float=4f,
        color:Int=Color.TRANSPARENT
    ) = View(context).apply {
        setBackgroundColor(color)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            SDKUtils.convertDpToPixel(height,context).toInt()
        )
    }

    /**
     * Uses the borderless button style attribute. It is placed before the arrow, so arrowView must
     * already carry its generated id.
     */
    private fun createTitleView(context: Context,arrowView: View) =
        TextView(context,null,androidx.appcompat.R.attr.borderlessButtonStyle).apply {
            id = View.generateViewId()
            text = header.actionText
            maxLines=1
            ellipsize = TextUtils.TruncateAt.END
            isAllCaps=false
            setTextColor(Color.DKGRAY)
            setTextSize(TypedValue.COMPLEX_UNIT_SP,11f)
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Where start and end rules are supported, the START_OF rule takes precedence; the
                // LEFT_OF copy covers layouts that ignore it.
                addRule(RelativeLayout.START_OF,arrowView.id)
                addRule(RelativeLayout.LEFT_OF,arrowView.id)
                marginStart = SDKUtils.convertDpToPixel(16f,context).toInt()
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

    /**
     * A 14 dp forward arrow pinned to the end edge with a 16 dp end margin; its id anchors the
     * title.
     */
    private fun createArrowView(context: Context) = ImageView(context).apply {
        id = View.generateViewId()
        setImageResource(R.drawable.arrow_forward_24px)
        layoutParams = RelativeLayout.LayoutParams(
            SDKUtils.convertDpToPixel(14f,context).toInt(),
            SDKUtils.convertDpToPixel(14f,context).toInt()
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            marginStart = SDKUtils.convertDpToPixel(14f,context).toInt()
            marginEnd = SDKUtils.convertDpToPixel(16f,context).toInt()
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        scaleType =ImageView.ScaleType.CENTER_INSIDE
        contentDescription = "Forward"
    }

    /**
     * A white card with all four corners at cornerRadius. clipToOutline clips the child to the
     * view's outline, which by default comes from this background, so the creative's corners
     * follow the rounding.
     */
    private fun createRoundedContainer(context: Context, child: View, cornerRadius:Float)=
        FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            background = DrawableUtils.createRoundedDrawable(
                context = context,
                color = Color.WHITE,
                topLeft = cornerRadius,
                topRight = cornerRadius,
                bottomLeft = cornerRadius,
                bottomRight = cornerRadius
            )
            clipToOutline = true
            addView(child, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }

    private fun createHeaderBar(
        context: Context,
        header: AppOpenAdHeader,
        onClose: () -> Unit
    ): RelativeLayout {
        return RelativeLayout(context).apply {
            // The height comes from header.headerViewHeightInDP, and the 80 dp start margin and 8
            // dp top margin inset the bar from the start edge and the top.
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                SDKUtils.convertDpToPixel(header.headerViewHeightInDP, context).toInt()
            ).apply { marginStart = SDKUtils.convertDpToPixel(80f,context).toInt()
                topMargin = SDKUtils.convertDpToPixel(8f,context).toInt()
            }
            gravity = Gravity.CENTER_VERTICAL
            // Only the two left corners are rounded, at 20; the colour and the other corners take
            // the helper's default parameter values.
            background = DrawableUtils.createRoundedDrawable(
                context = context,
                topLeft = 20f,
                bottomLeft = 20f
            )

            // Creation order matters because each view reads the generated ids of views made
            // before it: the title needs the arrow's id, and the description needs the icon's and
            // the title's.
            val appIcon = createAppIcon(context)
            val arrowView = createArrowView(context)
            val title = createTitleView(context, arrowView)
            val description = createDescriptionView(context, appIcon, title)

            // add in right order: app icon, then description, then arrow and then title
            addView(appIcon)
            addView(description)
            addView(arrowView)
            addView(title)
            // Any tap on the bar, including on the action text, calls onClose and so ends the ad.
            setOnClickListener { onClose.invoke() }
        }
    }

    /**
     * Shows header.appName on one line, between the icon and the title; a name too long for that
     * space is cut with an ending ellipsis before it reaches the action text.
     */
    private fun createDescriptionView(context: Context,appIcon: View,title: View) =
        TextView(context).apply {
            text = header.appName
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setTextColor(Color.BLACK)
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.RIGHT_OF, appIcon.id)
                addRule(RelativeLayout.END_OF, appIcon.id)
                addRule(RelativeLayout.START_OF, title.id)
                addRule(RelativeLayout.LEFT_OF, title.id)
                marginStart = SDKUtils.convertDpToPixel(16f,context).toInt()
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

    /**
     * A strip of height header.adTagViewHeightInDP across the top of the card. It holds
     * header.adTag as a rounded label with 8 dp horizontal and 1 dp vertical padding, inset 4 dp
     * from the start and top edges.
     */
    private fun createBadge(context: Context, header:AppOpenAdHeader) =
        FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                SDKUtils.convertDpToPixel(header.adTagViewHeightInDP,context).toInt()
            )
            addView(TextView(context).apply {
                id = View.generateViewId()
                text = header.adTag
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                setTextColor(ContextCompat.getColor(context, android.R.color.white))
                background = DrawableUtils.createRoundedDrawable(
                    context,
                    Color.parseColor("#999999"),
                    20f,
                    20f,
                    20f,
                    20f
                )
                setPaddingRelative(
                    SDKUtils.convertDpToPixel(8f,context).toInt(),
                    SDKUtils.convertDpToPixel(1f,context).toInt(),
                    SDKUtils.convertDpToPixel(8f,context).toInt(),
                    SDKUtils.convertDpToPixel(1f,context).toInt()
                )
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = SDKUtils.convertDpToPixel(4f,context).toInt()
                    topMargin = SDKUtils.convertDpToPixel(4f,context).toInt()
                }
            })
        }

    /**
     * The column inside the card: the badge, then the creative with height 0 and weight 1 so it
     * takes all the leftover space, then a bottom spacer.
     */
    private fun createContentLayout(
        context: Context,
        adCreativeView: View,
        badge: View
    ) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        addView(badge)
        addView(adCreativeView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )
        // The spacer's height in dp equals the default corner radius value, so the creative ends
        // where the bottom corners start to round.
        addView(createDivider(context, MediationAppOpenAdConfiguration.defaultCornerRadius()))
    }
}
