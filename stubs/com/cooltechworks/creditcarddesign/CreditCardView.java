// Stand-in for CreditCardView (com.cooltechworks.creditcarddesign): a card-shaped view that draws the holder
// name, expiry and the card number (all but the last four digits masked).
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws only the card's front face from plain canvas shapes; the library's view also has a back
 * side with the CVV that it can flip to.
 */
public class CreditCardView extends View {
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String cardHolderName = "";
    private String cardExpiry = "";
    private String cardNumber = "";

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardPaint.setColor(Color.rgb(0x1E, 0x3A, 0x5F));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setCardHolderName(String name) {
        this.cardHolderName = name != null ? name : "";
        invalidate();
    }

    public void setCardExpiry(String expiry) {
        this.cardExpiry = expiry != null ? expiry : "";
        invalidate();
    }

    public void setCardNumber(String number) {
        this.cardNumber = number != null ? number : "";
        invalidate();
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /** "**** **** **** 1234" for a 16-digit number. */
    String maskedNumber() {
        String digits = cardNumber.replaceAll("[^0-9*]", "");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) out.append(' ');
            out.append(i < digits.length() - 4 ? '*' : digits.charAt(i));
        }
        return out.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // the ID-1 card format is 85.60 x 53.98 mm
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (width * 53.98f / 85.60f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 12 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, cardPaint);
        float pad = radius * 1.5f;
        canvas.drawText(maskedNumber(), pad, getHeight() * 0.55f, textPaint);
        canvas.drawText(cardHolderName, pad, getHeight() - pad, textPaint);
        float expiryWidth = textPaint.measureText(cardExpiry);
        canvas.drawText(cardExpiry, getWidth() - pad - expiryWidth, getHeight() - pad, textPaint);
    }
}
