package com.zalsatro.tablet.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalImageProvider {

	final static String LOG_TAG = "LocalImageProvider";

	public LocalImageProvider(Context context) {

		StorageUtils.getCacheDirectory(context);

		// Placeholders are icon_alert while loading and no_image for an empty URI or a failed
		// load; decoded bitmaps are kept in the memory cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						context.getResources().getDrawable(R.drawable.icon_alert)) // resource
																					// or
																					// drawable
				.showImageForEmptyUri(
						context.getResources().getDrawable(R.drawable.no_image)) // resource
																					// or
																					// drawable
				.showImageOnFail(R.drawable.no_image) // resource or drawable
				.cacheInMemory(true).build();

		// Loader worker threads run at NORM_PRIORITY - 2, that is 3, below the normal priority of
		// 5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2).build();
		
		// init configures the process-wide singleton that every method here reaches through
		// getInstance.
		ImageLoader.getInstance().init(config);

	}

	/**
	 * Loads the full-size image synchronously on the calling thread; any exception is logged and
	 * null is returned.
	 */
	public Bitmap getImage(String image) {
		Bitmap res = null;
		try {
			res = ImageLoader.getInstance().loadImageSync(
					getImagePath(image));
		} catch (Exception ex) {
			Log.e("localImageProvider", "getImage:" + ex.getMessage());
		}

		return res;
	}

	public Bitmap getImage(String image, int reqWidth, int reqHeight) {

		Bitmap res = null;
		try {
			getImagePathNoFileSuffix(image);
			// ImageSize gives the loader the target dimensions to scale the decode toward.
			res = ImageLoader.getInstance().loadImageSync(getImagePath(image),
					new ImageSize(reqWidth, reqHeight));
		} catch (Exception ex) {
			Log.e("localImageProvider", "getImage:" + ex.getMessage());
		}

		return res;
	}

	public Bitmap getImageThumbnail(String image, int reqWidth, int reqHeight) {
		Bitmap res = null;

		String filePath = getOutputThumbPath(image, reqWidth);

		File file = new File(filePath);
		// Returns null without touching the loader when createThumbnail has not yet written a
		// thumbnail of this width.
		if (!file.exists()) {
			// image thumbnail does not exist
			return null;
		}

		try {
			res = ImageLoader.getInstance().loadImageSync(getImagePath(image),
					new ImageSize(reqWidth, reqHeight));
		} catch (Exception ex) {
			Log.e("localImageProvider", "getImage:" + ex.getMessage());
		}

		return res;
	}

	/**
	 * Frees the bitmap the view currently shows: the view is cleared first so it never draws a
	 * recycled bitmap, and non-bitmap drawables or already recycled bitmaps are left alone.
	 */
	public void recycleOldBitamp(ImageView imageView) {
		Drawable prevDrawable = imageView.getDrawable();
		if (prevDrawable != null && prevDrawable instanceof BitmapDrawable) {
			BitmapDrawable prevBitmapDrawable = (BitmapDrawable) prevDrawable;
			if (prevBitmapDrawable != null) {
				Bitmap bitmap = prevBitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					imageView.setImageBitmap(null);
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Picks the largest power-of-two sample size whose halved dimensions still exceed both
	 * requested ones. Example: height 2000, width 1000, 200x200 requested gives halves 1000 and
	 * 500; 1 passes, 2 passes (500, 250), 4 fails (250, 125), so 4 is returned and the decode is
	 * 500x250. Returns 1 when the image already fits.
	 */
	public int calculateInSampleSize(

	BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and weight larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Writes a JPEG thumbnail scaled by calculateInSampleSize unless one for this width already
	 * exists; failures are logged, not thrown.
	 */
	public void createThumbnail(String image, int dstWidth, int dstHeight) {

		final String imagePath = getImagePathNoFileSuffix(image);

		final boolean display_msg = false;

		final String pathOfOutputImage = getOutputThumbPath(image, dstWidth);
		File thumb = new File(pathOfOutputImage);
		if (thumb.exists()) {

			if (display_msg)
				Log.i(LOG_TAG, "thumbnail is already present - skip creation for "
						+ image);

			return;
		}

		try {

			InputStream in = new FileInputStream(imagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// calc inSampleSize from the decoded bounds
			int inSampleSize = calculateInSampleSize(options, dstWidth,
					dstHeight);
			in = new FileInputStream(imagePath);
			// The second pass uses a reopened stream and fresh options, decoding pixels at about
			// 1/inSampleSize of each raw dimension.
			options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			Bitmap resizedBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

			if (resizedBitmap == null) {
				Log.e(LOG_TAG, "thumbnail: cannot decode " + image);
				return;
			}

			try {
				// The thumbnail is stored as quality-60 JPEG whatever the source format.
				FileOutputStream out = new FileOutputStream(pathOfOutputImage);
				// If decoding failed, resizedBitmap is null; that case returns above, before the
				// output file is created.
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
				out.flush();
				out.close();

				if (display_msg)
					Log.i(LOG_TAG, "thumbnail - creation done");
			} catch (Exception e) {
				Log.e(LOG_TAG, "thumbnail:" + e.getMessage(), e);
			}

		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "thumbnail File not found: " + image);
		} catch (IOException e) {
			Log.e(LOG_TAG, "thumbnail:" + e.getMessage(), e);
		}

	}

	/**
	 * Inserts _<thumbSize> before the last dot: photo.jpg with 200 becomes photo_200.jpg, a.b.jpg
	 * becomes a.b_200.jpg; a name without a dot is kept as is. Creates the IMGTHUMB folder as a
	 * side effect.
	 */
	private String getOutputThumbPath(String image, int thumbSize) {

		// compute target file name
		int dotIndex = image.lastIndexOf(".");
		String thumbFilename;
		if (dotIndex >= 0) {
			thumbFilename = String.format("%s_%d%s",
					image.substring(0, dotIndex), thumbSize,
					image.substring(dotIndex));
		} else {
			thumbFilename = image;
		}

		File sdImageMainDirectory = new File(CECTabletApp.getFolderPath("IMGTHUMB"));
		sdImageMainDirectory.mkdirs();

		File outputFile = new File(sdImageMainDirectory, thumbFilename);

		return outputFile.getPath();
	}

	public  String getImagePath(String image) {
		File sdImageMainDirectory = new File(CECTabletApp.getFolderPath("IMG"));
		sdImageMainDirectory.mkdirs();
		File outputFile = new File(sdImageMainDirectory, image);
		if (!outputFile.exists()) {
			Log.w("getImagePath", "file does not exists.");
		}
		return "file://" + outputFile.getPath();
	}

	/**
	 * Same lookup as getImagePath but returns the plain filesystem path that FileInputStream
	 * needs.
	 */
	public String getImagePathNoFileSuffix(String image) {
		File sdImageMainDirectory = new File(CECTabletApp.getFolderPath("IMG"));
		sdImageMainDirectory.mkdirs();
		File outputFile = new File(sdImageMainDirectory, image);
		if (!outputFile.exists()) {
			Log.w("getImagePath", "file does not exists.");
		}
		return outputFile.getPath();
	}

	/**
	 * Loads synchronously on the calling thread, then sets the result on the view.
	 */
	public void displayImage(String image, ImageView im1, int width, int height) {
		Bitmap bmp = null;

		bmp = ImageLoader.getInstance().loadImageSync(
				getImagePath(image),
				new ImageSize(width, height));
		
		im1.setImageBitmap(bmp);
	}
}
