/*
 * Lets a WebView page attach files. open starts a camera, document or gallery picker from
 * MainActivity; after the result, updateContent stores the chosen file in a shared map under the
 * page's key and passes a Base64 preview to the page's setImageFromAndroid script. send then posts
 * every stored file as one multipart request and reports the outcome with a page alert. One
 * instance is shared through getInstance, and mKey and mThumbnailId carry state from open to
 * updateContent, so updateContent must follow the open that set them.
 */
package com.melberex.hh2017_App.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.melberex.hh2017_App.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WebViewImageUploadHelper {
	/**
	 * Request codes for the picker and camera results that MainActivity receives back in its
	 * result callback.
	 */
	public static final int KITKAT_FILECHOOSER = 10002;
	public static final int KITKAT_CAMERA = 10003;
	
	private static WebViewImageUploadHelper mHelper;
	private static final int INTENT_CALL_GALLERY = 3001;
	private static final int INTENT_CALL_CAMERA = 4001;
	
	private Context mContext;
	private WebView mWebView;
	private File mTempFile;
	private String mKey;
	private String mThumbnailId;
	private CommonDialogs mDialog;
	
	private DialogInterface.OnClickListener mDialogCallbackListener;
	/**
	 * Static and shared by every caller: it maps each page key to its chosen file, a repeated key
	 * replaces the earlier file, and clear empties it.
	 */
	private static HashMap<String, File> mContent;
	
	private WebViewImageUploadHelper(Context context) {
		mContext = context;
		mDialog = new CommonDialogs(context);
	}
	/**
	 * The map is created only with the first instance, so its files outlive later calls until
	 * clear.
	 */
	public static final WebViewImageUploadHelper getInstance(Context context, WebView view) {
		if (mHelper == null) {
			mHelper = new WebViewImageUploadHelper(context);
			
			mContent = new HashMap<String, File>();
		}
		// a recreated screen brings its own context and web view
		mHelper.mContext = context;
		mHelper.mWebView = view;
		
		return mHelper;
	}
	
	/**
	 * Below Jelly Bean no picker opens, yet the key and id are still stored.
	 */
	public final void open(String key, String thumbnailImgId) {
		mKey = key;
		mThumbnailId = thumbnailImgId;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// req_file_c takes a photo, req_file_f picks a file of any type, and any other key
			// picks an image.
			if (key.equals("req_file_c")) {
				callCamera(INTENT_CALL_CAMERA);
			} else if (key.equals("req_file_f")) {
				callDoc(INTENT_CALL_GALLERY);
			} else {
				callGallery(INTENT_CALL_GALLERY);
			}
		}
	}
	
	/**
	 * The cast requires mContext to be a MainActivity, which starts the chooser for a result.
	 */
	public void callGallery(int in) {
		Intent i = new Intent();

		i.setAction(Intent.ACTION_PICK);
		i.setType("image/*");
		((MainActivity) mContext).startActivityForResult(Intent.createChooser(i, "\ufffd\u0339\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd"), KITKAT_FILECHOOSER);
	}
	
	public void callDoc(int in) {
		Intent i = new Intent();

		i.setAction(Intent.ACTION_PICK);
		i.setType("*/*");
		((MainActivity) mContext).startActivityForResult(Intent.createChooser(i, "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd"), KITKAT_FILECHOOSER);
	}

	public void callCamera(int in) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File saveDir = new File(Constant.DIRECTORY_PHOTO_PATH);
        // mkdir creates only the last directory, so the parent path must already exist.
        if (!saveDir.exists()) {
        	saveDir.mkdir();
        }
        
		// The millisecond time in the name gives each shot its own file; the camera writes the
		// photo there, and updateContent() reads it back.
		mTempFile = new File(saveDir, "photo_" + Long.toString(new Date().getTime()) + ".jpg");

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
        ((MainActivity) mContext).startActivityForResult(cameraIntent, KITKAT_CAMERA);	    
	}
	
	/**
	 * Returns true at once; the real outcome reaches the page later as an alert from
	 * onPostExecute.
	 */
	public final boolean send(final String url) {
		new AsyncTask<Void, Void, Boolean>() {
			private String mResponse;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			// 선택한 파일들을 각자의 키로 multipart 전송
			@Override
			protected Boolean doInBackground(Void... unused) {
				// A time-based boundary separates the parts of the body.
				String boundary = "----hh2017" + new Date().getTime();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					for (Map.Entry<String, File> entry : mContent.entrySet()) {
						// Each part is a form field named by the page key and carries the file's
						// name and raw bytes, so keys a and b give two parts followed by the
						// closing --boundary-- line.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
								+ entry.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						copy(new FileInputStream(entry.getValue()), out);
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();

					int code = conn.getResponseCode();
					// Statuses of 400 and above are read from the error stream; only 2xx counts as
					// success.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream response = new ByteArrayOutputStream();
					if (in != null) {
						copy(in, response);
					}
					mResponse = response.toString("UTF-8");
					return code >= 200 && code < 300;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				if (result) {
					mWebView.loadUrl("javascript:alert(\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u0339\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u03f5\u01fe\ufffd\ufffd\ufffd\u03f4\ufffd..\");");
				} else {
					mWebView.loadUrl("javascript:alert(\"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u0339\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u03f5\ufffd\ufffd\ufffd \ufffd\u02be\u04bd\ufffd\ufffd\u03f4\ufffd.<br> \ufffd\u067d\ufffd \ufffd\u00f5\ufffd\ufffd\ufffd \ufffd\u05bd\u00f1\ufffd \ufffd\u0676\ufffd\u03f4\ufffd.\");");
				}
			}
		}.execute();
		
		return true;
	}
	
	/**
	 * Closes the input but not the output, so callers close the output themselves, as send does
	 * after the last part.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int nLength;
		while ((nLength = in.read(buffer)) != -1) {
			out.write(buffer, 0, nLength);
		}
		in.close();
	}

	public final void updateContent(Uri uri) {		
		if (uri != null) {
			File file = uriToFile(uri);
			String mimeType = getMimeType(uri); 
			
			// Must run before updateImage, which clears mKey.
			mContent.put(mKey, file);
			updateImage(file, mimeType);
		}
	}

	public final void updateContent() {
		Uri uri = Uri.fromFile(mTempFile);
    	// Asks the media scanner to index the new photo so gallery apps can see it.
    	mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		
		File file = mTempFile;
		String mimeType = getMimeType(uri);
		
		mContent.put(mKey, file);
		updateImage(file, mimeType);
		// Cleared after use; the next callCamera sets a fresh file.
		mTempFile = null;
	}
	
	private void updateImage(final File file, final String type) {
		// taken now: a picker opened before this image is encoded sets its own ids
		final String thumbnailId = mThumbnailId;
		// The ids are cleared at once, so another picker can be opened while this image is still
		// encoding.
		clearId();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				mWebView.loadUrl("javascript:fnDataLoadingMsg(true)");
				
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(Void... unused) {
				String image = fileToString(file);
				String imageType = escapeForJs(type);
				String sFileName = escapeForJs(file.getName());
				
				// The javascript: URL is loaded on the main thread in onPostExecute and calls the
				// page function with the id, the Base64 data, the MIME type and the escaped file
				// name.
				return "javascript:setImageFromAndroid(\"" + thumbnailId + "\", \"" + image + "\", \"" + imageType + "\", \"" + sFileName + "\")";
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
                mWebView.loadUrl(result);
			}
		}.execute();
	}
	
	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String escapeForJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * The resolver reports types for content URIs; the extension fallback maps a name such as
	 * photo_1.jpg to image/jpeg.
	 */
	public String getMimeType(Uri uri) {
	    String mimeType = null;
	        ContentResolver cR = mContext.getContentResolver();
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        mimeType = cR.getType(uri);
	        if (mimeType == null) { // a file: URI, such as the camera's photo
	            mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
	        }
	    
	    return mimeType;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private File uriToFile(Uri uri) {
		String actualfilepath = "";
		File file = null;
		
		// A colon in the path marks a document URI whose id has the form type:number; the part
		// after the colon, such as 42 from image:42, is looked up as an image row in MediaStore.
		if (uri.getPath().contains(":")) {
			final String wholeID = DocumentsContract.getDocumentId(uri);
			final String id = wholeID.split(":")[1];
			final String[] column = { MediaStore.Images.Media.DATA };     
			final String sel = MediaStore.Images.Media._ID + "=?";

			Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{ id }, null);
			int columnIndex = cursor.getColumnIndex(column[0]);

			if (cursor.moveToFirst()) {
				actualfilepath = cursor.getString(columnIndex);
			}
			
			cursor.close();
		} else {
			String filePath = uri.getLastPathSegment();

			String[] proj = { MediaStore.Images.Media.DATA };
			String fileScheme = uri.getScheme();

			// Content URIs are resolved through their DATA column; any other scheme, such as file,
			// uses the path as it is.
			if (fileScheme.equalsIgnoreCase("content")) {   
			  Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);

			  if (cursor.moveToFirst()) {
			      actualfilepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			  }
			  cursor.close();
			} else {
				actualfilepath = uri.getPath();
			}
		}
		
		file = new File(actualfilepath);
		
		return file;
	}
	
	/**
	 * Also empties the static map, so files picked earlier are left out of the next send.
	 */
	public final void clear() {
		mContent.clear();
		mKey = null;
		mThumbnailId = null;
	}
	
	/**
	 * Keeps the stored files and resets only the pending key and target id.
	 */
	public final void clearId() {
		mKey = null;
		mThumbnailId = null;
	}
	
	/**
	 * Reads the whole file into memory and Base64-encodes it without line breaks, so 3 bytes
	 * become 4 characters; a read error returns the empty string and a failed close returns null.
	 */
	@SuppressWarnings({"resource", "finally"})
	public String fileToString(File file) {
	    String resultStr = null;
	    String fileStr = "";        // Return 하는 문자열
	    FileInputStream fis = null;
	    ByteArrayOutputStream baos = null;

	    try {
	        fis = new FileInputStream(file);
	        baos = new ByteArrayOutputStream();

	        byte[] byteBuffer = new byte[1024];
	        byte[] byteData = null;
	        int nLength = 0;

	        while((nLength = fis.read(byteBuffer)) != -1) {
	            baos.write(byteBuffer, 0, nLength);
	        }

	        byteData = baos.toByteArray();

	        // String버퍼에 Base64로 Encoding 된 파일을 넣어준다.
	        fileStr = Base64.encodeToString(byteData, Base64.NO_WRAP);
	        
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	try {
        		fis.close();
        		baos.close();        		
        	} catch (Exception e) {
        		e.printStackTrace();
        		// a failed close yields null
        		return resultStr;
        	}
        }

	    resultStr = fileStr;

	    return resultStr;
	}
}
