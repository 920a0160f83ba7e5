package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.Serializable;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

/**
 * Draws the map markers of events, from the rule that raised them: a round sign in the colour of
 * the rule's action (alarm red, warning orange) with the limit written inside. A selected marker
 * is drawn larger.
 */
public class RuleData implements Serializable {
    // Action values of a rule
    public static final int ACTION_WARNING = 1;
    public static final int ACTION_ALARM = 2;

    // AnalogConditionValueRelation values of a rule
    public static final int RELATION_GREATER = 1;
    public static final int RELATION_LESS = 2;

    private static final int ALARM_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int WARNING_COLOR = Color.rgb(0xF5, 0x7C, 0x00);

    public RuleData() {
    }

    /**
     * The marker of an event of several exceeded limits: a speed limit sign with the road's limit,
     * or the exceeded kinds when the road has no limit.
     */
    public static Bitmap getBitmap(Context context, String eventTypes, int roadSpeedLimit, boolean selected) {
        String label = roadSpeedLimit > 0 ? Integer.toString(roadSpeedLimit) : (eventTypes != null ? eventTypes : "!");
        return drawSign(context, ALARM_COLOR, label, selected);
    }

    /**
     * The marker of an event of one rule: for speeding the limit, for an analog condition the
     * relation and value (e.g. ">90"), for a corridor whether the object was inside it.
     */
    public static Bitmap getBitmap(Context context, int action, int ruleType, int analogConditionValueRelation, int value,
                                   boolean isCorridorInside, boolean selected) {
        String label;
        if (ruleType == ClientSimpleEventData.RULE_TYPE_SPEEDING) {
            label = Integer.toString(value);
        } else if (value != 0) {
            label = relationSign(analogConditionValueRelation) + value;
        } else {
            label = isCorridorInside ? "IN" : "!";
        }
        return drawSign(context, action == ACTION_ALARM ? ALARM_COLOR : WARNING_COLOR, label, selected);
    }

    private static String relationSign(int relation) {
        switch (relation) {
            case RELATION_GREATER:
                return ">";
            case RELATION_LESS:
                return "<";
            default:
                return "";
        }
    }

    private static Bitmap drawSign(Context context, int color, String label, boolean selected) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round((selected ? 36 : 28) * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float ring = size / 8f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - ring / 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - ring / 2f, paint);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
        text.setTextSize((size - 2 * ring) * (label.length() > 2 ? 0.38f : 0.5f));
        Rect bounds = new Rect();
        text.getTextBounds(label, 0, label.length(), bounds);
        canvas.drawText(label, size / 2f, size / 2f + bounds.height() / 2f, text);
        return bitmap;
    }
}
