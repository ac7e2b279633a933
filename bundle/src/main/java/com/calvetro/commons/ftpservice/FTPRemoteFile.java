package com.calvetro.commons.ftpservice;

import com.calvetro.utils.FilenameUtils;

/**
 * A remote entry known by its path and whether it is a folder.
 */
public class FTPRemoteFile implements IRemoteFile {

	private final String path;
	private final boolean folder;

	public FTPRemoteFile(String path, boolean folder) {
		this.path = path;
		this.folder = folder;
	}

	@Override
	public boolean isFile() {
		return !folder;
	}

	@Override
	public boolean isFolder() {
		return folder;
	}

	@Override
	public String getName() {
		return FilenameUtils.getName(path);
	}

	@Override
	public String getPath() {
		return path;
	}

	/** Joins a folder path and an entry name with one '/' between them. */
	public static String join(String folder, String name) {
		if (folder.isEmpty() || folder.endsWith("/")) {
			return folder + name;
		}
		return folder + "/" + name;
	}
}
