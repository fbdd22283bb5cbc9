/*
 * NanoHTTPD server that hands out a fixed set of files to clients holding the shared token and
 * reports how far they have read. start stores the files, totals their lengths, caches the XML
 * list and starts listening, and it must run before serve is used. Every request needs a matching
 * token parameter. On /get_project, done reports the end of the transfer to the listener, a
 * missing part returns the list, and part streams the file with that name through a
 * ProgressInputStream.
 */
package com.dravalor.android.mxprojecttransfer.httpserver;

import com.dravalor.android.mxprojecttransfer.httpserver.responses.ListResponse;
import com.dravalor.android.utilities.ProgressInputStream;
import com.dravalor.android.utilities.SupportedFormats;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class ProjectTransferServer extends NanoHTTPD {

	// ====================================================================================================
	// listener to calls back the server progress
	// ====================================================================================================	
	
	public interface HttpTransferProgressListener {

		/**
		 * will be called when the client asked for a file, the given file
		 * @param globalProgress progress for all files
		 * @param localProgress progress for current file
		 * @param localFile the file the progress was made with
		 */
		public void onProgressUpdate(float globalProgress, float localProgress, String localFile);
		
		/**
		 * will be called if the transfer was done (or canceled)
		 */
		public void onDone(String errorMsg);		
	}
	
	// ====================================================================================================
	// member
	// ====================================================================================================

	// cached list server response instance
	private ListResponse _listResponse = null;
	// files to server for given transfer keyword (getList/getFile)
	private File[] _files = null;	

	// token needed by client to secure userspace
	private String _token = null;
	
	// sum of all file lengths
	private long _filesLengthSum = 0;
	// sum of all transfered files
	private long _transferedFilesLengthSum = 0;
	
	// this listener will report the current http transfer state
	private HttpTransferProgressListener _progressListener = null;
	
	// ====================================================================================================
	// constructor
	// ====================================================================================================
	
	public ProjectTransferServer(int port, String token) {
		super(port);
		
		_token = token;
	}
	
	/**
	 * start the server with the given files as possible transfer items
	 * @param files
	 */
	public void start(File[] files, HttpTransferProgressListener listener) throws IOException {
		_files = files;
		_filesLengthSum = 0;
		_transferedFilesLengthSum = 0;
		// The totals are recomputed on every start. For example, files of 3 MB and 1 MB give 4 MB,
		// which global progress is measured against.
		for( File f : _files ) _filesLengthSum += f.length();
		_listResponse = new ListResponse(_files);
		_progressListener = listener;
		super.start();
	}
	
	// ====================================================================================================
	// implementation
	// ====================================================================================================
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parameters, Map<String, String> files) {
		
		// A missing or wrong token gives 401 before any path is checked, including requests for
		// the list.
		if( parameters.get("token")==null)
			return new Response( Response.Status.UNAUTHORIZED, "text/plain", "no token declared" );
			
		if( !parameters.get("token").equals(_token))
			return new Response( Response.Status.UNAUTHORIZED, "text/plain", "invalid token" );
		
		if( uri.equals("/get_project") ) {
			
			String done = parameters.get("done");
			String part = parameters.get("part");

			// done takes precedence over part. Any value other than 1 passes an error message to
			// onDone, but the response is OK either way.
			if( done != null ) {
				String errorMsg = null;
				if( !done.equals("1") )
					errorMsg = "HTTPServer error while transfering files";
				if( _progressListener!=null )
					_progressListener.onDone(errorMsg);
				// The server itself keeps running; stopping it is left to the listener.
				return new NanoHTTPD.Response(Response.Status.OK, "text/plain", "shutting down...");
			}

			if( part == null ) {
				String response = _listResponse.buildResponseString();
				return new Response(Response.Status.OK, "text/xml", response);
			}
		
			// Matching uses the plain file name and the first match wins; an unknown part falls
			// through to 400.
			for( int i=0 ; i<_files.length ; ++i ) {
				final File f = _files[i];				
				if( f.getName().equals(part) ) {
					ProgressInputStream oservableFis = null;
					try {
						FileInputStream fis = new FileInputStream(f.getAbsoluteFile());
						oservableFis = new ProgressInputStream( fis, f.length(), new ProgressInputStream.ProgressListener() {
							@Override
							public void onProgress(long progress, long maxProgress) {
								// Runs while the client reads. Global progress adds the bytes of
								// files already completed: with 4 MB in total, 3 MB done and 0.5
								// MB of a 1 MB file read, global is 3.5/4 = 0.875 and local is
								// 0.5.
								if( _progressListener!=null )
									_progressListener.onProgressUpdate(
											(float)(_transferedFilesLengthSum+progress)/_filesLengthSum,
											(float)progress/maxProgress,
											f.getName());
								// A file is added to the completed total only when the bytes read
								// reach its length; a partly read file adds nothing.
								if( progress==maxProgress )
									_transferedFilesLengthSum += maxProgress;
							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}		
					// The MIME type is chosen from the requested name, not from the file's
					// content.
					String mimeType = SupportedFormats.getMimeType(part);
					return new Response(Response.Status.OK, mimeType, oservableFis);
				}				
			}
		}
		
		return new Response( Response.Status.BAD_REQUEST, "text/plain", "invalid request" );
	}
}
