/*
 * Builds one FileSettingStore over a single shared folder for each store id and loads that id's
 * saved settings before returning it. A load failure surfaces as an unchecked exception.
 */
package com.calvetro.rap.service;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.rap.rwt.service.FileSettingStore;
import org.eclipse.rap.rwt.service.SettingStore;
import org.eclipse.rap.rwt.service.SettingStoreFactory;

/**
 * Keeps each UI session's settings in a file under the temporary folder.
 */
public class CustomFileSettingStoreFactory implements SettingStoreFactory {

	private static final File FOLDER = new File(System.getProperty("java.io.tmpdir"), "denovoseq-settings");

	@Override
	public SettingStore createSettingStore(String storeId) {
		FileSettingStore store = new FileSettingStore(FOLDER);
		try {
			store.loadById(storeId);
		} catch (IOException e) {
			// createSettingStore declares no checked exceptions, so the IOException is wrapped
			// instead.
			throw new UncheckedIOException(e);
		}
		return store;
	}
}
