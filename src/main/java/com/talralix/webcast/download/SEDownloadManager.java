/*
 * Wraps Android's DownloadManager to fetch media files, keeping one SEDownload per source URI in a
 * map whose emptiness decides whether the completion receiver is registered. startAsync registers
 * that receiver for the first download, and startDownload either attaches to an in-flight system
 * download for the same URI or enqueues a new one into the public Downloads directory. A Timer per
 * download then polls progress every second. When the completion broadcast arrives, the receiver
 * compares the file's byte count with the expected size. On a match it copies, encrypts and
 * reports the file; otherwise it deletes it and enqueues again. CleanUp ends each path by
 * cancelling the timer, dropping the map entry and unregistering the receiver once the map is
 * empty; initialise must run before startAsync or stop, because the map starts out null.
 */
package com.talralix.webcast.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.talralix.webcast.utils.FileUtils;
import com.talralix.webcast.utils.PathUtil;
import com.talralix.webcast.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process is handed out by getInstance, so every caller shares the same map and
 * receiver.
 */
public class SEDownloadManager {

	/**
	 * Created on the first getInstance call; the Context given then is kept, and contexts passed
	 * later are ignored.
	 */
	private static SEDownloadManager mInstance;

    private Context mContext;
	/**
	 * Marks a download with no system id yet; the progress timer also compares the reported total
	 * size against this value to skip unknown totals.
	 */
	private static final long DOWNLOAD_ID_UNDEFINED = -1;
	/**
	 * Suffix used only by the external-storage constructor, which appends it after the full file
	 * name.
	 */
	private static final String TEMP_DOWNLOAD_FILE_EXTENSION = ".temp";
    /**
     * API level compared in copyTempFileToActualFile to pick which file is copied to the SD-card
     * path.
     */
    private static final int ANDROID_4_4_KITKAT = 19;
	/**
	 * Used both as the initial delay and as the period of the progress timer, in milliseconds.
	 */
	private static final long DOWNLOAD_PROGRESS_UPDATE_TIMEOUT = 1000;

	/**
	 * Keyed by the source URI string, which is also what the receiver reads back from the download
	 * row to find its entry.
	 */
	HashMap<String, SEDownload> activDownloads = null;

	/**
	 * Holds the per-download state shared between startDownload, the progress timer, the receiver
	 * and stop.
	 */
	protected class SEDownload {
		
		private String uriString;
		private String tempFilePath;
		private String filePath;
		/**
		 * Non-null only in external-storage mode; the receiver's retry path uses it to choose
		 * which argument layout to rebuild.
		 */
		private String sdCardPath;
		/**
		 * Expected byte count as a decimal string, compared by string equality with the downloaded
		 * file's length.
		 */
		private String fileSize;
		private String mediaId;
		private SEDownloadCallback downloadCallback;
		private long downloadId = DOWNLOAD_ID_UNDEFINED;
		private Timer timerProgressUpdate = null;

		public SEDownload(String uriString, String filePath, String fileSize, String mediaId, SEDownloadCallback downloadCb) {
			
			System.out.println("===filePath="+filePath);
			
			setUriString(uriString);
			setFilePath(filePath);
			
			setTempFilePath(makeTempFilePath(getFilePath()));
			setSdCardPath(null);
			setFileSize(fileSize);
            setMediaId(mediaId);
			setDownloadCallback(downloadCb);
		}
		/**
		 * In external-storage mode the download goes to the public Downloads directory under the
		 * same file name, and the caller's path is kept as the final copy destination.
		 */
		public SEDownload(String uriString, String filePath, String fileSize, String mediaId, boolean useExternalStorage, SEDownloadCallback downloadCb) {
			
			System.out.println("===filePath="+filePath);

			setUriString(uriString);
			
			if (useExternalStorage) {
				String fp = getActualFilePath(filePath);
				setFilePath(fp);
				// For example, ".../Download/clip.mp4" gives the temp path
				// ".../Download/clip.mp4.temp".
				setTempFilePath(fp + TEMP_DOWNLOAD_FILE_EXTENSION);
				setSdCardPath(filePath);
			}
			else {
				setFilePath(filePath);
				setTempFilePath(makeTempFilePath(getFilePath()));
				setSdCardPath(null);
			}
			setFileSize(fileSize);
            setMediaId(mediaId);
			setDownloadCallback(downloadCb);
		}

