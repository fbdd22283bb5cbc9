package com.dravalor.android.utilities;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dravalor.android.logging.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtilities {
	
	private static final String TAG = FileUtilities.class.getSimpleName();
	
	/**
	 * Gets a fully qualified name of an external file where an extension is appended to the file name, before the file extension.
	 * In case a target file with the same name and identical file extension already exist, an increment is added as follows:<br>
	 * <code>{full path}/{file name}{extension}2.{file extension}</code><br>
	 * <code>{full path}/{file name}{extension}3.{file extension}</code>. An so on...
	 *
	 * Example:<br>
	 * <code>srcFilePath = "/IMG_1234.jpg"</code>
	 * <code>fileNameExtension = "__mod"</code><br>
	 * <code>"/IMG_1234__mod.jpg"</code>, or <code>"/IMG_1234__mod2.jpg"</code> if that one already exists
	 *
	 * @param srcFilePath full path of source file
	 * @param fileNameExtension file name suffix
	 * @return a fully qualified filename including an incremental postfix in order to prevent overwriting an existing file with the same name
	 */
	public static String getUniqueFileNameWithExtension(String srcFilePath, String fileNameExtension) {
		// srcFilePath must contain a '.', otherwise lastIndexOf gives -1 and substring throws. For
		// example, "/a/IMG.jpg" with "__mod" gives "/a/IMG__mod.jpg", and then "/a/IMG__mod2.jpg"
		// if that name is taken.
		String baseFileName = srcFilePath.substring(0, srcFilePath.lastIndexOf('.')) + fileNameExtension + srcFilePath.substring(srcFilePath.lastIndexOf('.'), (srcFilePath.length()));			
		int fileNameExtender = 1;
		// This only tests for existence; nothing is created, so the name is not reserved until the
		// caller writes the file.
		while(new File(baseFileName).exists()) {
			fileNameExtender++;
			baseFileName = srcFilePath.substring(0, srcFilePath.lastIndexOf('.')) 
			+ fileNameExtension 
			+ fileNameExtender 
			+ srcFilePath.substring(srcFilePath.lastIndexOf('.'), (srcFilePath.length()));					
		}							

		return baseFileName;
	}

    /**
     * Copies the file {@code srcFile} to the Uri location using the content resolver.
     * @param srcFile     copy source file
     * @param destUri     destination Uri location
     * @param resolver    a content resolver instance
     * @return            result of operation
     */
    public static boolean copy(File srcFile, Uri destUri, ContentResolver resolver)
    {
        // Returns false without throwing when the source is null, missing or not a plain file, or
        // when destUri is null. Open and copy errors are logged and also give false.
        boolean copySuccessful = false;
        if(srcFile != null && srcFile.exists() && srcFile.isFile() && destUri != null)
        {
            FileInputStream fis = null;
            OutputStream os = null;
            try {
                try
                {
                    fis = new FileInputStream(srcFile);
                    os = resolver.openOutputStream(destUri);
                    // Transfer bytes from in to out
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fis.read(buffer)) != -1)
                    {
                       os.write(buffer, 0, length);
                    }

                    // Set only after the whole stream has been written; a failure midway leaves it
                    // false.
                    copySuccessful = true;
                }
                catch(FileNotFoundException e)
                {
                    Debug.e(TAG, "File not Found!");
                }
                catch(IOException ioe) {
                    Debug.e(TAG, "Error while copying the file!");
                }
                finally {
                    if(fis != null) {
                        try { fis.close(); } catch (IOException e) { Debug.e(TAG, "Error while closing inputstream!"); }
                    }
                    if(os != null) {
                        try { os.close(); } catch (IOException e) { Debug.e(TAG, "Error while closing outputstream!"); }
                    }
                }
            } catch (Throwable e) {
                // Unchecked exceptions and errors pass through unchanged instead of being wrapped.
                throw rethrow(e);
            }
        }
        return copySuccessful;
    }
	
	/**
	 * Copies a file
	 * @param src	Source file
	 * @param dst	Destination file
	 * @return		result of operation
	 */
	public static boolean copy(File src, File dst)
	{
		try {
			boolean copySuccessful = false;
			if(src != null && src.exists() && src.isFile() && dst != null)
			{
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try
				{
					fis = new FileInputStream(src);
					// FileOutputStream creates dst or truncates an existing dst before the channel
					// copy.
					fos = new FileOutputStream(dst);
					FileChannel inChannel = fis.getChannel();
					FileChannel outChannel = fos.getChannel();
					long size = inChannel.size();
					long position = 0;
					long transferred;
					while (position < size && (transferred = inChannel.transferTo(position, size - position, outChannel)) > 0) {
						position += transferred;
					}
					copySuccessful = position == size;
				}
				catch(FileNotFoundException e)
				{
					Debug.e(TAG, "File not Found!");
				}
				catch(IOException ioe) {
					Debug.e(TAG, "Error while copying the file!");
				}
				finally {
					if(fis != null) {
						try { fis.close(); } catch (IOException e) { Debug.e(TAG, "Error while closing inputstream!"); }
					}
					if(fos != null) {
						try { fos.close(); } catch (IOException e) { Debug.e(TAG, "Error while closing outputstream!"); }
					}
				}
			}
			
			return copySuccessful;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Matches on the file name without its last extension, so "photo" finds "photo.jpg". Names
	 * without a dot are skipped. The first match in listFiles order is returned, and directories
	 * are checked too. Returns null for a null or unreadable dir.
	 */
	public static File getFile(File dir, String filename) {
		if(dir != null)
		{
			File[] files = dir.listFiles();
			if(files == null) {
				return null;
			}
			for (File file : files) {
				String path = file.getAbsolutePath();
				int start_index = file.getAbsolutePath().lastIndexOf(File.separatorChar) + 1;
				int end_index = file.getAbsolutePath().lastIndexOf('.');
				if( start_index < end_index && path.substring(start_index, end_index).equals(filename))
				{
					return file;
				}				
			}
		}
		return null;
	}
	/**
	 * Recursively deletes a directory
	 * @param direcory directory to delete 
	 * @return true if the directory and all its contents were deleted successfully
	 */
	public static boolean deleteDirectory(File direcory) {
		boolean wasSuccessful = false;
		// direcory must not be null. A missing path or a plain file gives false.
		if(direcory.exists() && direcory.isDirectory())
		{
			wasSuccessful = true;
			File[] file = direcory.listFiles();
			for(int j = 0; j < file.length; j++)
			{
				
				if(file[j].isFile())
				{
					wasSuccessful = deleteFileSavely(file[j]);
				}
				else if(file[j].isDirectory())
				{
					wasSuccessful = deleteDirectory(file[j]);
				}
				// Stops at the first failure, so entries listed before it are already gone.
				if(!wasSuccessful) break;
			}
			if(wasSuccessful)	//If all contained files and folders successfully deleted, the rest can be deleted as well
			{
				wasSuccessful = deleteFileSavely(direcory);
			}
		}
		return wasSuccessful;
	}
	
	/**
	 * deletes a file safely by renaming it first and restores it, if it can't be deleted for some reason.
	 * @param f {@link File} to delete
	 * @return true if file was deleted successfully otherwise false and the file will be restored
	 */
	public static boolean deleteFileSavely(File f) {
		if(f != null && f.exists())
		{
			// The current millisecond count is appended to the full path, e.g. "a.jpg" becomes
			// "a.jpg12345".
			File tmp = new File(f.getAbsolutePath() + System.currentTimeMillis());	//means that a unique filename will be created that is very unlikely to exist!
			// The rename result is not checked. If it fails, tmp does not exist, delete returns
			// false, and f is left in place.
			f.renameTo(tmp);
			if (tmp.delete()) {
				return true;
			}
			// Puts the original name back when the delete fails.
			tmp.renameTo(f);
		}
		return false;
	}
	
	public static String getMimeType(File file) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// A name without a dot gives index 0, so the whole name is looked up as the extension. An
		// unknown extension returns null.
		int index = file.getName().lastIndexOf('.')+1;
		String ext = file.getName().substring(index).toLowerCase();
		String type = mime.getMimeTypeFromExtension(ext);
		
		return type;
	}

    /**
     * The cast to T is erased, so checked exceptions escape without being declared. This method
     * never returns; the RuntimeException return type only lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow( Throwable exception ) throws T {
        throw (T)exception;
    }


}
