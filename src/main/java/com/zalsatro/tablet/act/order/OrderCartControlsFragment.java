/*
 * Supplies the cart's control panel as a fragment whose view is the inflated order_cart_controls
 * layout.
 */
package com.zalsatro.tablet.act.order;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatro.tablet.R;

/**
 * this fragment shows the shopping cart controls
 */
public class OrderCartControlsFragment extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Passing false leaves the job of attaching the view to the container to the fragment
		// manager.
		View controlsView = inflater.inflate(R.layout.order_cart_controls, container, false);
		return controlsView;
	}

}
