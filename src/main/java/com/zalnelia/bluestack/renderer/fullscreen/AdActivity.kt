/*
 * Hosts a full-screen ad in its own activity. The launcher puts a parameters id into the intent,
 * and onCreate reads it back to fetch the model, event publisher and creative from
 * AdParamsRegistry. It hands them to a FullScreenPresenter, which calls back through the
 * FullscreenContainer methods to set the content view, pad it for insets and close. Back presses
 * go to the presenter instead of finishing directly, and onDestroy releases the presenter.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.zalnelia.bluestack.renderer.AdCreativeEventPublisher
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory
import com.zalnelia.bluestack.util.DebugLog

internal class AdActivity : Activity(), FullscreenContainer {

    private var presenter: FullScreenPresenter? = null
    private var contentView: View? = null

    companion object Launcher {
        fun createIntent(context: Context, fullScreenAdParamsId: String): Intent {
            // The key must match the one read in startAd, or the lookup there falls back to an
            // empty id.
            val bundle = bundleOf("fullScreenAdParamsIdKey" to fullScreenAdParamsId)
            return IntentFactory.createIntent(context, AdActivity::class.java, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        startAd()
    }

    private fun startAd() {
        // A missing extra becomes an empty id, which takes the same path as an id with no
        // registered entry: log, finish and return before show is reached.
        val id = intent?.getStringExtra("fullScreenAdParamsIdKey") ?: ""

        AdParamsRegistry.getParams(id)?.let {
            presenter = FullScreenPresenter(
                it.adCreativeModel,
                it.adCreativeEventPublisher,
                it.adCreative,
                this
            )
        } ?: run {
            DebugLog.e("AdActivity", "Cannot start fullscreen ad activity: missing required initialization data")
            finish()
            return
        }

        presenter?.show()
    }

    override fun addView(view: View) {
        setContentView(view)
        contentView = view
    }

    override fun applyInsetsPadding() {
        // This local shadows the field: the listener sits on the system content frame, but the
        // padding goes to the view stored by addView. So addView must run first, or the padding
        // step does nothing.
        val contentView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { view, insets ->
            applyInsets(this, view, insets)
        }
        contentView?.requestApplyInsets()
    }

    private fun applyInsets(
        activity: AdActivity,
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        // Each side takes the larger of the system bar and cutout inset; for example, a 63 px top
        // bar and an 80 px top cutout give 80 px of top padding. Returning CONSUMED stops the
        // insets from reaching child views.
        activity.contentView?.setPadding(
            maxOf(systemBars.left, cutout.left),
            maxOf(systemBars.top, cutout.top),
            maxOf(systemBars.right, cutout.right),
            maxOf(systemBars.bottom, cutout.bottom)
        )
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * super is not called, so the back key closes nothing while the presenter disallows closing.
     */
    override fun onBackPressed() {
        presenter?.closeIfAllowed()
    }

    override fun close() {
        // The presenter calls this once the ad is completed.
        finish()
    }

    override fun getContext(): AdActivity {
        return this
    }

    override fun onDestroy() {
        presenter?.release()
        presenter = null
        super.onDestroy()
    }

    data class FullScreenAdParams(
        val adCreativeModel: AdCreativeModel,
        val adCreativeEventPublisher: AdCreativeEventPublisher,
        val adCreative: AdCreative
    )
}
