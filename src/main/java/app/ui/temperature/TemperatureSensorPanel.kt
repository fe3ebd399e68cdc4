/*
 * Inflates a sensor panel into the given parent and fills its index and value columns with 64
 * pre-built text rows. Everything stays hidden until a caller fills and shows the rows it needs.
 * The close button or a tap on the panel calls hide, which clears expanded, notifies the
 * HideListener and sets every row and the panel itself to GONE.
 */
package app.ui.temperature

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import androidx.appcompat.widget.AppCompatTextView
import app.resource.ids.ViewIds
import app.site.ui.SiteIconHelper
import com.google.android.material.button.MaterialButton
import com.zennenor.android.inexmobileplus.R
import kotlin.properties.Delegates

class TemperatureSensorPanel(private val context: Context, layPartParent: ViewGroup, private val hideListener: HideListener) {
    private companion object {
        /**
         * Despite the name, this is used as the row height in dp: at a density of 2.0 it becomes
         * 72 px.
         */
        const val INDEX_CHAR_WIDTH = 36f // dp
        const val DEFAULT_NUMBER_VISIBLE_TEMPERATURE_SENSORS = 64
    }
    /**
     * Reading this before init assigns it throws; init sets it first, and sensorView2 is the
     * public way to read it.
     */
    private var sensorView: View by Delegates.notNull()

    /**
     * Parallel lists: entry i in each holds the same sensor's index and value views, and both
     * start GONE.
     */
    val indexViews     = ArrayList<AppCompatTextView>()
    val valueViews     = ArrayList<AppCompatTextView>()

    /**
     * Only init and hide write this, and both clear it; nothing in this class sets it to true.
     */
    var expanded = false

    interface HideListener {
        fun onHide()
    }

    val sensorView2: View get() = sensorView

    fun hide() {
        expanded = false
        // The listener runs before any view is hidden, so it sees the rows in their current state.
        hideListener.onHide()

        indexViews.forEach { view ->
            view.visibility = View.GONE
        }

        valueViews.forEach { view ->
            view.visibility = View.GONE
        }

        sensorView2.visibility = View.GONE
    }

    /**
     * Builds one row cell: white text on a single line, cut off with an ellipsis at the end, 18 sp
     * and centred.
     */
    private fun createTextView(): AppCompatTextView {
        val view = AppCompatTextView(context)
        val color = SiteIconHelper.resolveThemeAttr(
                context,
                R.attr.RC_white
            )
        view.setTextColor( color)
        view.setLines(1)
        view.ellipsize = TextUtils.TruncateAt.END
        view.textSize = 18F
        view.textAlignment = View.TEXT_ALIGNMENT_CENTER

        return view
    }

    init {
        val layOutParam = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val layOutInflater             = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        sensorView = layOutInflater.inflate(R.layout.layout_view_temperature_sensor, layPartParent, false)
        sensorView2.layoutParams = layOutParam
        layPartParent.addView(sensorView2)
        sensorView2.setOnClickListener(NoOpClickListener.NO_OP)

        // toInt truncates the pixel value, so a fractional result rounds down.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDEX_CHAR_WIDTH, context.resources.displayMetrics).toInt()

        // Each column's params object is shared by all 64 rows of that column, so changing it on
        // one row changes every row in the column.
        val indexParams = LayoutParams(LayoutParams.MATCH_PARENT, height)
        val valueParams = LayoutParams(LayoutParams.MATCH_PARENT, height)

        for (loop in 0 until DEFAULT_NUMBER_VISIBLE_TEMPERATURE_SENSORS) {
            val index = createTextView()
            index.layoutParams = indexParams
            index.gravity = Gravity.CENTER

            val value = createTextView()
            value.layoutParams = valueParams
            value.gravity = Gravity.CENTER

            indexViews.add(index)
            valueViews.add(value)

            sensorView2.findViewById<LinearLayout>(ViewIds.temperatureSensorIndexLayout).addView(index)
            sensorView2.findViewById<LinearLayout>(ViewIds.temperatureSensorValueLayout).addView(value)

            index.visibility = View.GONE
            value.visibility = View.GONE
        }

        sensorView2.visibility = View.GONE
        expanded = false

        sensorView2.findViewById<MaterialButton>(ViewIds.temperatureSensorCloseButton).setOnClickListener {
            hide()
        }

        // Replaces the NO_OP listener set above, so a tap anywhere on the panel hides it.
        sensorView2.setOnClickListener {
            hide()
        }
    }
}
