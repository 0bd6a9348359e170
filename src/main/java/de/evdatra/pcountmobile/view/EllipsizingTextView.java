/*
 * Sets end truncation in its only constructor, which takes just a Context, so the view is built in
 * code rather than inflated from XML.
 */
package de.evdatra.pcountmobile.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A TextView whose text, when cut at its max lines, ends in an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

}
