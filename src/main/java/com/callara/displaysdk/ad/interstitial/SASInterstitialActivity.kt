/*
 * Shows an interstitial view full screen in its own activity. Views wait in the shared
 * interstitialViews map under an int id that arrives as the intent extra, and onCreate takes the
 * view out, makes it the content and starts it. The view closes the activity through the listener
 * callback, and onDestroy destroys it and detaches the listener.
 */
package com.callara.displaysdk.ad.interstitial

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController

import androidx.appcompat.app.AppCompatActivity

import com.callara.displaysdk.ad.interstitial.AdInterstitialView.InterstitialViewHolderListener

import java.util.HashMap

class SASInterstitialActivity : AppCompatActivity(), InterstitialViewHolderListener {

    private var interstitialViewHolder: AdInterstitialView? = null

    private fun showInterstitial(interstitialViewId: Int) {
        interstitialViews[interstitialViewId]?.let { holder ->
            interstitialViewHolder = holder
            holder.setInterstitialViewHolderListener(this)
            setContentView(holder.interstitialView)
            holder.show()
            // Removing the entry leaves the activity as the only holder, so the static map does
            // not keep the view alive; an unknown id shows nothing.
            interstitialViews.remove(interstitialViewId)
        }
    }

    override fun onInterstitialCloseRequested() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        if (bundle != null) {
            showInterstitial(bundle.getInt("InterstitialViewId"))
        } else {
            // Without extras there is no id to look up, so the activity closes at once.
            finish()
        }
    }

    override fun onDestroy() {
        interstitialViewHolder?.destroy()
        interstitialViewHolder?.setInterstitialViewHolderListener(null)
        interstitialViewHolder = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }

        // Checked on every resume, so coming back after a click closes the activity when the view
        // asks for that.
        interstitialViewHolder?.let {
            if (it.shouldCloseOnClick && it.adWasClicked) {
                finish()
            }
        }
    }

    companion object {
        val interstitialViews = HashMap<Int, AdInterstitialView>()
    }
}
