/*
 * Holds getOrderPrice, which returns 0 for any cart passed in.
 */
package com.zalsatro.tablet.services;

import com.zalsatro.tablet.model.Cart;

public class OrdersProcessor {

	public double getOrderPrice(Cart order) {
		return 0;
	}

}
