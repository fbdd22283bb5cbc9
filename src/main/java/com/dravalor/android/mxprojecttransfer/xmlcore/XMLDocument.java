package com.dravalor.android.mxprojecttransfer.xmlcore;

/**
 * class to generate a xml file
 *
 */
public class XMLDocument {
	/**
	 * The float is appended as is, so 1.0f prints as "1.0" in the declaration.
	 */
	private float	_version	= 1.0f;
	private String	_encoding	= "UTF-8";
	private String	_systemName;
	private String	_dtdPath;
	private XMLNode	_rootNode;

	/**
	 * Defaults: version 1.0, UTF-8 and no DOCTYPE line.
	 */
	public XMLDocument() {
	}
	
	/**
	 * constructor
	 * @param version xml version
	 * @param encoding text encoding
	 * @param systemName name of the dtd
	 * @param dtdPath path to the dtd in the html document
	 */
	public XMLDocument( float version, String encoding, String systemName, String dtdPath ) {
		_version = version;
		_encoding = encoding;
		_systemName = systemName;
		_dtdPath = dtdPath;
	}
	
	/**
	 * constructor
	 * @param systemName - name of the dtd
	 * @param dtdPath - path to the dtd in the html document
	 */
	public XMLDocument( String systemName, String dtdPath ) {
		_systemName = systemName;
		_dtdPath = dtdPath;
	}
	
	/**
	 * sets the root tag
	 * @param rootNode root node
	 */
	public void setRootNode( XMLNode rootNode ) {
		_rootNode = rootNode;
	}
	
	/**
	 * The annotation sits before the javadoc but still applies to toString.
	 */
	@Override
	/**
	 * creates the xml string 
	 */
	public String toString( ) {
		StringBuilder sb = new StringBuilder();
		sb.append( "<?xml version=\"" ).append(  _version ).append( "\" encoding=\"" ).append(  _encoding ).append( "\"?>\n" );
		// The DOCTYPE line is written only when both the system name and the dtd path are set.
		if( _systemName != null && _dtdPath != null )
			sb.append( "<!DOCTYPE " ).append(  _systemName ).append( " SYSTEM \"" ).append(  _dtdPath ).append( "\">\n" );
		// Without a root node the output is just the XML declaration.
		if( _rootNode != null ) {
			sb.append( _rootNode.toString() );
		}
		return sb.toString();
		
	}
}
