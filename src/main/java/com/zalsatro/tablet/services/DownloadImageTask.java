/*
 * Downloads product and catalog-page images in the background, either fetching each URL into a
 * storage folder and making two thumbnails, or, when importAndThumbnail is false, only rebuilding
 * thumbnails for the files the URLs name. doInBackground submits one ImageDownloadCallable per
 * entry to a fixed thread pool, then waits on the futures in submission order and publishes the
 * running count of finished entries to the OnProgressChange listener. A successful download marks
 * the owning product or catalog page in the SQLite layer through synchronized helpers. When the
 * work ends, onPostExecute shows a succeeded/total/seconds dialog and sends the listener a final
 * code.
 */
package com.zalsatro.tablet.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.act.admin.AdminActivity;
import com.zalsatro.tablet.model.ImportOperationStatus;
import com.zalsatro.tablet.model.ProductImageEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadImageTask extends AsyncTask<ProductImageEntry, Integer, ImportOperationStatus> {
	/**
	 * Listener taken from the context in the constructor; when it is null, no progress or result
	 * is reported.
	 */
	private OnProgressChange prg;
	Context parentContext;
	private String directory;
	private static String TAG = "DownloadImageTask";

	@Override
	protected  ImportOperationStatus doInBackground(ProductImageEntry... urls) {
		long startTs =  Calendar.getInstance().getTimeInMillis();
		ImportOperationStatus status = new ImportOperationStatus();
		List<Future<Boolean>> futures = new ArrayList<>();
		// Pool size comes from CONCURRENT_DONWLOADS_COUNT (20), so up to 20 entries transfer at
		// once and the rest wait in the pool queue.
		ExecutorService executorService = Executors.newFixedThreadPool(CONCURRENT_DONWLOADS_COUNT);
		for (ProductImageEntry url : urls) {
			Future<Boolean> future = executorService.submit(new ImageDownloadCallable(url, importAndThumbnail));
			futures.add(future);
		}		
		// shutdown accepts no new submissions but lets every queued callable run to the end, so
		// the futures below still complete.
		executorService.shutdown();
		int succeded=0;
		int notfound=0;
		int total=0;
		// Futures are awaited in submission order, so the progress count follows that order even
		// when later entries finish first.
		for (Future<Boolean> future : futures) {
            // Cancellation is checked only between waits; the early return fills total and time
            // but leaves the succeeded count unset, and callables already queued keep running.
            if (isCancelled()) {
				long ts =  Calendar.getInstance().getTimeInMillis() - startTs;
				int seconds = (int) (ts / 1000);				
				status.setTotal(total);
				status.setTime(seconds);
				return status;
			}
			// Wait until all threads are finished
			try {
				// get blocks until this entry ends; a callable that returns false counts in total
				// but not in succeded, e.g. 40 entries with 3 failures give 37 / 40.
				succeded += future.get()?1:0;
			}
			catch (Exception ex) {
				// An exception from the callable arrives here wrapped; it is logged and the entry
				// is still counted in total below.
				Log.w("DownloadImage",ex.getMessage());
			}
			total++;
			status.setTotal(total);
			publishProgress(status.getTotal());
		}		
		long ts =  Calendar.getInstance().getTimeInMillis() - startTs;
		// Elapsed milliseconds are truncated to whole seconds, e.g. 12999 ms gives 12.
		int seconds = (int) (ts / 1000);		
		status.setSucceded(succeded);
		status.setTime(seconds);
		if(notfound > 0)
		{
			Log.i(TAG, notfound + " files not found");		
		}
		return status;
	}

	/**
	 * synchronized on the task, so pool threads update the database one at a time.
	 */
	private synchronized void markProductWithImage(String sku)
	{
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		dal.updateProductSetImageFetched(sku);
	}

	private synchronized void markPageWithImage(Integer page)
	{
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		dal.updateCatalogSetImageFetched(page);
	}

	 @Override
     protected void onProgressUpdate(Integer... values) {
         // values[0] is the count of resolved entries passed to publishProgress.
         if(this.prg != null)
        	 this.prg.progressChanged(values[0]);     
         super.onProgressUpdate(values);
     }

	/**
	 * Handles one entry on a pool thread and returns true only when all its work succeeds; every
	 * exception is caught and logged, so the future yields false instead of failing.
	 */
	public class ImageDownloadCallable implements Callable<Boolean> {
		private boolean downloadImages;
	    private ProductImageEntry url;

	    public ImageDownloadCallable(ProductImageEntry targetUrl, boolean downloadImages) {
	        this.url = targetUrl;	 
	        this.downloadImages = downloadImages;
	    }
		@Override
		public Boolean call() throws Exception {
			Boolean result = false;
			try {
				if(!downloadImages)
				{
					// The file name is the text after the last slash of the URL, e.g.
					// ".../pics/A12.jpg" gives "A12.jpg".
					String fileName = url.getUrl().toString().substring(url.getUrl().toString().lastIndexOf("/") + 1);					
					CECTabletApp.getImageProvider().createThumbnail(fileName, 200, 300);
					CECTabletApp.getImageProvider().createThumbnail(fileName, 300, 500);											
					result = true;
				}
				else{
					
					String name = url.getUrl().toString().substring(url.getUrl().toString().lastIndexOf("/") + 1);					
					// A non-empty file already on disk skips the download and returns false, so it
					// counts as not succeeded.
					if(isFileThere(name)) return false; 					
					HttpURLConnection con = (HttpURLConnection) url.getUrl().openConnection();
					InputStream is = null;
					try {
					int length = con.getContentLength();
					if(length == -1)
						Log.i(TAG,"content length is not known for SKU:" + url.getSku() + " or page:" + url.getPage() + " URL:" + url.getUrl());
					is = con.getInputStream();
					// With an unknown length (-1) DGUtil.readStream reads the whole body and the
					// loop below never runs, since i < -1 is false.
					byte[] imageData = length == -1 ? DGUtil.readStream(is) : new byte[length];
					// The chunk size is one hundredth of the length rounded up, e.g. 250 bytes
					// gives 3-byte reads until 3 or fewer remain, then one read of the rest.
					int buffersize = (int)Math.ceil(length/(double)100);
					int read;
					// i advances by the count read returns, which may be fewer bytes than
					// requested.
					for (int i = 0; i < length; i = i + read) {
						if (length < buffersize) {
							read = is.read(imageData, i, length);
						} 
						else
							if(length-i<=buffersize) {
								read = is.read(imageData, i, length-i);
							}
						else{
							read = is.read(imageData, i, buffersize);
						}
					}																			
					// Deletes any file already stored under this name before saving; the returned
					// flag is not used.
					hasExternalStoragePublicPicture(name);														
					// saveFile writes the whole array and does not use the length argument.
					if(saveToSDCard(imageData, length, name))
					{
						// An entry may carry a SKU, a page or both; each one present is marked.
						if(url.getSku() != null )
						{							
							markProductWithImage(url.getSku());
						}
						if(url.getPage() != null)
						{							
							markPageWithImage(url.getPage());
						}
						CECTabletApp.getImageProvider().createThumbnail(name, 200, 300);
						CECTabletApp.getImageProvider().createThumbnail(name, 300, 500);											
						result = true;
					}
					} finally {
						if (is != null) {
							is.close();
						}
						con.disconnect();
					}
				}
				
			} catch (MalformedURLException e) {
				Log.e(TAG,"Malformed exception: " + e.toString());
			} catch (FileNotFoundException e) {
				Log.e(TAG,"File not found: " + url.getUrl().toString());
			} catch (IOException e) {
				Log.e(TAG,"IOException: " +e.toString());
			} catch (Exception e) {
				Log.e(TAG,"Exception: " +e.toString());
				e.printStackTrace();
			}
			
			return result;
		}
	}
	
    @Override
    protected void onPostExecute(ImportOperationStatus result) {
        if(this.prg != null)
        {
        	showOperationResult(result);
        	// The listener gets -1 after an import-and-thumbnail run and -2 after a thumbnail-only
        	// run.
        	if(importAndThumbnail)
        		this.prg.progressChanged(-1);
        	else
        		this.prg.progressChanged(-2);
        }
    }
    
    private void showOperationResult(ImportOperationStatus result)
    {
    	// Produces text such as "37 / 40 - 12 sec".
    	String res = String.format(Locale.FRENCH, "%d / %d - %d sec", result.getSucceded(), result.getTotal(), result.getTime() );
    	AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);
    	builder.setMessage(res)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	               dialog.cancel();
    	               AdminActivity.enabledAllButtons(true);
    	           }
    	       });    	
    	AlertDialog alert = builder.create();
		alert.show();
    }
    private int CONCURRENT_DONWLOADS_COUNT = 20;
	boolean importAndThumbnail = true;

	public DownloadImageTask(Context context, String directory)
    {
    	this.directory = directory;
    	// The context must implement OnProgressChange, or this cast throws ClassCastException.
    	this.prg = (OnProgressChange)context;
    	parentContext = context;
    	importAndThumbnail = true;
    }
	
	public DownloadImageTask(Context context, String directory, boolean importAndThumbnail)
	{
		this.directory = directory;
    	this.prg = (OnProgressChange)context;
    	parentContext = context;
    	this.importAndThumbnail = importAndThumbnail; 
	}
    
	public boolean saveToSDCard(byte[] data, int n,String name){
		return saveFile(data, n, name);					       	        

	}

	private boolean saveFile(byte[] data, int n, String name) {
		boolean fileSaved = false;
        File sdImageMainDirectory = new File(CECTabletApp.getFolderPath(directory));
        File outputFile = new File(sdImageMainDirectory, name);
        
        // Check if the file is already there
        if(outputFile.exists())
        {
        	 Log.i(TAG, "Image is already present - skip creation for " + name);
        	 return true;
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

	private boolean hasExternalStoragePublicPicture(String name) {
	    File sdImageMainDirectory = new File(CECTabletApp.getFolderPath(directory));
        File file = new File(sdImageMainDirectory, name);
        file.delete();
        return file.exists();

	}
	
	private boolean isFileThere(String filename) {
	    File sdImageMainDirectory = new File(CECTabletApp.getFolderPath(directory));
        File outputFile = new File(sdImageMainDirectory, filename);
        // An empty file counts as absent, so it is downloaded again.
        return outputFile.exists() && outputFile.length() > 0;
	}

}
