/*
 * NanoHTTPD server that shares every entry of one directory. The constructor lists the directory
 * once and stores each entry's name with runs of whitespace collapsed to single spaces. serve
 * removes every slash from the request path and returns the matching file as audio/mpeg. The root
 * path, or a path that matches nothing, gets the XML list built by ListResponse.
 */
package com.dravalor.android.mxprojecttransfer.httpserver;

import com.dravalor.android.mxprojecttransfer.httpserver.responses.ListResponse;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

public class FileTransferServer  extends NanoHTTPD {

	private ListResponse _listResponse = null;
	private String[] _filenames = null;
	private File[] _files = null;
	
	public FileTransferServer(int port, String directoryPath) {
		super(port);
		
		File musicDir = new File(directoryPath);
		_files = musicDir.listFiles();

		_filenames = new String[_files.length];
		
		for( int i=0 ; i<_files.length ; ++i ) {
			String path = _files[i].getAbsolutePath();
			if( path.contains(File.separator) )
				path = path.substring(path.lastIndexOf(File.separator)+1, path.length());
			// Only the lookup name is normalised; the file itself is still opened through _files
			// at the same index.
			path = path.replaceAll("\\s+", " ");
			_filenames[i] = path;
		}
		
		_listResponse = new ListResponse(_files);
	}

	@Override
	public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parameters,
			Map<String, String> files) {

		if (uri != null && uri.length() > 1 ) {
			
			// Every slash is removed, not only the leading one, so /a/b.mp3 looks for a stored
			// name of ab.mp3.
			String s = uri.replace("/", "");
			for( int i=0 ; i<_filenames.length ; ++i ) {
				if ( _filenames[i].equals(s) ) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(_files[i].getAbsoluteFile());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					return new Response(Response.Status.OK, "audio/mpeg", fis);
				}
			}
		}
		
		String response = _listResponse.buildResponseString();
		return new Response(Response.Status.OK, "text/xml", response);
	}
}
