/*
 * An ImageView subclass with only the two-argument constructor that layout inflation uses; it adds
 * no behaviour of its own.
 */
package com.tordator.soymaratonista.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a full-screen gallery page.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
