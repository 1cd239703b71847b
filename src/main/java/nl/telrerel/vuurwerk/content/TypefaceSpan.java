/*
 * A span that loads a font from the assets once, in its constructor. It applies the font both when
 * text is measured and when it is drawn, so layout widths match the drawn glyphs.
 */
package nl.telrerel.vuurwerk.content;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a text's typeface to a font file from the assets.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	public TypefaceSpan(Context context, String assetFont) {
		typeface = Typeface.createFromAsset(context.getAssets(), assetFont);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
	}
}
