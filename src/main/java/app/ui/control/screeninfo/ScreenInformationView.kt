/*
 * Builds and drives a full-size diagnostics overlay inside a given container. The constructor
 * inflates the layout and adds it to the container, then fills four column layouts (index, stream,
 * codec, resolution) with 16 hidden text rows, plus a divider before every fourth row. The overlay
 * starts hidden. The close button and taps on the overlay itself both go through
 * ScreenInfoClickListener to hide, which hides every row and the overlay and notifies the supplied
 * ScreenInfoListener. updateReceivedData writes a scaled byte count into a label only while
 * isVisible is true. StreamInfo is a plain holder for per-stream values.
 */
package app.ui.control.screeninfo

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.resource.ids.ViewIds
import app.site.ui.SiteIconHelper
import com.google.android.material.button.MaterialButton
import com.zennenor.android.inexmobileplus.R
import com.zennenor.android.redx.rp.RpType
import kotlin.properties.Delegates

/**
 * contents receives the overlay, and listener is notified each time hide runs.
 */
class ScreenInformationView(val context: Context, contents: ViewGroup, val listener: ScreenInformationView.ScreenInfoListener) {
    /**
     * This is assigned in init; Delegates.notNull makes any read before that throw.
     */
    var screenInformationView: View by Delegates.notNull()

    /** 화면 진단정보에서 보여주는 화면 좌표의 텍스트들 */
    var indexTexts: ArrayList<AppCompatTextView> = ArrayList()
    /**
     * These are parallel lists: position k in indexTexts, streamTexts, codecTexts and
     * resolutionTexts is the same row, with 16 entries each after init.
     */
    var streamTexts: ArrayList<AppCompatTextView> = ArrayList()
    var codecTexts: ArrayList<AppCompatTextView> = ArrayList()
    var resolutionTexts: ArrayList<AppCompatTextView> = ArrayList()
    /**
     * Holds the divider views, four per group and three groups, so 12 in all.
     */
    var iconViews: ArrayList<AppCompatImageView> = ArrayList()
    /**
     * This class only ever sets it to false; it gates updateReceivedData.
     */
    var isVisible = false
    var screenIndex = 0

