package com.alviria.topfanz.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// designmode always check for this
		if (!isInEditMode()) {
			String aFontName = "fonts/ITCAvantGardePro-Bold.otf";
			Typeface aTypeface = Typeface.createFromAsset(context.getAssets(),
					aFontName);
			setTypeface(aTypeface);
		}
	}

}
