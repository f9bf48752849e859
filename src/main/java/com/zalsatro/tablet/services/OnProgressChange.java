/*
 * Callback that receives a progress value as an int percent.
 */
package com.zalsatro.tablet.services;

public interface OnProgressChange {
	void progressChanged(int currentPercent);
}
