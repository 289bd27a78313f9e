package com.alnoza.stylebaby;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the editor's titles and labels; their look comes from the style they are
 * given (CustomFontAlexBrush_Medium).
 */
public class EditorMasterCustomTextView extends TextView {

    public EditorMasterCustomTextView(Context context) {
        super(context);
    }

    public EditorMasterCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
