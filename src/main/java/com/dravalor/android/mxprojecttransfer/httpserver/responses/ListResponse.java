/*
 * Serializes an array of files into XML: a mobile_sync root wraps a request element (id fileList,
 * version 1.0) with one file element per entry, giving the file's byte length as an attribute and
 * its bare name as text. A null array yields a self-closing request element.
 */
package com.dravalor.android.mxprojecttransfer.httpserver.responses;

import com.dravalor.android.mxprojecttransfer.xmlcore.XMLDocument;
import com.dravalor.android.mxprojecttransfer.xmlcore.XMLNode;

import java.io.File;

public class ListResponse {
	private File[] _files = null;
	
	public ListResponse( File[] files ) {
		_files = files;
	}
	
	public String buildResponseString() {
		XMLDocument xmlDoc = new XMLDocument();
		XMLNode mobileSync = new XMLNode( "mobile_sync" );
		XMLNode request = new XMLNode( "request" );
		request.addAttribute( "id", "fileList" );
		request.addAttribute( "version", "1.0" );
		
		if (_files != null) {
			for (File file : _files) {
				String path = file.getAbsolutePath();
				// Keeps only the text after the last separator, so /sdcard/a/b.txt becomes b.txt.
				if( path.contains( File.separator ) )
					path = path.substring( path.lastIndexOf( File.separator ) + 1, path.length() );
				XMLNode fileNode = new XMLNode( "file" );
				fileNode.addAttribute( "length", file.length() );
				fileNode.setContent( path);
				request.addChild( fileNode );
			}
		}
		
		mobileSync.addChild( request );
		xmlDoc.setRootNode( mobileSync );

		return xmlDoc.toString();
	}
}
