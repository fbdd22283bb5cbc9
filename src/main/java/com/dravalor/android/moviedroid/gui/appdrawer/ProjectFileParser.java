/*
 * Builds a preview for a project file by streaming its XML and returning the MediaStore mini
 * thumbnail of the first video or photo element that has a file attribute. getPreviewBitmap opens
 * the file and handles errors, while getfirstItemPathXML walks the parser events. Any I/O or parse
 * error is logged and yields null.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Xml;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.DatabaseUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectFileParser {
    private static final String TAG = ProjectFileParser.class.getSimpleName();
    
    public static Bitmap getPreviewBitmap(File file, Context context) {

		System.currentTimeMillis();

		XmlPullParser parser = Xml.newPullParser();
		InputStream ins;
		try {
			ins = new FileInputStream(file.getAbsolutePath());
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect it from the document.
			parser.setInput(ins, null);
			Bitmap bitmap = getfirstItemPathXML(parser, context);
			ins.close();
			
			return bitmap;
		} catch (FileNotFoundException e) {
			Debug.e(TAG, e);
		} catch (IOException e) {
			Debug.e(TAG, e);
		} catch (XmlPullParserException e) {
			Debug.e(TAG, e);
		}

		return null;
		
    }
    
	private static Bitmap getfirstItemPathXML(XmlPullParser parser, Context context) throws XmlPullParserException,
	        IOException {
		int eventType = parser.getEventType();
		Bitmap returnBitmap = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Tag and attribute names compare case-insensitively; a video or photo element
				// without a file attribute is passed over and the scan goes on.
				if (name.equalsIgnoreCase("video")) {
					
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equalsIgnoreCase("file")) {
							String path = parser
							        .getAttributeValue(i);
							long id = DatabaseUtilities.queryMediaContentId(path,
							        context.getContentResolver());
							
							// An ID of -1 means the path is not in the media database; the scan
							// stops with null instead of trying later elements.
							if (id == -1) {
								return null;
							}
							returnBitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
							        MediaStore.Video.Thumbnails.MINI_KIND, options);
							return returnBitmap;
						}
					}
					
				} else if (name.equalsIgnoreCase("photo")) {
					
					for (int i = 0; i < parser.getAttributeCount(); i++) {

						if (parser.getAttributeName(i).equalsIgnoreCase("file")) {
							String path = parser
							        .getAttributeValue(i);
							long id = DatabaseUtilities.queryMediaContentId(path,
							        context.getContentResolver());
							
							if (id == -1) {
								return null;
							}
							// Photos use the image thumbnail table and videos the video one, both
							// MINI_KIND with default options.
							returnBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
							        MediaStore.Images.Thumbnails.MINI_KIND, options);
							return returnBitmap;

						}
					}
				}
				
				break;

			case XmlPullParser.END_TAG:
				parser.getName();
				break;
			}
			eventType = parser.next();
		}
		// Reached only when no qualifying element exists, so this is null.
		return returnBitmap;
	}

}
