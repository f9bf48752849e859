/*
 * Fragment whose view is the order controls layout, inflated without attaching to the container,
 * because the fragment manager adds it itself.
 */
package com.zalsatro.tablet.act.order;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatro.tablet.R;

public class OrderControlsFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View controlsView = inflater.inflate(R.layout.order_controls, container, false);
		
		return controlsView;
	}

}
