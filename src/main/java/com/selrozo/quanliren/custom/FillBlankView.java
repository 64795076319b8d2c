/*
 * EditText that hides its normal field look and draws COUNT boxes of its own instead. Every text
 * change is checked, and once the length reaches COUNT the listener's three-argument matched is
 * called with whether the text equals the string given to setOriginalText. onDraw reads getText on
 * every pass, so the boxes follow typing and deletion.
 */
package com.selrozo.quanliren.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText shown as a row of COUNT boxes, one typed character per box. When every box is
 * filled the listener gets the typed text and the original text.
 */
public class FillBlankView extends EditText {
    /**
     * Also the LengthFilter limit, so the text can never hold more characters than there are
     * boxes.
     */
    private static final int COUNT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String originalText;
    private OnTextMatchedListener listener;

    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        setSingleLine();
        setCursorVisible(false);
        // A transparent background and a hidden cursor leave only the boxes from onDraw visible.
        setBackgroundColor(0);
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setOnTextMatchedListener(OnTextMatchedListener listener) {
        this.listener = listener;
    }

    public void clearText() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires each time the text reaches COUNT characters, including after a delete and retype;
        // a null originalText never matches.
        if (listener != null && text.length() == COUNT) {
            String current = text.toString();
            listener.matched(current.equals(originalText), current, originalText);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Puts 8 dp between boxes. For example, width 400 px, no padding and density 2 give gap 16
        // and box (400 - 48) / 4 = 88 px.
        float gap = getResources().getDisplayMetrics().density * 8;
        float box = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (COUNT - 1)) / COUNT;
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        CharSequence text = getText();
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        for (int i = 0; i < COUNT; i++) {
            float left = getPaddingLeft() + i * (box + gap);
            paint.setStyle(Paint.Style.STROKE);
            // The box at index text.length(), the next one to fill, is highlighted while the view
            // has focus; when all boxes are filled, none is.
            paint.setColor(i == text.length() && isFocused() ? 0xFF3F51B5 : 0xFFBBBBBB);
            canvas.drawRect(left, top, left + box, bottom, paint);
            if (i < text.length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getCurrentTextColor());
                // Shifting the baseline by half of descent + ascent centres the glyph vertically
                // in the box.
                canvas.drawText(text, i, i + 1, left + box / 2, (top + bottom) / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }

    public interface OnTextMatchedListener {
        void matched(boolean isMatched, String originalText);

        void matched(boolean isMatched, String currentText, String originalText);
    }
}
