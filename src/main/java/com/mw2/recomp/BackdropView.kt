/*
 * A View holding one bitmap, drawn center-cropped with an alpha taken from progress; a 400 ms
 * ValueAnimator drives progress from 0 to 1 through BackdropUpdateListener. loadArt picks the
 * image file, derives an id from its path, size and time, decodes a downsampled bitmap and posts
 * it to MainActivity through BackdropUpdater.
 */
package com.mw2.recomp

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.backdrop.BackdropUpdateListener
import R.BackdropUpdater
import java.io.File

/**
 * The home screen's backdrop: the game's disc art, scaled to cover the view, fading in over
 * [progress] when it changes.
 */
class BackdropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** How far the art has faded in, 0 to 1. */
    var progress = 1f

    private var art: Bitmap? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val source = Rect()
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 400L
        addUpdateListener(BackdropUpdateListener(this@BackdropView))
    }

    /** Shows the art (null shows none) and fades it in. */
    fun setArt(bitmap: Bitmap?) {
        // Compared by identity: the same bitmap again restarts no fade.
        if (bitmap === art) return
        art = bitmap
        animator.cancel()
        // Art that was cleared is set back to full strength, so no half-done fade value is left
        // for later.
        progress = if (bitmap == null) 1f else 0f
        if (bitmap != null) animator.start()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = art ?: return
        // A view not yet laid out has nothing to draw into.
        if (width == 0 || height == 0) return
        // Center crop: the largest part of the art with the view's aspect ratio.
        val scale = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        // A 1080x2400 view and 2000x1000 art give scale max(0.54, 2.4) = 2.4, so the source is
        // 450x1000, starting at x 775.
        val w = (width / scale).toInt().coerceAtMost(bitmap.width)
        val h = (height / scale).toInt().coerceAtMost(bitmap.height)
        val left = (bitmap.width - w) / 2
        val top = (bitmap.height - h) / 2
        source.set(left, top, left + w, top + h)
        // Clamped so the alpha always stays within 0..255.
        paint.alpha = (progress.coerceIn(0f, 1f) * 255).toInt()
        canvas.drawBitmap(bitmap, source, Rect(0, 0, width, height), paint)
    }

    companion object {
        /**
         * Loads the disc art of the game folder, the first picture at its top level, and posts it
         * to the home screen. Art the screen already shows (same file, size and time) is not read
         * again; a folder without art clears the backdrop.
         */
        @JvmStatic
        fun loadArt(activity: MainActivity, gameDir: File) {
            val file = gameDir.listFiles()
                ?.filter { it.isFile && it.extension.lowercase() in listOf("png", "jpg", "jpeg", "webp") }
                ?.minByOrNull { it.name }
            // The path hash fills the high 32 bits, XORed with length and time, so a changed file
            // gets a new id; 0 stands for no art.
            val id = if (file == null) 0L else (file.absolutePath.hashCode().toLong() shl 32) xor file.length() xor file.lastModified()
            // Skipped only for the same real art, so a folder without art still posts null.
            if (id == activity.artId && id != 0L) return
            val bitmap = file?.let {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(it.path, bounds)
                // Art is shown on a phone screen: about 1280 pixels across is enough.
                var sample = 1
                // Halves while the result would stay 1280 or wider: 5000 wide gets sample 2, since
                // 5000/4 = 1250.
                while (bounds.outWidth / (sample * 2) >= 1280) sample *= 2
                BitmapFactory.decodeFile(it.path, BitmapFactory.Options().apply { inSampleSize = sample })
            }
            activity.runOnUiThread(BackdropUpdater(activity, bitmap, id))
        }
    }
}
