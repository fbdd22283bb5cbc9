package com.dravalor.android.mediabrowser.constants;

/**
 * 
 * Constants for the MediaBrowser.
 *
 */
public class Const {
	
	/** The Fragmentname of the FolderFragment*/
	public static final String FolderFragmentName="FolderFrag";
	
	/** The Fragmentname of the ItemsFragment*/
	public static final String ItemsFragmentName="ItemFrag";
	
	/** The Fragmentname of the TabsFragment*/
	public static final String TabsFragmentNAME = "TabFrag";
	
	public static final String KEY_CONTENTMEDIAITEM = "kcmei";
	
	
	/**
	 * Sort orders offered for list and grid views. CommunicationManager starts with BYDATE_DESC.
	 */
	public enum ItemSortMode {
		/**Enumeration of possible sortings for listviews and grid views*/
		
		BYDATE_ASC,
		BYDATE_DESC,
		BYNAME_ASC,
		BYNAME_DESC, BYFOLDER, BYLENGTH;
	}
}
