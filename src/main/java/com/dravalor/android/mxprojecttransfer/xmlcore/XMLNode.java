package com.dravalor.android.mxprojecttransfer.xmlcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * xmlnode class
 *
 */
public class XMLNode {
	/**
	 * Depth in the tree. Zero for a node that has not been added as a child.
	 */
	private int					_level		= 0;
	private String				_name;
	private HashMap<String, String>	_attributes;
	private List<XMLNode>	_children;
	private String				_content;
	/**
	 * constructor
	 * @param name node name
	 */
	public XMLNode( String name ) {
		_name = name;
	}

	/**
	 * adds a node
	 * @param node
	 */
	public void addChild( XMLNode node ) {
		// Renumbers the whole subtree under the node, so a subtree built on its own keeps
		// consistent levels once attached.
		node.setLevel( _level + 1 );
		getChildren().add( node );
	}
	
	/**
	 * checks if it has subnodes
	 * @return true, if it has subnodes
	 */
	public boolean hasChildren( ) {
		return _children != null && _children.size() > 0;
	}
	
	/**
	 * sets the level
	 * @param lvl level of the node (xml hierachy)
	 */
	public void setLevel( int lvl ) {
		// Children sit one level below this node. The recursion reaches every descendant.
		if( hasChildren() ) {
			for( XMLNode child : getChildren() ) {
				child.setLevel( lvl + 1 );
			}
		}
		_level = lvl;
	}
	
	/**
	 * gets a list of child nodes
	 * @return the list
	 */
	public List<XMLNode>	getChildren( ) {
		// Created on first use, so calling this on a leaf adds an empty list. hasChildren still
		// returns false for that node.
		if( _children == null )
			_children = new ArrayList<XMLNode>();
		return _children;
	}
	
	/**
	 * adds a attribute
	 * @param key attribute name
	 * @param value attribute value
	 */
	public void addAttribute( String key, String value ) {
		getAttributes().put( key, value );
	}
	
	/**
	 * adds a attribute
	 * @param key attribute name
	 * @param value attribute value
	 */
	public void addAttribute( String key, int value ) {
		getAttributes().put( key, String.valueOf(value) );
	}
	
	/**
	 * adds a attribute
	 * @param key attribute name
	 * @param value attribute value
	 */
	public void addAttribute( String key, long value ) {
		// Numbers are stored as decimal strings, so all three overloads share one map.
		getAttributes().put( key, String.valueOf(value) );
	}
	
	/**
	 * gets a attribute
	 * @param key key of the attribute
	 * @return attribute value or null
	 */
	public String getAttribute( String key ) {
		// Reading also creates the map if none exists yet.
		return getAttributes().get( key );
	}
	
	/**
	 * gets the attributes list
	 * @return attributes
	 */
	public HashMap<String, String> getAttributes( ) {
		if( _attributes == null )
			_attributes = new HashMap<String, String>();
		return _attributes;
	}
	
	@Override
	
	public String toString( ) {
		StringBuilder sb = new StringBuilder();
		boolean single = false;
		sb.append( "<" ).append(  _name );
		if( _attributes != null && _attributes.size() > 0 ) {
			// The order of attributes follows HashMap iteration, not insertion order.
			for( String key : _attributes.keySet() ) {
				sb.append( " " ).append(  key ).append( "=\"" ).append(  escape( _attributes.get( key ) ) ).append( "\"" );
			}
		}
		if( ( _children == null || _children.size() <= 0 ) && _content == null ) {
			sb.append( " /" );
			single = true;
		}
		sb.append( ">" );
		if( !single ) {
			// Content is written before any children.
			if( _content != null )
				sb.append( escape( _content ) );
			if( _children != null && _children.size() > 0 ) {
				for( XMLNode child : _children ) {
					sb.append( child.toString() );
				}
			}
			sb.append( "</" ).append(  _name ).append( ">" );
		}
		return sb.toString();
	}

	/**
	 * sets the content
	 * @param content nodecontent
	 */
	public void setContent(String content) {
		this._content = content;
	}

	private static String escape( String s ) {
		if( s == null )
			return null;
		return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}
}
