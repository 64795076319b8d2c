package com.selrozo.quanliren.custom.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat text field; emoji are plain unicode text inserted at the cursor.
 */
public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void insertEmoticon(String emoji) {
        getText().insert(Math.max(0, getSelectionStart()), emoji);
    }
}
