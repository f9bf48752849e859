/*
 * Dialog showing one large image, a status line and a product info pane, with previous and next
 * buttons. The buttons move nothing here: they are passed as left-to-right or right-to-left swipes
 * to the SwipeInterface attached with attachMaster. The caller sets the position and total and
 * calls updateStatus to refresh the status text.
 */
package com.zalsatro.tablet.act.gallery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.ProductBase;

public class GalleryDetailViewDialog extends Dialog implements View.OnClickListener {

	int currentPosition;
	int total;

	public GalleryDetailViewDialog(Context context) {
		super(context);
		
		setContentView(R.layout.gallery_image_detail);
		setCancelable(true);

		// Set the next and prev buttons logic
		ImageButton btn = (ImageButton) findViewById(R.id.btnPrevious);
		btn.setOnClickListener(this);
		btn = (ImageButton) findViewById(R.id.btnNext);
		btn.setOnClickListener(this);
	}

	public ImageView getImageView() {
		// Get the big imageview
		ImageView img = (ImageView) findViewById(R.id.ImageViewFullScreen);
		return img;
	}
	public void setCurrentPosition(int position) {
		currentPosition = position;
	}
	public int getCurrentPosition() {
		return currentPosition;
	}
	private SwipeInterface master;
	public void attachMaster(SwipeInterface frag) {
		master = frag;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void updateStatus() {
		TextView tv = (TextView) findViewById(R.id.textViewStatus);
		// currentPosition is 0-based, so position 2 of 10 shows "3 / 10".
		tv.setText(String.format("%d / %d", currentPosition+1, total) );
	}
	
	/** Next and Prev buttons - start **/
	@Override
	public void onClick(View v) {
		int direction = 0;
		if (v.getId() == R.id.btnPrevious) {
			direction = -1;
		} else if (v.getId() == R.id.btnNext) {
			direction = 1;
		}
		changeDirection(direction);
	}
	/**
	 * -1 maps to onLeftToRight and 1 to onRightToLeft. 0, which comes from any other view, or a
	 * missing master does nothing.
	 */
	private void changeDirection(int direction) {
		if (master != null) {
			if (direction == -1) {
				master.onLeftToRight(null);
			} else if (direction == 1) {
				master.onRightToLeft(null);				
			}
		}
	}
	/** Next and Prev buttons - end **/
	
	public void setRightPaneInfo(ProductBase pb) {
		TextView tv = (TextView) findViewById(R.id.tv_sku);
		tv.setText(pb.getSku());
		
		tv = (TextView) findViewById(R.id.tv_name);
		tv.setText(pb.getName());
		
		tv = (TextView) findViewById(R.id.tv_price);
		// The price is concatenated unformatted, followed by a euro sign.
		tv.setText(pb.getPrice() + " €");
		
		tv = (TextView) findViewById(R.id.tv_prodtype);
		tv = (TextView) findViewById(R.id.tv_dimensions);
		tv = (TextView) findViewById(R.id.tv_material);
	}
	

}
