// Stand-in for CustomGauge (pl.pawelkleczkowski.customgauge): an arc gauge - a grey track and the part up to
// the value drawn in a gradient from the start to the end point colour.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CustomGauge extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startValue = 0;
    private int endValue = 100;
    private int value;
    private int startAngle = 135;
    private int sweepAngle = 270;
    private int pointStartColor = Color.BLUE;
    private int pointEndColor = Color.BLUE;

    public CustomGauge(Context context) {
        this(context, null);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(stroke);
        valuePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        this.value = Math.max(startValue, Math.min(endValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setPointColors(int pointStartColor, int pointEndColor) {
        this.pointStartColor = pointStartColor;
        this.pointEndColor = pointEndColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, startAngle, sweepAngle, false, trackPaint);
        valuePaint.setShader(new LinearGradient(oval.left, 0, oval.right, 0, pointStartColor, pointEndColor, Shader.TileMode.CLAMP));
        float share = endValue > startValue ? (value - startValue) / (float) (endValue - startValue) : 0f;
        canvas.drawArc(oval, startAngle, sweepAngle * share, false, valuePaint);
    }
}