    init {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        screenInformationView =
            inflater.inflate(R.layout.layout_view_screen_information, contents, false)
        screenInformationView.setLayoutParams(params)
        contents.addView(screenInformationView)
        // A do-nothing listener is set first, and the end of init replaces it with the hiding
        // listener.
        screenInformationView.setOnClickListener(SCREEN_INFO_NO_OP_CLICK_LISTENER)
        // isVisible is still false here, so this returns at once and writes no text.
        updateReceivedData(0)

        // 36dp converted to pixels for the display density, for example 72 px at density 2.0.
        val rectTextHeight =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, context.resources.displayMetrics)
                .toInt()
        val rectTextParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, rectTextHeight
        )
        // Same size as rectTextParams but a separate instance, used for the three non-index
        // columns.
        val rectIconParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            rectTextHeight
        )
        // 1dp line height for the dividers.
        val dividerHeight =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
                .toInt()
        // This single LayoutParams instance is shared by all 12 divider views.
        val itemIconParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight
        )
        // Rows 0..15 give 16 rows. Before rows 4, 8 and 12 a divider goes into each column, so
        // each column gets 19 children here.
        for (i in 0..15) {
            if (i != 0 && i % 4 == 0) {
                val leftIcon = createIconView()
                val middleIcon1 = createIconView()
                val middleIcon2 = createIconView()
                val bottomIcon = createIconView()
                leftIcon.setLayoutParams(itemIconParams)
                middleIcon1.setLayoutParams(itemIconParams)
                middleIcon2.setLayoutParams(itemIconParams)
                bottomIcon.setLayoutParams(itemIconParams)

                // 네 열에 구분선을 추가한다.
                screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoIndexLayout)
                    .addView(leftIcon)
                screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoStreamLayout)
                    .addView(middleIcon1)
                screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoCodecLayout)
                    .addView(middleIcon2)
                screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoResolutionLayout)
                    .addView(bottomIcon)
                iconViews.add(leftIcon)
                iconViews.add(middleIcon1)
                iconViews.add(middleIcon2)
                iconViews.add(bottomIcon)
            }

            // 네 열에 항목 텍스트를 추가한다.
            val leftText = createTextView()
            leftText.setLayoutParams(rectTextParams)
            leftText.setGravity(Gravity.CENTER)
            // Only the index column overrides the white that createTextView sets, using the
            // RC_label04 theme colour.
            leftText.setTextColor(
                SiteIconHelper.resolveThemeAttr(
                    context,
                    R.attr.RC_label04
                )
            )
            val middleText1 = createTextView()
            middleText1.setLayoutParams(rectIconParams)
            middleText1.setGravity(Gravity.CENTER)
            val middleText2 = createTextView()
            middleText2.setLayoutParams(rectIconParams)
            middleText2.setGravity(Gravity.CENTER)
            val bottomText = createTextView()
            bottomText.setLayoutParams(rectIconParams)
            bottomText.setGravity(Gravity.CENTER)
            indexTexts.add(leftText)
            streamTexts.add(middleText1)
            codecTexts.add(middleText2)
            resolutionTexts.add(bottomText)
            screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoIndexLayout)
                .addView(leftText)
            screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoStreamLayout)
                .addView(middleText1)
            screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoCodecLayout)
                .addView(middleText2)
            screenInformationView.findViewById<LinearLayout>(ViewIds.screenInfoResolutionLayout)
                .addView(bottomText)
            // Every row starts GONE, and hide sets all of them GONE again.
            leftText.setVisibility(View.GONE)
            middleText1.setVisibility(View.GONE)
            middleText2.setVisibility(View.GONE)
            bottomText.setVisibility(View.GONE)
        }
        screenInformationView.setVisibility(View.GONE)
        isVisible = false

        // 닫기 버튼 클릭 처리
        val closeButton: MaterialButton =
            screenInformationView.findViewById<MaterialButton>(ViewIds.screenInfoCloseButton)
        closeButton.setOnClickListener(ScreenInfoClickListener(0, this))

        // 영상화면 창 빈곳 클릭하면 닫기
        screenInformationView.setOnClickListener(ScreenInfoClickListener(1, this))
    }

    /** 진단정보 화면과 항목 텍스트를 숨긴다.  */
    fun hide() {
        // The listener is notified before the views hide, and again on every call even when the
        // overlay is already hidden.
        isVisible = false
        listener.onUpdate()
        for (i in indexTexts.indices) {
            indexTexts[i].setVisibility(View.GONE)
        }
        for (i in streamTexts.indices) {
            streamTexts[i].setVisibility(View.GONE)
        }
        for (i in codecTexts.indices) {
            codecTexts[i].setVisibility(View.GONE)
        }
        for (i in resolutionTexts.indices) {
            resolutionTexts[i].setVisibility(View.GONE)
        }
        screenInformationView.setVisibility(View.GONE)
    }

    /**
     * 수신 데이터량 표시를 갱신한다.
     * @param bps 수신된 데이터량(바이트)
     */
    fun updateReceivedData(bps: Long) {
        if (!isVisible) return
        val bpsValue: Float
        val unitStr: String
        val bytes = bps.toFloat()
        // The thresholds are binary. Exactly 1024^3 matches the GB branch first and shows 1.00GB;
        // 1,572,864 shows 1.50MB; 512 and any negative value fall to KB, so 512 shows 0.50KB.
        if (bytes >= (1024 * 1024 * 1024).toFloat() && bytes <= Float.MAX_VALUE) {
            bpsValue = bytes / (1024 * 1024 * 1024).toFloat()
            unitStr = "GB"
        } else if (bytes >= (1024 * 1024).toFloat() && bytes <= (1024 * 1024 * 1024).toFloat()) {
            bpsValue = bytes / (1024 * 1024).toFloat()
            unitStr = "MB"
        } else {
            bpsValue = bytes / 1024.toFloat()
            unitStr = "KB"
        }
        val receiveText: AppCompatTextView =
            screenInformationView.findViewById<AppCompatTextView>(ViewIds.screenInfoReceivedData)
        // %3.02f gives two decimals with a width of at least three; String.format uses the default
        // locale, so the decimal separator can vary.
        receiveText.text = String.format(
            "%s : %3.02f%s",
            context.getString(R.string.RS_RECEIVED_DATA),
            bpsValue,
            unitStr
        )
    }

    /**
     * A divider view: a background in a theme colour with no content, sized by the params the
     * caller sets.
     */
    fun createIconView(): AppCompatImageView {
        val icon = AppCompatImageView(context)
        icon.setBackgroundColor(
            SiteIconHelper.resolveThemeAttr(
                context,
                R.attr.RC_ptzDim45
            )
        )
        return icon
    }

    /**
     * A single-line label cut with an ellipsis at the end, 18sp, centred, in the theme's white.
     */
    fun createTextView(): AppCompatTextView {
        val text = AppCompatTextView(context)
        text.setTextColor(
            SiteIconHelper.resolveThemeAttr(
                context,
                R.attr.RC_white
            )
        )
        text.setLines(1)
        text.setEllipsize(TextUtils.TruncateAt.END)
        text.setTextSize(18f)
        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        return text
    }

    /**
     * Called from hide each time it runs.
     */
    interface ScreenInfoListener {
        fun onUpdate()
    }

    /**
     * Kind 0 is the close button and kind 1 is the overlay background; both hide, and any other
     * kind throws NullPointerException.
     */
    class ScreenInfoClickListener(private val kind: Int, private val target: Any?) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            when (kind) {
                0, 1 -> (target as ScreenInformationView).hide()
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * The defaults mark unknown values: -1 for the dimensions, the unknown codec, and "-" for the
     * text fields.
     */
    class StreamInfo {
        @JvmField var width: Int = -1
        @JvmField var height: Int = -1
        @JvmField var codec: RpType.VideoCodecType = RpType.VideoCodecType.VIDEO_CODEC_TYPE_UNKNOWN
        @JvmField var resolution: String = "-"
        @JvmField var bitrate: String = "-"
    }

    companion object {
        /**
         * Installed in init only until the hiding listener replaces it.
         */
        private val SCREEN_INFO_NO_OP_CLICK_LISTENER: View.OnClickListener =
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // do nothing...
                }
            }
    }
}
