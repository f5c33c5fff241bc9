package app.schedule

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** Draws its text in [accentColor] over a rounded underline of [underlineColor]. */
class AccentSpan(
    private val accentColor: Int,
    private val underlineColor: Int,
    private val thickness: Float,
    private val offset: Float,
    private val radius: Float,
) : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Fills fm with the paint's own metrics, so the span leaves the line height unchanged.
        if (fm != null) paint.getFontMetricsInt(fm)
        return paint.measureText(text, start, end).roundToInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val width = paint.measureText(text, start, end)
        // The paint is shared with the rest of the layout. Its color is restored at the end, so
        // later text keeps its color.
        val color = paint.color
        paint.color = underlineColor
        // The underline runs from y+offset to y+offset+thickness. For example, y=100, offset=4 and
        // thickness=3 give 104 to 107.
        canvas.drawRoundRect(x, y + offset, x + width, y + offset + thickness, radius, radius, paint)
        paint.color = accentColor
        canvas.drawText(text ?: "", start, end, x, y.toFloat(), paint)
        paint.color = color
    }
}
