/*
 * Runs as an IntentService that, for one request, downloads every image listed for every product
 * in the local database into the IMG folder, one entry at a time. onHandleIntent first deletes the
 * file named by the last path segment of the intent data and builds the URL list with
 * getImagesToDownload. For each entry it then either downloads, saves, marks the product and makes
 * a 300x500 thumbnail, or, when the "import" extra is false, only makes the thumbnail. A failure
 * in one entry is logged and the loop moves on, and at the end a Message carrying result and the
 * output path goes back through the Messenger extra if one was supplied.
 */
package com.zalsatro.tablet.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.model.ProductImageEntry;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadImagesService extends IntentService { 
	/**
	 * Sent to the caller as arg1 of the reply message.
	 */
	private int result = 0;
	private static String TAG = "DownloadImagesService";

	// Constructor 
	public DownloadImagesService() { 
		super("DownloadImagesService"); 
  	}
	
	public DownloadImagesService(String name) {
        super(name);
    }

  	// Will be called asynchronously by Android 
  	@Override
  	protected void onHandleIntent(Intent intent) {  		
  		Log.i(TAG, "============== DownloadImagesService ==============");
  		Log.i(TAG, "============== DownloadImagesService ==============");
  		Log.i(TAG, "============== DownloadImagesService ==============");
  		Log.i(TAG, "============== DownloadImagesService ==============");
  		Uri data = intent.getData();
  		// Defaults to true, so a request without the extra downloads images.
  		boolean importAndThumbnail = intent.getBooleanExtra("import", true);
  		String fileName = data.getLastPathSegment();
  		// Any old copy of the file named by the request is removed, and its path is returned to
  		// the caller at the end.
  		File output = new File(CECTabletApp.getFolderPath("IMG"), fileName);
  		if (output.exists())
  			output.delete();
	
  			notifyUser("Warming up");
  			ProductImageEntry[] imagesToImport = getImagesToDownload();
  			int currentIndex = 0;
  			int totalCount = imagesToImport.length;
  			notifyUser("About to import " + Integer.toString(totalCount) + " images.");
  			for (ProductImageEntry url : imagesToImport){
  				try {
	  				if(importAndThumbnail)
	  				{  					
						HttpURLConnection con = (HttpURLConnection) url.getUrl().openConnection();
						InputStream is = null;
						try {
						int length = con.getContentLength();
						is = con.getInputStream();
						// A negative length reads the whole body at once; filled and length then
						// both equal the array size, so the chunk loop is skipped.
						byte[] imageData = length < 0 ? DGUtil.readStream(is) : new byte[length];
						int filled = length < 0 ? imageData.length : 0;
						if (length < 0)
							length = imageData.length;
						// e.g. 250 bytes gives reads of 3 bytes until 3 or fewer remain, then one
						// read of the rest.
						int buffsize = (int)Math.ceil(length/(double)100);
						int read;
						for (int i = filled; i < length; i = i + read) {
							if (length < buffsize) {
								read = is.read(imageData, i, length);
							} 
							else
								if(length-i<=buffsize) {
									read = is.read(imageData, i, length-i);
								}
							else{
								read = is.read(imageData, i, buffsize);
							}
							// read returns -1 at end of stream; without this check i would step
							// backwards and the loop would never reach length.
							if (read < 0)
								throw new EOFException("Stream ended before " + length + " bytes");
						}
						String name = url.getUrl().toString().substring(url.getUrl().toString().lastIndexOf("/") + 1);
						Log.i(TAG, "Downloading image " + name);
						// saveFile also returns true for an existing file, so the product is still
						// marked and the thumbnail rebuilt without a new write.
						if(saveFile(imageData, length, name))
						{
							Log.i(TAG, "Downloading image for Product sku:" + url.getSku() + "OR cataglog page:" + url.getPage() );							
							if(url.getSku() != null )
							{																
								markProductWithImage(url.getSku());
							}
							if(url.getPage() != null)
							{																
								markPageWithImage(url.getPage());
							}
							CECTabletApp.getImageProvider().createThumbnail(name, 300, 500);
							Log.i(TAG, "Downloaded image " + name);
						}
						} finally {
							if (is != null)
								is.close();
							con.disconnect();
						}
	  				}
	  				else {
	  					String name = url.getUrl().toString().substring(url.getUrl().toString().lastIndexOf("/") + 1);
	  					CECTabletApp.getImageProvider().createThumbnail(name, 300, 500);						
	  				}
					// The counter advances only when the entry completes without an exception.
					currentIndex = currentIndex + 1;
					notifyUser("Imported " + Integer.toString(currentIndex) + " / " + Integer.toString(totalCount) + " images.");					
				} catch (MalformedURLException e) {
					Log.e(TAG,"Malformed exception: " + e.toString());
				} catch (FileNotFoundException e) {
					Log.e(TAG,"File not found: " + url.getUrl().toString());
				} catch (IOException e) {
					Log.e(TAG,"IOException: " +e.toString());
				} catch (Exception e) {
					Log.e(TAG,"Exception: " +e.toString());
				}
  			
  			}
  			notifyUser("Images imported.");
		  // Return the result to the caller through the messenger passed in the extras
			
		  Bundle extras = intent.getExtras();
		  // The reply is sent only when the caller put a Messenger under "MESSENGER".
		  if (extras != null) {
			  Messenger messenger = (Messenger) extras.get("MESSENGER");
			  if (messenger != null) {
				  Message msg = Message.obtain();
				  msg.arg1 = result;
				  // The path points to the file deleted at the start, not to a downloaded image.
				  msg.obj = output.getAbsolutePath();
				  try {
					  messenger.send(msg);
				  }
				  	catch (RemoteException e1) {
				  		Log.w(getClass().getName(), "Exception sending message", e1);
				  	}
			  }
		  }			
  	}

  	private void notifyUser(String string) {		
	}

  	private void markProductWithImage(String sku)
	{
  		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
  		dal.updateProductSetImageFetched(sku);
	}

  	private void markPageWithImage(Integer page)
	{
  		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
  		dal.updateCatalogSetImageFetched(page);
	}
	
  	public boolean saveToSDCard(byte[] data, int n,String name){
		return saveFile(data, n, name);					       	        

	}
	/**
	 * Always writes into the IMG folder and ignores n, writing the whole array.
	 */
	private boolean saveFile(byte[] data, int n, String name) {
		boolean fileSaved = false;
        File sdImageMainDirectory = new File(CECTabletApp.getFolderPath("IMG"));
        File outputFile = new File(sdImageMainDirectory, name);
        
        // Check if the file is already there
        if(outputFile.exists())
        {
        	Log.e(TAG, name + " File already there->skipped");
            return true;
        }
        else
        {
        	Log.e(TAG, name + " File not there->loading");
        }
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(outputFile);
            outStream.write(data);
        	outStream.flush();
            outStream.close();
            fileSaved = true;
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } 
        catch (IOException e) {
			e.printStackTrace();
		}
        finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return fileSaved;
	}

  	/**
  	 * Flattens every product's image list into entries of SKU and URL, each URL being the
  	 * images_url string resource followed by the image name.
  	 */
  	private ProductImageEntry[] getImagesToDownload()
	{
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();		
		List<ProductBase> products = dal.getProductsBase();
		ArrayList<ProductImageEntry> fileNames = new ArrayList<ProductImageEntry>();
		String fileName;
		String baseUrl;
		URL uri;
		for(int i=0; i < products.size(); i++)
		{
			// One URL per picture of the product, as AdminActivity.ImportImages does.
			for (String image : products.get(i).getImageList())
			{
				fileName = image;
				baseUrl = getString(R.string.images_url) + fileName;
				uri = null;
				try {
					uri = new URL(baseUrl);					
				} catch (MalformedURLException mex) {
					// A name that gives a malformed URL is logged and left out of the list.
					Log.e("AdminActivity", mex.getMessage());
				}
				if(uri != null)
				{
					fileNames.add(new ProductImageEntry(products.get(i).getSku(), uri));
				}
			}
		}
		// toArray fills the presized array, so an empty database yields an empty array and the
		// loop in onHandleIntent does nothing.
		ProductImageEntry[] ia = new ProductImageEntry[fileNames.size()];
		return fileNames.toArray(ia);
	}
  	
}
