/*
 * Shows the products of one category and subcategory as a grid of cells, each with a thumbnail, a
 * price, a promo star and a basket marker, and opens a detail activity for a tapped product.
 * onCreate fetches the product list from the hosting GalleryFragmentActivity and publishes it
 * through CECTabletApp. onCreateView reads the column count and the loading mode from stored
 * preferences and builds the ImageAdapter, which reads productsList directly. Thumbnails load
 * either synchronously in getView or in a BitmapWorkerTask, whose AsyncDrawable placeholder ties
 * each ImageView to its pending task so that recycled cells cancel stale loads. currentPosition is
 * shared by grid taps and swypeDetail, which steps to neighbouring products.
 */
package com.zalsatro.tablet.act.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryFragment extends Fragment {

    private final String LOG_TAG = this.getClass().getSimpleName();
    public static final String ARG_CATEGORY = "_prod_category";
    public static final String ARG_SUB_CATEGORY = "_prod_subcategory";
    /**
     * These stay null if the arguments lack either key; productsList then also stays null and the
     * adapter reports zero cells.
     */
    String category,subCategory;
    ImageAdapter adapter;
    private Bitmap noImagebitmap;
    /**
     * Read by the adapter, the click listener and swypeDetail; positions in the grid are indexes
     * into this list.
     */
    List<ProductBase> productsList = null;
    /**
     * Edge length in pixels requested for async thumbnails; it is set in onCreateView before any
     * task runs.
     */
    int mThumbSize;
    int mThumbView;
    int currentPosition;

    @Override
    public void onCreate( Bundle savedInstanceState ){

        super.onCreate(savedInstanceState);
        // args
        if(getArguments().containsKey(ARG_CATEGORY) &&
           getArguments().containsKey(ARG_SUB_CATEGORY)){

           // Both keys must be present, otherwise nothing is fetched.
           category = getArguments().getString(ARG_CATEGORY);
           subCategory = getArguments().getString(ARG_SUB_CATEGORY);

           // Fetch products
           productsList = ((GalleryFragmentActivity)getActivity()).getProducts(category, subCategory);
           // The list stays published app-wide until onDestroy resets it to null.
           CECTabletApp.setCurrentProductList(productsList);
       }

    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        CECTabletApp.setCurrentProductList(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinding the cells on resume refreshes state that getView reads live, such as the
        // basket marker from the current cart, after returning from the detail activity.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState){
        final View rootView = inflater.inflate(R.layout.gallery_fragment_items_detail, container, false);

        // Preload a generic image while loading
        noImagebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);

        // Finaly display grid
        final GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
        if(gridview != null) {

            PermanentStorageService ps = new PermanentStorageService();
            // The defaults apply when nothing is stored: 3 columns and async loading on (1).
            int columns = ps.GetIntValue("_GalleryColumns", 3);
            int async  = ps.GetIntValue("_GalleryAsync2", 1);

            // columns and async loading from preferences
            gridview.setNumColumns(columns);
            // Example: 3 columns gives 300 px thumbnails; any other count, such as 2 or 4, gives
            // 500 px.
            mThumbSize=(columns==3 ? 300 : 500);

            // Any positive stored value enables background loading; 0 or a negative value makes
            // getView decode on the UI thread.
            adapter = new ImageAdapter(getActivity(),mThumbSize,async>0);

            gridview.setAdapter(adapter);
            currentPosition=0;
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Remembering the tapped index lets swypeDetail continue from it.
                    currentPosition=position;
                    ProductBase pb = productsList.get(currentPosition);
                    if(pb != null)
                        startGalleryLevel2(pb.getSku(), currentPosition);
                }
            });
        }

        return rootView;
    }

    private void startGalleryLevel2(String sku, int currentSkuIdx){
        // Build navigation driver
        final Intent intent = new Intent(getActivity(), com.zalsatro.tablet.act.gallery.GalleryLevel2Activity.class);
        // The driver carries the sku, its index, the list size and the category path to
        // GalleryLevel2Activity as an intent extra.
        GalleryNavigationDriver gnd = new GalleryNavigationDriver(TabletSocadisSqliteDAL.GroupingMode.CATALOG);
        gnd.setSku(sku);
        gnd.setCurrentPosition(currentSkuIdx);
        gnd.setTotalItems(productsList.size());
        gnd.setGalleryCategory(category);
        gnd.setGallerySubCategory(subCategory);
        gnd.setTotalItems(productsList.size());
        intent.putExtra("_CURRENT_NAVIGATION_DRIVER", gnd);
        // Started from the host activity with request code 1977, so the result reaches the
        // activity's onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, 1977);
    }

    // IMAGES DOWNLOAD ...
	public void loadBitmap( String fileName, ImageView imageView) {
		// A new task starts only when no task for the same file is already attached to this view.
		if (cancelPotentialWork(fileName, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable =
					new AsyncDrawable(getResources(), noImagebitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(fileName);
		}
	}

	/**
	 * Returns a task only while the view still shows an AsyncDrawable; once onPostExecute sets the
	 * real bitmap, this yields null.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
	   if (imageView != null) {
	       final Drawable drawable = imageView.getDrawable();
	       if (drawable instanceof AsyncDrawable) {
	           final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	           return asyncDrawable.getBitmapWorkerTask();
	       }
	    }
	    return null;
	}

    public static boolean cancelPotentialWork( String fileName, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		  if (bitmapWorkerTask != null) {
			    final String bitmapFilename = bitmapWorkerTask.fileName;
			    // Example: a recycled cell pending "a.jpg" and asked for "b.jpg" cancels the old
			    // task and returns true; asked for "a.jpg" again, it returns false. bitmapFilename
			    // is null until doInBackground runs, so a task still queued is cancelled even for
			    // the same file.
			    if ((bitmapFilename == null) || (fileName.compareTo(bitmapFilename)!=0)) {
			        bitmapWorkerTask.cancel(true);
			    } else {
			        // The same work is already in progress
			        return false;
			    }
			}
		  // No task associated with the ImageView, or an existing task was cancelled
		  return true;
	}

	// Move to next or previous sku
	public void swypeDetail(int direction){

		// No list means no navigation.
		if(productsList != null){

			if(direction == -1){

				// Moving back stops at the first product and moving forward stops at the last; any
				// other direction value is ignored. Each step opens a new detail activity.
				if(currentPosition > 0){
					currentPosition--;
					ProductBase pb = productsList.get(currentPosition);
					if(pb != null){
						startGalleryLevel2(pb.getSku(),currentPosition);
					}
				}

			}else if(direction == 1){

				if(currentPosition < productsList.size()-1){
					currentPosition++;
					ProductBase pb = productsList.get(currentPosition);
					if(pb != null){
						startGalleryLevel2(pb.getSku(),currentPosition);
					}
				}

			}
		}

	}


    // ASYNC
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Weak so that a finished or scrolled-away cell is not kept alive by a running task.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String fileName = null;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground( String... params) {
	    	// fileName is assigned here on the background thread and read by cancelPotentialWork
	    	// on the UI thread.
	    	fileName = params[0];
	        // The same size is used for width and height.
	        return CECTabletApp.getImageProvider().getImage(fileName, mThumbSize, mThumbSize);
	    }

	    // Once complete, see if ImageView is still around and set bitmap.
	    @Override
	    protected void onPostExecute( Bitmap bitmap) {
	        // A null result leaves the placeholder in place.
	        if (imageViewReference != null && bitmap != null) {
	            final ImageView imageView = imageViewReference.get();
	            if (imageView != null) {
	                imageView.setImageBitmap(bitmap);
	            }
	        }
	    }
	}

	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak so that the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

    // CUSTOM CELL
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * These defaults are used only by the single-argument constructor.
         */
        int imagesize=200;
        boolean async=false;
        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {

        	mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        public ImageAdapter(Context c,int imagesize,boolean async) {

        	mContext = c;
            mInflater =  LayoutInflater.from(mContext);
            this.imagesize=imagesize;
            this.async=async;
        }

        public int getCount() {
            if(productsList != null){
                Log.i(LOG_TAG, "getCount: "+productsList.size());
                return productsList.size();
            }
            return 0;
        }

        public Object getItem( int position) {
	        if(productsList != null){
	        	return productsList.get(position);
	        }
	        return null;
        }

        public long getItemId( int position) {
            // Every item reports id 0.
            return 0;
        }

        public View getView( int position,  View convertView,  ViewGroup parent) {

            ViewHolder holder;

			if ( convertView == null ) {

				// A cell is inflated only when there is none to recycle; the holder caches its
				// child views in the tag.
				convertView =  mInflater.inflate( R.layout.gallery_cell_photogrid, null );
        		holder = new ViewHolder( );

        		FrameLayout ll = (FrameLayout) convertView.findViewById( R.id.frameLayout);
                // The cell height is the thumbnail size plus 20 px, for example 300 gives 320.
                LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, imagesize+20);
	            ll.setLayoutParams(lp);

	            holder.picto = (ImageView) convertView.findViewById(R.id.picto);
                holder.tvUnitPrice = (TextView)convertView.findViewById( R.id.tvUnitPrice);
                holder.imgStar = (ImageView)convertView.findViewById( R.id.star);
                holder.imgBasket = (ImageView)convertView.findViewById( R.id.basket);

	            convertView.setTag( holder );
            } else {
        		holder = (ViewHolder) convertView.getTag();
            }


            // getItem returns null when there is no list, and the cell is then returned unfilled.
            final ProductBase pb = (ProductBase)getItem(position);
            if(pb == null)
            	return convertView;

            // picto
            String filename = "";
            // With more than one image, the first entry of the image list is used; otherwise
            // getImage is used.
            if( pb.getImagecount() > 1 ) {
                filename = pb.getImageList()[0];
            }
            else {
            	filename = pb.getImage();
            }

            if (async==true){
            	loadBitmap(filename, holder.picto);
            }
            else {
            	// The image import makes no 500 wide thumbnail: the image is loaded at the cell size.
            	Bitmap bmp = CECTabletApp.getImageProvider().getImage(filename, imagesize, imagesize);
                // If no image is returned, the cell falls back to the generic placeholder.
                if ( bmp != null ) {
                	holder.picto.setImageBitmap(bmp);
                } else {
                	holder.picto.setImageBitmap(noImagebitmap);
                }
            }

            double price; // unit price to display
            int fontColor;
            int resStarId = -1;
            String offer = pb.getOffer();
            // The offer must not be null. The three promo codes P, DS and DDS apply the same
            // discount and differ only in colour and star icon. Example: a price of 20.00 with a
            // 25 percent discount gives 20.00 * 75 / 100 = 15.00.
            if(offer.equals("P")) {
            	 // price*(1 - [disc group %] / 100 )
                int discPercent = pb.getItemDiscGroupPercentage();
                price = (pb.getPrice() * (100.00 - discPercent)) / 100.00;
                fontColor=getResources().getColor(R.color.orange);
                resStarId=R.drawable.icon_promo_orange;
            }
            else if(offer.equals("DS")){ // price*(1 - [disc group %] / 100)
            	int discPercent = pb.getItemDiscGroupPercentage();
                price = (pb.getPrice() * (100.00 - discPercent)) / 100.00;
                fontColor=getResources().getColor(R.color.red);
                resStarId=R.drawable.icon_promo_red;
            }
            else if(offer.equals("DDS")){ // price*(1 - [disc group %] / 100)
            	int discPercent = pb.getItemDiscGroupPercentage();
                price = (pb.getPrice() * (100.00 - discPercent)) / 100.00;
                fontColor=getResources().getColor(R.color.yellow);
                resStarId=R.drawable.icon_promo_yellow;
            }
            else {
            	price=pb.getPrice();
            	fontColor=getResources().getColor(R.color.black);
            }

            holder.tvUnitPrice.setTextColor(fontColor);
            // Shown as the sku, the price to two decimals and a euro sign, such as "AB12 15.00€";
            // the decimal separator follows the default locale.
            holder.tvUnitPrice.setText(String.format("%s %.2f%s", pb.getSku(),price,'\u20AC'));

            // Hide price
            holder.tvUnitPrice.setVisibility(pb.isInStock() ? View.VISIBLE : View.INVISIBLE);
            // Out-of-stock items hide the price and the picture with INVISIBLE, which keeps the
            // cell's space in the grid.
            holder.picto.setVisibility(pb.isInStock() ? View.VISIBLE : View.INVISIBLE);

            // star
            holder.imgStar.setVisibility(resStarId>=0 ? View.VISIBLE : View.INVISIBLE);
            // resStarId stays -1 for products without a promo code, so no icon is set.
            if(resStarId>=0){
            	holder.imgStar.setBackgroundResource(resStarId);
            }

            // basket
            boolean isProductInBasket=false;
            // With no current cart, the basket marker is hidden.
            Cart cart=CECTabletApp.getCurrentCart();
            if(cart != null){
            	isProductInBasket=cart.isProductInsideCart(pb.getSku());
            }
            else {
                isProductInBasket=false;
            }
            holder.imgBasket.setVisibility(isProductInBasket ? View.VISIBLE :View.INVISIBLE );


            return convertView;
        }

        /**
         * Caches the cell's child views so that recycled cells skip findViewById.
         */
        class ViewHolder {
            ImageView picto;
            TextView tvUnitPrice;
            ImageView imgStar;
            ImageView imgBasket;
        }
    }

}
