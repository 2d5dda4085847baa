/*
 * A TextView that, outside the layout editor's edit mode, loads a bold font file from the app's
 * assets each time it is constructed and sets it as its typeface.
 */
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
			String fontName = "fonts/ITCAvantGardePro-Bold.otf";
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					fontName);
			setTypeface(typeface);
		}
	}

}
