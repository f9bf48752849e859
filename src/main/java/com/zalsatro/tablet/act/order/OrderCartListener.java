package com.zalsatro.tablet.act.order;

/**
 * Implemented by OrderCartActivity, which passes itself to its cart list adapter.
 */
public interface OrderCartListener {
	/**
	 * listener allowing to notify parent of any cart modification (includes
	 * line removal, line quantity adjustment)
	 */
	public void OnModifyCart();
}
