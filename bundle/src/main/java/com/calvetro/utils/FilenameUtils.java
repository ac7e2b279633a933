package com.calvetro.utils;

/**
 * File name helpers for local and remote paths.
 */
public class FilenameUtils {

	/** The last segment of a path, e.g. "proj.gprolib" for "/data/x/proj.gprolib". */
	public static String getName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}
}
