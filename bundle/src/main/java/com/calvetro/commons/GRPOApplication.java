package com.calvetro.commons;

import com.calvetro.utils.Constants;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The running GPRO application: its name and version, shown in the main window's title.
 */
public class GRPOApplication implements IGproApp {

	/** "GPRO " and the module id of the running application. */
	public String getAppName() {
		return "GPRO " + Constants.MODULE_ID;
	}

	/** The version of the bundle that holds the application. */
	public String getVersion() {
		Bundle bundle = FrameworkUtil.getBundle(GRPOApplication.class);
		return bundle == null ? "" : bundle.getVersion().toString();
	}
}
