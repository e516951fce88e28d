/*
 * Plays an ExoPlayer's video into a TextureView inside a FrameLayout that sizes itself to the
 * video's aspect ratio, and, when the ad has a blur radius, turns each new frame into a downscaled
 * RenderScript-blurred poster shown in a separate ImageView. The TextureView listener owns the
 * SurfaceTexture and Surface handed to the player, keeping them across view reattachment unless
 * checkStall has flagged a stall. checkStall compares the time of the last frame against three
 * times its timeout.
 */
package app.nativevideo

import ad.response.NativeVideoAd
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.exoplayer.ExoPlayer

/**
 * [TextureView]で動画を描画し、ブラーをかけたフレームをポスターに表示するビュー
 */
class NativeVideoTextureView(
    private val context: Context,
    private val exoPlayer: ExoPlayer,
    private val nativeVideoAd: NativeVideoAd,
) : NativeVideoView {
    private val textureView = TextureView(context)
    private val posterImage = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    override val posterView: View = posterImage

    override val container = object : FrameLayout(context) {
        // Shrinks the given size to the largest box with the video's aspect ratio that fits,
        // measured EXACTLY; e.g. a 1920x1080 video in 1000x1000 gets 1000x562 (widthRatio 0.52 is
        // not above heightRatio 0.93), while 1080x1920 gets 562x1000. An unknown video size passes
        // the specs through unchanged.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var widthSpec = widthMeasureSpec
            var heightSpec = heightMeasureSpec
            if (nativeVideoAd.videoWidth > 0 && nativeVideoAd.videoHeight > 0) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val height = MeasureSpec.getSize(heightMeasureSpec)
                val videoAspectRatio = nativeVideoAd.videoWidth.toFloat() / nativeVideoAd.videoHeight
                val widthRatio = width / nativeVideoAd.videoWidth.toFloat()
                val heightRatio = height / nativeVideoAd.videoHeight.toFloat()
                val adjustedWidth: Int
                val adjustedHeight: Int
                if (widthRatio > heightRatio) {
                    adjustedWidth = (height * videoAspectRatio).toInt()
                    adjustedHeight = height
                } else {
                    adjustedWidth = width
                    adjustedHeight = (width / videoAspectRatio).toInt()
                }
                widthSpec = MeasureSpec.makeMeasureSpec(adjustedWidth, MeasureSpec.EXACTLY)
                heightSpec = MeasureSpec.makeMeasureSpec(adjustedHeight, MeasureSpec.EXACTLY)
            }
            super.onMeasure(widthSpec, heightSpec)
        }
    }.apply {
        addView(textureView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
    private companion object {
        const val SCALE_RATIO_HIGH = 2
        const val SCALE_RATIO_LOW = 4
    }

    /**
     * Downscale divisor for the blur bitmaps: a radius above 4 divides by 4, a smaller or missing
     * radius by 2; a 1920x1080 video with radius 10 is blurred at 480x270.
     */
    private val sampleSize = nativeVideoAd.blurRadius?.let {
        if (it > 4) SCALE_RATIO_LOW else SCALE_RATIO_HIGH
    } ?: SCALE_RATIO_HIGH

    private var surfaceTexture: SurfaceTexture? = null
    private var videoSurface: Surface? = null
    private var stalled = false
    private var lastFrameTime = 0L
    private val renderScript by lazy {
        RenderScript.create(context)
    }

    /**
     * U8_4 matches the four 8-bit channels of ARGB_8888; the input allocation is bound once here,
     * so every frame reuses it.
     */
    private fun createBlurScript() = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).apply {
        nativeVideoAd.blurRadius?.let { setRadius(it.toFloat()) } ?: setRadius(1f)
        setInput(getInputAllocation())
    }

    private fun createFrameBitmap() = Bitmap.createBitmap(
        nativeVideoAd.videoWidth / sampleSize,
        nativeVideoAd.videoHeight / sampleSize,
        Bitmap.Config.ARGB_8888
    )
    /**
     * The poster bitmap is both the capture target and the shown result; the frame bitmap only
     * holds the blur output until it is copied back, and invalidate then redraws the ImageView
     * whose bitmap changed in place.
     */
    private fun applyBlur() {
        // 縮小したビットマップに現在のフレームを取得
        textureView.getBitmap(getPosterBitmap())
        // BlurScript に入力
        getInputAllocation().syncAll(Allocation.USAGE_SCRIPT)

        // RenderScriptでBlur処理
        blurScript.forEach(getOutputAllocation())
        getOutputAllocation().copyTo(getPosterBitmap())

        posterImage.invalidate()
    }

    private fun createPosterBitmap() = Bitmap.createBitmap(
        nativeVideoAd.videoWidth / sampleSize,
        nativeVideoAd.videoHeight / sampleSize,
        Bitmap.Config.ARGB_8888
    ).apply {
        posterImage.setImageBitmap(this)
    }

    /**
     * Bitmaps, allocations and the script are created on first use, which only happens on the
     * first blurred frame.
     */
    private val blurScript by lazy { createBlurScript() }
    private val posterBitmap = lazy { createPosterBitmap() }
    private val frameBitmap = lazy { createFrameBitmap() }
    private fun getInputAllocation(): Allocation = _inputAllocation.value
    private fun getOutputAllocation(): Allocation = _outputAllocation.value
    private fun getPosterBitmap(): Bitmap = posterBitmap.value
    private fun getFrameBitmap(): Bitmap = frameBitmap.value
    private val _inputAllocation = lazy {
        Allocation.createFromBitmap(
            renderScript,
            getPosterBitmap()
        )
    }
    private val _outputAllocation = lazy { Allocation.createFromBitmap(renderScript, getFrameBitmap()) }

    /**
     * Set after all lazy holders above exist; blurScript reaches _inputAllocation, declared later,
     * so blurring during construction would fail.
     */
    init {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                val textureSurface = surfaceTexture
                // Unless stalled, a texture kept from before is put back on the reattached view so
                // the player keeps drawing into the same Surface.
                if (textureSurface != null && !stalled) {
                    if (textureView.surfaceTexture != textureSurface) {
                        textureView.setSurfaceTexture(textureSurface)
                    }
                } else {
                    // First use or after a stall: adopt the new texture and give the player a
                    // fresh Surface before releasing the old pair, so it never holds a released
                    // Surface.
                    val oldTexture = surfaceTexture
                    val oldSurface = videoSurface
                    surfaceTexture = surface
                    val newSurface = Surface(surface)
                    videoSurface = newSurface
                    exoPlayer.setVideoSurface(newSurface)
                    oldSurface?.release()
                    if (oldTexture != null && oldTexture != surface) {
                        oldTexture.release()
                    }
                }
            }

            // Returning false keeps the TextureView from releasing the texture itself, which lets
            // it be reattached above.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            /**
             * 動画の1フレームごとの更新
             */
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                // Records the frame time read by checkStall; blurring runs only when the ad has a
                // radius, so without one no bitmaps are ever made.
                lastFrameTime = System.currentTimeMillis()
                nativeVideoAd.blurRadius?.let {
                    applyBlur()
                }
            }
        }
    }

    /**
     * With maxTimeout 1000, more than 3000 ms without a frame sets stalled; before the first frame
     * lastFrameTime is 0, so any check then counts as a stall. The flag makes the next available
     * texture replace the current one.
     */
    override fun checkStall(maxTimeout: Long) {
        // 現在のフレーム更新が停止しているかをチェック
        if (System.currentTimeMillis() - lastFrameTime > maxTimeout * 3) {
            stalled = true
            // 画面を再描写するようTextureViewを更新
            textureView.let { videoSurfaceView ->
                videoSurfaceView.visibility = View.GONE
                videoSurfaceView.visibility = View.VISIBLE
            }
        } else {
            stalled = false
        }
    }
}
