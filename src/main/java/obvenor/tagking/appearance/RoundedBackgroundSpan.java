package obvenor.tagking.appearance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;

/**
 * Draws a tag's text over a rounded background. All spans of a group share one colour list, one
 * colour per tag in display order; a span draws the colour of its own tag, whose position is the
 * number of tags ("#name" followed by two spaces) that start before its range.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final ArrayList<Integer> bgColors;
    private final int textColor;
    private final float radius;
    private final float padding;

    public RoundedBackgroundSpan(Context context, ArrayList<Integer> bgColors, int textColor) {
        this.bgColors = bgColors;
        this.textColor = textColor;
        float density = context.getResources().getDisplayMetrics().density;
        radius = 8 * density;
        padding = 6 * density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int position = 0;
        for (int i = 0; i < start; i++) {
            if (text.charAt(i) == '#') position++;
        }
        paint.setColor(bgColors.get(position));
        canvas.drawRoundRect(new RectF(x, top, x + getSize(paint, text, start, end, null), bottom), radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }
}
