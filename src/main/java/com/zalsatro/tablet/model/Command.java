/*
 * Bundles an icon id, a title id and the target class for an intent, all set in the constructor.
 */
package com.zalsatro.tablet.model;

public class Command {
	int iconId;
	int titleId;
	Class<?> intentTarget;
	
	public Command(int iconId, int titleId, Class<?> intentTarget){
		this.iconId = iconId;
		this.titleId = titleId;
		this.intentTarget = intentTarget;
	}

	public int getIconId() {
		return iconId;
	}

	public int getTitleId() {
		return titleId;
	}

	public Class<?> getIntentTarget() {
		return intentTarget;
	}
}
