/*
 * Displays a site's picture or a fallback type icon in a pair of ImageViews, at one of two rounded
 * sizes. loadSiteImage looks for a JPEG named by site id under the app's SiteImages file
 * directory; if present, Picasso loads it cropped square with rounded corners, otherwise
 * setSiteIcon draws a theme-dependent drawable over a rounded background. Exactly one of the two
 * views is left visible. evictSiteImage builds the same path and invalidates Picasso's cached
 * entry for that URI, so a replaced file is reloaded. setAckIcon separately picks and tints an
 * acknowledgment icon from theme attributes.
 */
package app.site.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.rasmobile.util.App
import com.zennenor.android.redx.rp.RpType
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import java.io.File

object SiteIconHelper {

    enum class RoundType {
        ROUND_TYPE_BIG,
        ROUND_TYPE_SMALL
    }

    /**
     * Pixel values are computed once, when the object is first accessed, from display density;
     * e.g. at density 2.0, 35dp gives 70px and 12dp gives 24px. toInt truncates any fraction.
     */
    val smallSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, App.instance.resources.displayMetrics).toInt()
    val smallRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, App.instance.resources.displayMetrics).toInt()
    val bigSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f, App.instance.resources.displayMetrics).toInt()
    val bigRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, App.instance.resources.displayMetrics).toInt()

    fun loadSiteImage(siteId: Int, siteType: Int, imageView: ImageView, iconImageView: ImageView, roundType: RoundType) {
        // Built the same way in evictSiteImage, so the URI invalidated there matches the one
        // loaded here.
        val imagePath = String.format("%s/%s.jpg", App.instance.getFileStreamPath("SiteImages").absolutePath, siteId)
        val imageFile = File(imagePath)
        if (imageFile.exists()) {
            Picasso.get()
                .load(Uri.fromFile(imageFile))
                .transform(RoundedCornersTransformation(
                    when (roundType) {
                        RoundType.ROUND_TYPE_BIG -> bigRadius
                        RoundType.ROUND_TYPE_SMALL -> smallRadius
                    }
                    , 0))
                .resize(
                    getRoundSize(roundType)
                    , getRoundSize(roundType)
                )
                .centerCrop()
                .noFade()
                .into(imageView, null)
                .also {
                    imageView.visibility = View.VISIBLE
                    iconImageView.visibility = View.INVISIBLE
                }
        } else {
            // Missing file: fall back to the type icon and swap which view is visible.
            setSiteIcon(siteType, iconImageView, roundType)

            imageView.visibility = View.INVISIBLE
            iconImageView.visibility = View.VISIBLE
        }
    }

    fun getRoundSize(roundType: RoundType): Int {
        val size = when (roundType) {
            RoundType.ROUND_TYPE_BIG -> bigSize
            RoundType.ROUND_TYPE_SMALL -> smallSize
        }
        return size
    }

    fun evictSiteImage(siteId: Int) {
        val imagePath = String.format("%s/%s.jpg", App.instance.getFileStreamPath("SiteImages").absolutePath, siteId)
        Picasso.get()
            .invalidate(Uri.fromFile(File(imagePath)))
    }

    /**
     * Both casts require the drawables to inflate to GradientDrawable; any other type throws
     * ClassCastException.
     */
    fun getRoundBackground(roundType: RoundType) : GradientDrawable {
        return when (roundType) {
            RoundType.ROUND_TYPE_BIG -> ContextCompat.getDrawable(App.instance.applicationContext, R.drawable.style_round_site_background_big) as GradientDrawable
            RoundType.ROUND_TYPE_SMALL -> ContextCompat.getDrawable(App.instance.applicationContext, R.drawable.style_round_site_background_small) as GradientDrawable
        }
    }

    fun setSiteIcon(siteType: Int, iconImageView: ImageView, roundType: RoundType) {
        iconImageView.background = getRoundBackground(roundType)
        // Clips the icon to the rounded background's outline.
        iconImageView.clipToOutline = true
        // Only THEME_MODE_DARK picks dark variants; every other mode uses the light ones.
        val darkmode = (App.themeMode == App.ThemeMode.THEME_MODE_DARK)
        // Type codes map to icons: 900 client, 0, 6 and 7 NVR, 8 mobile; any other value,
        // including negatives, falls to the camera icon.
        val id = when (siteType) {
            900 -> {    // CLIENT
                if (darkmode)
                    R.drawable.ic_01_list_img_client_dark
                else
                    R.drawable.ic_01_list_img_client_light
            }
            0, 6, 7 -> {    // NVR
                if (darkmode)
                    R.drawable.ic_01_list_img_nvr_dark
                else
                    R.drawable.ic_01_list_img_nvr_light
            }
            8 -> {    // MOBILE
                if (darkmode)
                    R.drawable.ic_01_list_img_mobile_dark
                else
                    R.drawable.ic_01_list_img_mobile_light
            }
            else -> {
                if (darkmode)
                    R.drawable.ic_01_list_img_cam_dark
                else
                    R.drawable.ic_01_list_img_cam_light
            }
        }
        iconImageView.setImageResource(id)
    }

    /**
     * Returns the resolved attribute's raw data, which for a color attribute is the ARGB int; if
     * the attribute is not in the theme, the fresh TypedValue's data stays 0.
     */
    fun resolveThemeAttr(context: Context, @AttrRes attrRes: Int): Int {
        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(attrRes, typedValue, true)
        return typedValue.data
    }

    fun setAckIcon(context : Context, ackType : RpType.ActionAckType, ackPriority : RpType.ActionAckPriority, imageView: ImageView) {
        val ackIcon: Drawable?
        val color: Int

        // Confirm and forward requests get the info icon tinted by priority; e.g. CRITICAL maps to
        // RC_warning, and any priority outside the four listed uses RC_seperator01.
        if(ackType == RpType.ActionAckType.ACTION_ACK_TYPE_REQ_CONFIRM
            || ackType == RpType.ActionAckType.ACTION_ACK_TYPE_REQ_FORWARD) {
            ackIcon = ContextCompat.getDrawable(context, R.drawable.ic_01_list_pushcheck_ack_info)
            color = when(ackPriority) {
                RpType.ActionAckPriority.ACTION_ACK_PRIORITY_LOW -> {
                    resolveThemeAttr(context, R.attr.RC_low)
                }
                RpType.ActionAckPriority.ACTION_ACK_PRIORITY_NORMAL -> {
                    resolveThemeAttr(context, R.attr.RC_normal) 
                }
                RpType.ActionAckPriority.ACTION_ACK_PRIORITY_HIGH -> {
                    resolveThemeAttr(context, R.attr.RC_high)
                }
                RpType.ActionAckPriority.ACTION_ACK_PRIORITY_CRITICAL -> {
                    resolveThemeAttr(context, R.attr.RC_warning)
                }
                else -> {
                    resolveThemeAttr(context, R.attr.RC_seperator01)
                }
            }
        }
        else {
            // Every other ack type gets the plain icon tinted RC_dark, regardless of priority.
            ackIcon = ContextCompat.getDrawable(context, R.drawable.ic_01_list_pushcheck_ack)
            color = resolveThemeAttr(context, R.attr.RC_dark)
        }
        imageView.setImageDrawable(ackIcon)
        // The single-argument setColorFilter tints with SRC_ATOP mode, replacing the drawable's
        // colors while keeping its alpha.
        imageView.setColorFilter(color)
    }
}
