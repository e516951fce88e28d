/*
 * Shows a debug screen made of a centered pop-up inside a full-screen frame. The activity
 * registers itself as the pop-up's listener, so each button press comes back here. The callbacks
 * either finish the activity or stack a full-screen mediation settings view or placements view
 * over the pop-up. This class only ever adds views, so each new one covers whatever was added
 * before it.
 */
package com.zalnelia.bluestack.gyrodebug

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnelia.bluestack.util.SDKUtils
import com.zalnelia.bluestack.views.DebugPopUpView
import com.zalnelia.bluestack.views.DebugPopUpView.AdvertiseDebugPopUpListener
import com.zalnelia.bluestack.views.MediationSettingsView
import com.zalnelia.bluestack.views.PlacementsDebugView

class DebugActivity : Activity(), AdvertiseDebugPopUpListener {

    /**
     * Set in onCreate before anything else uses it, since every add method attaches its view here.
     */
    private lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        container = FrameLayout(this)
        val params =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(container, params)

        addAdvertiseDebugPopUp()
    }

    private fun addAdvertiseDebugPopUp() {
        val advertiseDebugPopUp = DebugPopUpView(this)

        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The 24 dp margins on each side keep the wrap-content pop-up off the screen edges, and
        // the pixel amount depends on display density.
        lp.marginStart = SDKUtils.convertDpToPixel(24f, this).toInt()
        lp.marginEnd = SDKUtils.convertDpToPixel(24f, this).toInt()
        lp.gravity = Gravity.CENTER

        advertiseDebugPopUp.layoutParams = lp
        container.addView(advertiseDebugPopUp)
        // onClose, onMediationSettings and onPlacementsDebug below are reached through this
        // listener.
        advertiseDebugPopUp.setmAdvertiseDebugPopUpListener(this)
    }

    private fun addPlacementQueueView() {
        // Hands over whatever queue PlacementQueue.placements holds at the moment the button is
        // pressed.
        val placementsDebugView = PlacementsDebugView(this, PlacementQueue.placements)
        placementsDebugView.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(placementsDebugView)
    }

    private fun addLogView() {
        val logView = MediationSettingsView(this)
        logView.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(logView)
    }

    override fun onClose() {
        finish()
    }

    override fun onMediationSettings() {
        addLogView()
    }

    override fun onPlacementsDebug() {
        addPlacementQueueView()
    }
}
