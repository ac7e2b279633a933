package com.calvetro.commons;

/**
 * A GPRO application; also the context key under which the running one is found.
 */
public interface IGproApp {

	/** Id of the main menu's directory menu, the menu of the FTP viewer. */
	String UI_DIRECTORY_MENU_ID = "com.calvetro.ui.directory.menu";

	/**
	 * The platform URI of an icon shipped in a bundle: platform:/plugin/BUNDLE/PATH.
	 */
	static String getIconURI(String bundleId, String path) {
		return "platform:/plugin/" + bundleId + "/" + path;
	}
}
