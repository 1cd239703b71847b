/*
 * Stores and reads the app's data. JSON text goes in the app-private files directory through
 * openFileInput/openFileOutput. Images come from the bundled assets or from a hidden folder on
 * external storage named "." plus the package name. All methods are static and share no mutable
 * state. Most catch their own failures, log them and return null or false. copyFile can still
 * throw from closing its output. checkFolderStructure should run before saveImage, which writes
 * into the artist folder it creates.
 */
package nl.telrerel.vuurwerk.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import nl.telrerel.vuurwerk.app.MyLog;

public class FileManager{
	
	private static final String LOG_TAG = FileManager.class.getSimpleName();
	
	// #################################################
	// Json file management
	// #################################################
	
	public static final String BASE_DIR = "/data/data/";
	public static final String JSON_DIR = "";
	public static final String IMAGES_DIR = "images/";
	public static final String FILES_DIR = "/files/";
	public static final String PARKING_DIR = "images/parking/";
	public static final String SPONSOR_DIR = "images/sponsors/";
	public static final String ARTIST_DIR = "/artists/";
	
	public static String loadJSON(String fileName, Context context){
		MyLog.i(LOG_TAG, "----- loadJSON("+fileName+") -----");
		
		// Stays null when the file is absent or unreadable, so callers must check for null.
		String fileContent = null;
		String newLine = System.getProperty("line.separator");
		context.getFilesDir();

		try {
			// openFileInput throws FileNotFoundException for a missing file, which the catch below
			// turns into a null result.
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
			StringBuffer fileContents = new StringBuffer();
			String inputString;
			while((inputString = inputReader.readLine()) !=null){
				fileContents.append(inputString);
				// Every line, including the last, gets the platform separator, so content "a" with
				// no trailing newline comes back as "a\n".
				fileContents.append(newLine);
			}
			fileContent = fileContents.toString();
			inputReader.close();
		} catch (Exception e){
			MyLog.e(LOG_TAG, "Error reading from File: "+fileName, e );
			e.printStackTrace();
		}
		
		return fileContent;
	}
	
	public static boolean saveJSON(String jsonData, String fileName, Context context){
		MyLog.i(LOG_TAG, "----- saveJSON("+fileName+") -----");
		
		boolean success = false;
		
		// A null jsonData returns false and leaves any existing file untouched.
		if(jsonData != null){
			try {
				
				// Delete existing file
				File file = new File(context.getFilesDir()+"/"+fileName);
				// The boolean result is ignored, so a file that does not exist yet is not an
				// error.
				file.delete();
				
				// Save new file
				BufferedWriter outputWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
				outputWriter.write(jsonData);
				outputWriter.close();
				
				success = true;
			} catch (Exception e){
				MyLog.e(LOG_TAG, "Error writing to File: "+fileName, e );
			}
		}
		
		return success;
	}
	
	// #################################################
	// Image file management
	// #################################################
	
	/**
	 * Copy a file from input stream to destination
	 * @param in InputStream
	 * @param dst destination File
	 * @return true = success, false = failed
	 * @throws IOException
	 */
    public static boolean copyFile(InputStream in, File dst) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. The input stream is not
            // closed here, so the caller keeps ownership of it.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception ex){
        	MyLog.e(LOG_TAG, "Could not copy file "+dst.getCanonicalPath(), ex);
        	ex.printStackTrace();
        	// Only failures while opening or writing give false. An IOException from close in the
        	// finally block propagates to the caller.
        	return false;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }
    
    /**
     * This method checks if a given file exists. It checks the assets folder and the app folder on the SD card
     * @param fileName
     * @return true=file exists
     */
	public static boolean checkFileExistance (String fileName, Context context) {
		MyLog.i(LOG_TAG, "----- checkFileExistance("+fileName+") -----");
		// Try Assets folder
		try {
			// Opening and immediately closing the stream only tests presence. Any exception, not
			// just a missing file, leads to the external storage check.
			context.getAssets().open(fileName).close();
		} catch (Exception e){
			// File does not exist in assets, try SD card
			MyLog.i(LOG_TAG, "File not found in assets. Looking on SD Card");
			try {
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+
	                    context.getPackageName()+FILES_DIR+fileName);
				if (file.exists()) return true;
			} catch (Exception e2){
				// File does not exist on SD card
				MyLog.i(LOG_TAG, "File not found on SD Card.");
			}
			// Reached when the file is in neither the assets nor external storage.
			return false;
		}
		// file exists on assets folder
		return true;
		
	}
    
	public static boolean saveImage(Bitmap image, String imageName, Context context){
		boolean success = false; 
		
		try {
			File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+context.getPackageName()+FILES_DIR+IMAGES_DIR+ARTIST_DIR+
			            imageName);
			
			FileOutputStream fos = new FileOutputStream(imageFile);
		    BufferedOutputStream bos = new BufferedOutputStream(fos);
		    // Always writes JPEG at quality 100, whatever extension imageName carries.
		    image.compress(Bitmap.CompressFormat.JPEG, 100, bos);      
		    bos.flush();
		    bos.close();
		    success = true;
	    	
		} catch (Exception e) {
			MyLog.e(LOG_TAG, "Error saving file "+imageName, e);
			e.printStackTrace();
		} 
		
		return success;
	}
	
	public static Bitmap loadImage(String imageName, Context context){
		Bitmap image = null;
		
		try {
			// Try Assets folder
			InputStream ims = context.getResources().getAssets().open(imageName);
		    // decodeStream returns null for undecodable data without throwing, so the external
		    // storage fallback runs only when opening the asset fails.
		    image = BitmapFactory.decodeStream(ims);
		    ims.close();
	    	
		} catch (Exception e) {
			
			MyLog.w(LOG_TAG, "Image "+imageName+" not found in Assets.", e);
			e.printStackTrace();
			// Try SD card
			try {
				image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+context.getPackageName()+
	                    "/"+FILES_DIR+imageName);
			} catch (Exception e2){
				MyLog.w(LOG_TAG, "Image "+imageName+" not found on SD card.", e2);
				e2.printStackTrace();
			}
		}
		
		return image;
	}
	
	public static void checkFolderStructure(Context context){
		MyLog.i(LOG_TAG, "checking folder structure");
		// Builds the same folder path that saveImage writes into. mkdirs also creates any missing
		// parent folders.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/."+context.getPackageName()+FILES_DIR+IMAGES_DIR+ARTIST_DIR);
		
		if (!file.isDirectory()) {
			file.mkdirs();
			MyLog.i(LOG_TAG, "Created Directories");
		}
		
	}
	
	/**
	 * This method takes an image URL and converts it to a local file name
	 * @param url
	 * @return
	 */
	public static String imageUrlToLocalName(String url){
		// Takes the text after the last slash and turns every "?" into ".", e.g.
		// "img/photo.jpg?v=2" becomes "photo.jpg.v=2". A string with no slash is kept whole, since
		// lastIndexOf gives -1 and substring starts at 0.
		return url.substring(url.lastIndexOf("/") + 1).replace("?", ".");
	}
	
	
	
}
