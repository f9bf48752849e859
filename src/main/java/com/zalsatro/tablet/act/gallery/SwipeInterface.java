/*
 * Declares three callbacks, each receiving the View it concerns.
 */
package com.zalsatro.tablet.act.gallery;

import android.view.View;

public interface SwipeInterface {
	
	public void onClick(View v);

	public void onRightToLeft(View v);
	
	public void onLeftToRight(View v);

}
