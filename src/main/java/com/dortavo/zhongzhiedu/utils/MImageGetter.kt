/*
 * Loads remote images into HTML shown in a TextView and makes each image open a full-screen viewer
 * when tapped. Html.fromHtml calls getDrawable synchronously for each img tag. Each call returns
 * an empty LevelListDrawable at once, and Glide fills it later on load. The companion method
 * renders the HTML, then wraps every ImageSpan in a ClickableSpan that opens XPopup's image viewer
 * with that span's source URL.
 */
package com.dortavo.zhongzhiedu.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dortavo.zhongzhiedu.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.mirivo.okhttplib.utils.Mirivo

class MImageGetter(private val container: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String): Drawable {
        // Until the bitmap arrives, the placeholder has no levels and zero bounds, so it takes no
        // space.
        val drawable = LevelListDrawable()
        Glide.with(ActivityUtils.getTopActivity())
            .asBitmap()
            .load(source)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    val bitmapDrawable = BitmapDrawable(resource)
                    // Level 1 maps to the bitmap, and setting the level later selects it.
                    drawable.addLevel(1, 1, bitmapDrawable)
                    val width = Mirivo.getDimension(R.dimen.dp_200).toInt()
                    // Keeps the aspect ratio at a fixed width. For example, a 400x300 bitmap with
                    // a 600px width gives a height of 600 × 0.75 = 450.
                    val height = width * (1f * resource.height / resource.width)
                    drawable.setBounds(0, 0, width, height.toInt())
                    drawable.level = 1
                    container.invalidate()
                    // Reassigning the text makes the TextView measure the spans again with the new
                    // bounds. Invalidate alone only redraws at the old size.
                    container.text = container.text
                }
            })
        return drawable
    }

    companion object {
        fun setTextWithClickableImages(textView: TextView, htmlContent: String?) {
            // Removing these tags keeps them from adding extra line breaks around the content. No
            // content shows as empty text.
            val text = htmlContent?.replace(Regex("<br>|<p>|</p>"), "").orEmpty()
            val spanned: Spanned = Html.fromHtml(text, MImageGetter(textView), null)
            val spannableStringBuilder = SpannableStringBuilder(spanned)
            // These are the spans fromHtml made for img tags, each holding the placeholder
            // drawable.
            val imageSpans =
                spannableStringBuilder.getSpans(0, spanned.length, ImageSpan::class.java)
            for (span in imageSpans) {
                val start = spannableStringBuilder.getSpanStart(span)
                val end = spannableStringBuilder.getSpanEnd(span)
                // Reusing the same range and flags makes the clickable span cover exactly the
                // image.
                val flags = spannableStringBuilder.getSpanFlags(span)

                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Uses the span's source URL with no source view, and the popup is
                        // destroyed when dismissed.
                        XPopup.Builder(ActivityUtils.getTopActivity())
                            .isDestroyOnDismiss(true)
                            .asImageViewer(
                                null,
                                span.source,
                                false,
                                -1,
                                -1,
                                -1,
                                false,
                                Color.rgb(32, 36, 46),
                                SmartGlideImageLoader(),
                                null
                            )
                            .show()

                    }
                }, start, end, flags)
            }
            // Without a LinkMovementMethod, the ClickableSpans would receive no taps.
            textView.text = spannableStringBuilder
            textView.movementMethod = LinkMovementMethod.getInstance() // 可点击布局初始化
        }
    }
}