		private boolean isDownloadNeededInTempLocation() {
            return false;
		}

        // Inserts "_SE" before the last four characters (the extension) of the path
        private String makeTempFilePath(String path) {
	    	String ext = path.substring(path.length() - 4);
	    	return (path.substring(0, path.length() - 4)+"_SE"+ext);

		}
		private String getActualFilePath(String filePath2) {
	    	String sdCardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	    	String[] parts = filePath2.split("/");
	    	String fileName = parts[parts.length - 1];
	    	String ret = sdCardDirectory.concat("/").concat(fileName);
			String pre = new String("file://");
			ret = pre.concat(ret);
	    	return ret;
		}


		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			if (!filePath.startsWith("file:")) {
				String pre = new String("file://");
				this.filePath = pre.concat(filePath);
			}
			else {
				this.filePath = filePath;
			}
		}
		public String getUriString() {
			return uriString;
		}
		public void setUriString(String uriString) {
			this.uriString = uriString;
		}
		public String getTempFilePath() {
			return tempFilePath;
		}
		public void setTempFilePath(String tempFilePath) {
			this.tempFilePath = tempFilePath;
		}
		public String getSdCardPath() {
			return sdCardPath;
		}
		public void setSdCardPath(String sdCardPath) {
			this.sdCardPath = sdCardPath;
		}
		public long getDownloadId() {
			return downloadId;
		}
		public void setDownloadId(long downloadId) {
			this.downloadId = downloadId;
		}
		public Timer getTimerProgressUpdate() {
			return timerProgressUpdate;
		}
		public void setTimerProgressUpdate(Timer timerProgressUpdate) {
			this.timerProgressUpdate = timerProgressUpdate;
		}
		public String getFileSize() {
			return fileSize;
		}
		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}
		public SEDownloadCallback getDownloadCallback() {
			return downloadCallback;
		}
		public void setDownloadCallback(SEDownloadCallback downloadCb) {
			this.downloadCallback = downloadCb;
		}
        public String getMediaId() {
            return mediaId;
        }
        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }
    }

	/**
	 * Lazy creation without synchronization, so concurrent first calls could each build an
	 * instance.
	 */
	public static SEDownloadManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new SEDownloadManager(ctx);
		}
		return mInstance;
	}

    private SEDownloadManager(Context ctx) {
    	mContext = ctx;
    }

	/**
	 * Handles every download-complete broadcast while registered and maps it back to a tracked
	 * download through the row's source URI.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)  {
			
	        DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	        // A missing extra yields -1, which matches no row, so the count check below skips the
	        // broadcast.
	        long downloadId = intent.getLongExtra(
	                DownloadManager.EXTRA_DOWNLOAD_ID, DOWNLOAD_ID_UNDEFINED);

	        
	        DownloadManager.Query query = new DownloadManager.Query();
	        query.setFilterById(downloadId);
	        Cursor cursor = manager.query(query);

	        int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

			// A row that no longer exists, for example one removed by stop, causes nothing to
			// happen.
			if (cursor.getCount() > 0 ) {
				 cursor.moveToFirst();
				 final String url = cursor.getString(uriIndex);
				 // Null when the URI is not tracked by this manager.
				 SEDownload curDownload = activDownloads.get(url);

			        try {
				        //set the query filter to our previously Enqueued download
				        query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DOWNLOAD_ID_UNDEFINED));
				
					    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                        if(cursor.moveToFirst()){
						      int status = cursor.getInt(columnIndex);
                              int failureReason = cursor.getInt(reasonIndex);

						      // Only a successful row is checked for size; every other status goes
						      // to the error branch with the row's reason code.
						      if(status == DownloadManager.STATUS_SUCCESSFUL){
								  int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
								  int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
								  System.out.println("bytes downloaded="+bytes_downloaded);
								  System.out.println("total bytes="+bytes_total);
							      String downloadedTo = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

								  // The local URI is resolved to a file path and measured, for
								  // example "1048576", which must equal the size the caller passed
								  // in.
								  String downloadedSize = getFileSize(PathUtil.getPath(mContext,Uri.parse(downloadedTo)));
							      
								  if ((curDownload != null) && downloadedSize.equals(curDownload.getFileSize())) {
									  copyTempFileToActualFile(curDownload, downloadedTo);
									  CleanUp(curDownload);
								  }
								  else {
									  // Download the file again
									  Toast.makeText(mContext, "Technical Error in downloading. Retrying download", Toast.LENGTH_LONG).show();
									  // The files are deleted and state is cleared before the
									  // arguments are rebuilt, so startDownload sees no existing
									  // map entry for this URI.
									  removeTempFile(curDownload);
                              		  CleanUp(curDownload);
									  // Rebuilds the layout startDownload reads: [uri, sdCardPath,
									  // size, mediaId, true] in external mode, or [uri, filePath,
									  // size, mediaId] otherwise.
									  JSONArray args = new JSONArray();
									  args.put(curDownload.getUriString());

									  if (Utils.isNotEmpty(curDownload.getSdCardPath())) {
										  args.put(curDownload.getSdCardPath());
										  args.put(curDownload.getFileSize());
										  args.put(curDownload.getMediaId());
										  args.put(true);
									  }
									  else { 
										  args.put(curDownload.getFilePath());
										  args.put(curDownload.getFileSize());
										  args.put(curDownload.getMediaId());
									  }
										
									  // CleanUp unregistered the receiver when this was the last download
									  if (activDownloads.size() == 0) {
										  mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
									  }
									  // Null means the URI was tracked again or already finished,
									  // so no new timer is started.
									  curDownload = startDownload(args, curDownload.getDownloadCallback());
									  if (curDownload != null) {
										  StartProgressTracking(curDownload);
									  }
								  }
							  }
						      else {
						    	  // todo show error in the toast
						    	  curDownload.getDownloadCallback().onError(curDownload.getMediaId(), getUserFriendlyReason(failureReason));
						    	  removeTempFile(curDownload);
                                  CleanUp(curDownload);
						      }
						}
                        else {
							// todo show error in the toast
							curDownload.getDownloadCallback().onError(curDownload.getMediaId(), "download cancelled or terminated");
                            CleanUp(curDownload);
						}
						cursor.close();
			        } catch (Exception e) {
						e.printStackTrace();
                        if (curDownload != null) {
                            curDownload.getDownloadCallback().onError(curDownload.getMediaId(), e.getMessage());
                            CleanUp(curDownload);
                        }
			        }
			}
		}
	};

	/**
	 * Reads the file in 1 KB blocks and formats each digest byte as two lowercase hex digits: byte
	 * 0x0a gives 0x10a, then "10a", then "0a". Any error is only printed, and whatever was built
	 * so far is returned.
	 */
	public static String getMd5OfFile(String path) {
	    String returnVal = "";
	    try {
	        InputStream   input   = new FileInputStream(path);
	        byte[]        buffer  = new byte[1024];
	        MessageDigest md5Hash = MessageDigest.getInstance("MD5");
	        int           numRead = 0;
	        while (numRead != -1) {
	            numRead = input.read(buffer);
	            if (numRead > 0)
	                md5Hash.update(buffer, 0, numRead);
	        }
	        input.close();
	
	        byte [] md5Bytes = md5Hash.digest();
	        for (int i=0; i < md5Bytes.length; i++) {
	            returnVal += Integer.toString( ( md5Bytes[i] & 0xff ) + 0x100, 16).substring( 1 );
	        }
	    } catch(Throwable t) {t.printStackTrace();}
	
	    return returnVal;
	}

	/**
	 * File.length returns 0 for a missing file, so that case gives "0"; the initial value survives
	 * only if an exception is thrown.
	 */
	public static String getFileSize(String pathToFile) {
		String fileSize = "";
		try {
	    	File file = new File(pathToFile);
	    	fileSize = Long.toString(file.length());
	    } catch(Throwable t) {t.printStackTrace();}
	    return fileSize;
	}

	/**
	 * Calling this again replaces the map and forgets every tracked download, without cancelling
	 * timers.
	 */
	public void initialise() {
		activDownloads = new HashMap<String, SEDownload>();
	}

	/**
	 * startAsync -  Start the download asynchronously
	 * @param args
	 * @param downloadCb download callback
	 * @throws JSONException, IOException
	 */
	public void startAsync(JSONArray args, SEDownloadCallback downloadCb) throws JSONException, IOException {
		try {
	        // Register for download notification when first download is started
			if (activDownloads.size() == 0) {
		        mContext.registerReceiver(receiver, new IntentFilter(
		                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}

			SEDownload curDownload = startDownload(args, downloadCb);
			if (curDownload != null) {
				StartProgressTracking(curDownload);
			}
		} catch (SecurityException e) {
			// startDownload puts the entry into the map before enqueueing, so it is removed here
			// before the retry to let the URI be tracked again.
			activDownloads.remove(args.get(0));
			if (activDownloads.size() == 0) {
				//Unregister download receiver when last download is stopped
				try {
					mContext.unregisterReceiver(receiver);
				}
				catch (IllegalArgumentException e1) {
				}
			}
			// Retry once with the external storage flag appended; a second refusal goes to the caller
			if (args.length() == 5) {
				throw e;
			}
			// This mutates the caller's array; the new length of 5 makes startDownload use the
			// external-storage constructor, and the check above stops further retries.
			args.put(true);
			startAsync(args, downloadCb);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Returns at once if a timer already exists, so each download has at most one poller.
	 */
	private void StartProgressTracking(final SEDownload curDownload) {
		if (curDownload.getTimerProgressUpdate() != null) {
			return;
		}
		
        final DownloadManager mgr = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        
        curDownload.setTimerProgressUpdate(new Timer());
		curDownload.getTimerProgressUpdate().schedule(new TimerTask() {
			public void run() {
		        DownloadManager.Query downloadQuery = new DownloadManager.Query();
		        //set the query filter to our previously Enqueued download
		        downloadQuery.setFilterById(curDownload.getDownloadId());
		
		        //Query the download manager about downloads that have been requested.
		        Cursor cursor = mgr.query(downloadQuery);
		        if (cursor != null) {
			        if(cursor.moveToFirst()){
						long bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						long bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						// A total of -1 or 0 is skipped, which also avoids dividing by zero.
						if (bytes_total != DOWNLOAD_ID_UNDEFINED && bytes_total != 0) {
							// Integer percent, for example 512 of 2048 bytes gives 25.
							long progress = bytes_downloaded * 100 / bytes_total;
							try {
								JSONObject progressRes = new JSONObject();
								progressRes.put("progress", progress);
								
								System.out.println("=====progress="+progress);
								// 100 is never reported as progress; completion reaches the caller
								// through onSuccess from the receiver.
								if (progress != 100) {
									curDownload.getDownloadCallback().onProgress(curDownload.getMediaId(), progress);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
			        }
			        cursor.close();
		        }
			}
		}, DOWNLOAD_PROGRESS_UPDATE_TIMEOUT, DOWNLOAD_PROGRESS_UPDATE_TIMEOUT);
	}

	/**
	 * Accepts null and still unregisters the receiver when no downloads remain.
	 */
	private void CleanUp(SEDownload download) {
		if (download != null) {
			if (download.getTimerProgressUpdate() != null) {
				download.getTimerProgressUpdate().cancel();
			}
			activDownloads.remove(download.getUriString());
		}

		if (activDownloads.size() == 0) {
			//Unregister download receiver when last download is stopped
				try {
					// Swallows IllegalArgumentException, which unregisterReceiver throws when the
					// receiver is not registered.
					mContext.unregisterReceiver(receiver);
				}
				catch (IllegalArgumentException e1) {
				}
		}
	}

	/**stop - Stop the running async download
	 * 
	 * @param args
	 * @param callback
	 * @throws JSONException 
	 */
	public void stop(JSONArray args, SEDownloadCallback callback) throws JSONException {
		String uriString = null;
		
		if (Utils.isEmpty(args)) {
            if (Utils.isNotEmpty(callback)) {
                callback.onError(null, "ERROR_REQUEST_NOT_FOUND");
            }
			return;
		}
		uriString = args.get(0).toString();

		SEDownload curDownload = activDownloads.get(uriString);
		if (curDownload == null) {
            if (Utils.isNotEmpty(callback)) {
                callback.onError(null, "ERROR_REQUEST_NOT_FOUND");
            }
			return;
		}

		// Call remove on the downloadId as this will stop and remove that download	
		DownloadManager systemService = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// Removing the system download stops it, so the receiver should not later act on this row.
		systemService.remove(curDownload.getDownloadId());
		CleanUp(curDownload);
		// Runs after CleanUp, using the SEDownload reference already held.
		removeTempFile(curDownload);

        if (Utils.isNotEmpty(callback)) {
			callback.onStopSuccess(curDownload.getMediaId());
        }
	}


	/**
	 * Used when a system download for the URI already existed. Only a STATUS_SUCCESSFUL row
	 * triggers the copy and CleanUp and returns true; any other status returns false, so the
	 * caller keeps tracking the download.
	 */
	private Boolean checkDownloadCompleted(long downloadId) throws IOException {
		
	    int columnIndex = 0;
	    String downloadedTo = "";

        DownloadManager systemService = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        //set the query filter to our previously Enqueued download
        downloadQuery.setFilterById(downloadId);

        //Query the download manager about downloads that have been requested.
        Cursor cursor = systemService.query(downloadQuery);
	    columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

	    int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
        if(cursor.moveToFirst()){
              int status = cursor.getInt(columnIndex);
              String url = cursor.getString(uriIndex);
              SEDownload curDownload = activDownloads.get(url);
              
       	      if(status == DownloadManager.STATUS_SUCCESSFUL){
	    		  copyTempFileToActualFile(curDownload, downloadedTo);	
                  CleanUp(curDownload);
                  return true;
              }
        }
        cursor.close();
        return false;
	}
	
	/**
	 * Scans pending, running and paused downloads for an exact URI match and returns the first id,
	 * or -1. This lets startDownload attach to a download that is still in progress instead of
	 * enqueueing a second one.
	 */
	private long findActiveDownload(String uri) {
		
		long downloadId = DOWNLOAD_ID_UNDEFINED;
		DownloadManager systemService = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// find all active downloads
		DownloadManager.Query downloadQuery = new DownloadManager.Query();
		// The status constants are bit flags, so OR-ing them matches any of the three states.
		downloadQuery.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
		
		Cursor cursor = systemService.query(downloadQuery);
		int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
		int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String savedUri = cursor.getString(uriIndex);
			
			if (uri.equals(savedUri)) {
				downloadId = cursor.getLong(idIndex); 
				break;
			}
		}
		
		cursor.close();

		return downloadId;
	}

    /**
     * Removes every pending, running or paused system download the query returns, but leaves the
     * map, timers and receiver registration as they are.
     */
    public void cancelAllActiveDownloads() {

		DownloadManager systemService = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		
		// find all active downloads
		DownloadManager.Query downloadQuery = new DownloadManager.Query();
		downloadQuery.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);

		Cursor cursor = systemService.query(downloadQuery);
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);

		    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			    long downloadId = cursor.getLong(idIndex);
                systemService.remove(downloadId);
		    }

		    cursor.close();
        }
	}
	
	/**
	 * Two destinations are possible. In external mode the downloaded file is copied to sdCardPath,
	 * deleted and encrypted there. Otherwise it is copied through FileUtils under the file name of
	 * filePath, the original is deleted, and the copy is encrypted. Each path ends with onSuccess
	 * and the final path.
	 */
	public void copyTempFileToActualFile(SEDownload download, String downloadedTo) throws IOException {
		
		File outFile = new File(Uri.parse(downloadedTo).getPath());

		if (download.getSdCardPath() != null) {
			File outSDFile = new File(Uri.parse(download.getSdCardPath()).getPath());
			// On API 19 the source becomes the temp path instead of the reported local URI.
			if (Build.VERSION.SDK_INT == ANDROID_4_4_KITKAT) {
				outFile = new File(Uri.parse(download.getTempFilePath()).getPath());
			}
			copyFile(outFile, outSDFile);
			outFile.delete();
			Utils.encrypt(outSDFile.getAbsolutePath());
			download.getDownloadCallback().onSuccess(download.getMediaId(), outSDFile.getAbsolutePath());
		}
		else {
			String fullPath = "";
			try {
				//Copy media to custom encoded offline path
				fullPath = PathUtil.getPath(this.mContext,Uri.parse(downloadedTo));
				fullPath = FileUtils.copyFileBeforeUpload(mContext,fullPath, Utils.getFileName(download.filePath));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		    
	    	//Delete original unencrypted file
			File fileOrig = outFile;
			if(fileOrig.exists()){
				fileOrig.delete();
			}

			//Encrypt the copied file
			Utils.encrypt(fullPath);
			download.getDownloadCallback().onSuccess(download.getMediaId(), fullPath);
		}
	}
	
	/**
	 * Deletes the temp file when a temp path is set, then the final file. The return value
	 * reflects only the second deletion, so it is false when that file did not exist.
	 */
	public boolean removeTempFile(SEDownload download) {
		
		if (download.getTempFilePath() != null) {
			File fileTemp = new File(Uri.parse(download.getTempFilePath()).getPath());
			fileTemp.delete();
		}
		File fileOrig = new File(Uri.parse(download.getFilePath()).getPath());
		return(fileOrig.delete());
	}

	/**
	 *  startDownload
	 * @param args
	 * @param downloadCb
	 * @throws JSONException 
	 * @throws IOException 
	 */
	private SEDownload startDownload(JSONArray args, SEDownloadCallback downloadCb) throws JSONException, IOException {
		SEDownload curDownload = null;
	    if (args.length() == 5) {
	    	curDownload = new SEDownload(args.get(0).toString(), args.get(1).toString(), args.get(2).toString(), args.get(3).toString(), args.getBoolean(4), downloadCb);
	    } else {
            curDownload = new SEDownload(args.get(0).toString(), args.get(1).toString(), args.get(2).toString(), args.get(3).toString(), downloadCb);
	    }

    	if (activDownloads.containsKey(curDownload.getUriString())) {
    		SEDownload srcDownload = activDownloads.get(curDownload.getUriString());
            // A repeated request for a tracked URI takes over its callback, so later events go to
            // the newest caller.
            if (Utils.isNotEmpty(srcDownload)) {
                srcDownload.setDownloadCallback(curDownload.getDownloadCallback());
            }
    		return null;
    	}

		// Added before any system call, so every exit after this point must remove it again;
		// startAsync does this on a SecurityException.
		activDownloads.put(curDownload.getUriString(), curDownload);
		
		Uri uri = Uri.parse(curDownload.getUriString());
		curDownload.setDownloadId(findActiveDownload(curDownload.getUriString()));

		if (curDownload.getDownloadId() == DOWNLOAD_ID_UNDEFINED) {

		 	// Remove any existing file before enqueueing a new download
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),Utils.getFileName(curDownload.filePath));

			file.delete();

			DownloadManager systemService = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle("Example Media");
			request.setVisibleInDownloadsUi(false);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
				
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,Utils.getFileName(curDownload.filePath));
				
	        // This id is what the progress timer, stop and checkDownloadCompleted query by.
	        curDownload.setDownloadId(systemService.enqueue(request));
    	}
    	else {
    		/* If the file is already downloaded remove it from in progress download array and copy the temp file to destination file path */
    		if (checkDownloadCompleted(curDownload.getDownloadId())) {
    			return null;
    		}
		}
		return curDownload;		
	}
	
    /**
     * Copies the whole source with one channel transfer, replacing any existing destination file,
     * and closes both channels even when the copy throws.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
     
        FileChannel destination = null;
     
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }    
    }
    
    /**
     * Maps DownloadManager reason codes to their constant names for onError; any code not listed
     * yields the initial value.
     */
    private String getUserFriendlyReason(int failureReason) {
        
    	String failedReason = "";
        switch (failureReason) {
          case DownloadManager.ERROR_CANNOT_RESUME:
              failedReason = "ERROR_CANNOT_RESUME";
              break;
          case DownloadManager.ERROR_DEVICE_NOT_FOUND:
              failedReason = "ERROR_DEVICE_NOT_FOUND";
              break;
          case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
        	  failedReason = "ERROR_FILE_ALREADY_EXISTS";
        	  break;
          case DownloadManager.ERROR_HTTP_DATA_ERROR:
              failedReason = "ERROR_HTTP_DATA_ERROR";
              break;
          case DownloadManager.ERROR_FILE_ERROR:
              failedReason =  "ERROR_FILE_ERROR";
              break;
          case DownloadManager.ERROR_INSUFFICIENT_SPACE:
              failedReason =  "ERROR_INSUFFICIENT_SPACE";
              break;
          case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
              failedReason =  "ERROR_TOO_MANY_REDIRECTS";
              break;
          case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
              failedReason =  "ERROR_UNHANDLED_HTTP_CODE";
              break;
          case DownloadManager.ERROR_UNKNOWN:
              failedReason =  "ERROR_UNKNOWN";
              break;
        }
        return failedReason;
    }
}
