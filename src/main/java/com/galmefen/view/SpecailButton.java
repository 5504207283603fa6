/*
 * A centred, clickable text cell whose text and icon come only from layout attributes, since its
 * one constructor needs an AttributeSet.
 */
package com.galmefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One labelled cell of the wallet grid: its text (and an optional drawableTop icon) comes from
 * the layout, and it is clickable like a button.
 */
public class SpecailButton extends TextView {

	public SpecailButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}
}
