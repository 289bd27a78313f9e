package com.alnoza.cutecam.text;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with adjustable space between letters (a stretched no-break space after each letter,
 * kept across setText) and an opacity for its text.
 */
public class LetterSpacingTextView extends TextView {

	// No field initializers: TextView's constructor calls setText before they would run.
	private float spacing;
	private CharSequence originalText;
	private BufferType bufferType;
	private boolean alphaSet;
	private int textAlpha;

	public LetterSpacingTextView(Context context) {
		super(context);
	}

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The space after each letter, in tenths of a no-break space's width; 0 leaves the text as it is. */
	public void setSpacing(float spacing) {
		this.spacing = spacing;
		setText(originalText, bufferType);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		originalText = text == null ? "" : text;
		bufferType = type;
		if (spacing <= 0 || originalText.length() < 2) {
			super.setText(originalText, type);
			return;
		}
		SpannableStringBuilder spaced = new SpannableStringBuilder();
		for (int i = 0; i < originalText.length(); i++) {
			spaced.append(originalText.subSequence(i, i + 1));
			if (i + 1 < originalText.length() && originalText.charAt(i) != '\n'
					&& originalText.charAt(i + 1) != '\n') {
				spaced.append('\u00A0');
				spaced.setSpan(new ScaleXSpan(spacing / 10f), spaced.length() - 1, spaced.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		super.setText(spaced, BufferType.SPANNABLE);
	}

	/** Sets the text's opacity, 0 (clear) to 255 (solid); later text colours keep it. */
	@Override
	public boolean onSetAlpha(int alpha) {
		alphaSet = true;
		textAlpha = Math.max(0, Math.min(255, alpha));
		super.setTextColor(getTextColors().withAlpha(textAlpha));
		return true;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(alphaSet ? Color.argb(textAlpha, Color.red(color), Color.green(color), Color.blue(color))
				: color);
	}
}
