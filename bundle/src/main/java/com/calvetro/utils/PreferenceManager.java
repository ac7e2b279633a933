package com.calvetro.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.rap.rwt.SingletonUtil;
import org.eclipse.rap.rwt.internal.service.ContextProvider;

/**
 * The program's settings: the settings file shipped with the bundle
 * ({@code resources/settings.properties}), or the file named by the system property
 * {@code denovoseq.settings}. Inside a UI session the values set there (e.g. {@code ssh_user},
 * the signed-in user) override the file for that session only.
 */
@SuppressWarnings("restriction")
public class PreferenceManager {

	public static final String SETTINGS_PROPERTY = "denovoseq.settings";
	private static final Properties FILE = load();
	private static final PreferenceManager GLOBAL = new PreferenceManager();

	private final Properties values = new Properties(FILE);

	public static PreferenceManager getInstance() {
		return ContextProvider.hasContext() ? SingletonUtil.getSessionInstance(PreferenceManager.class) : GLOBAL;
	}

	public String get(String key, String defaultValue) {
		return values.getProperty(key, defaultValue);
	}

	public void set(String key, String value) {
		values.setProperty(key, value);
	}

	private static Properties load() {
		Properties p = new Properties();
		String file = System.getProperty(SETTINGS_PROPERTY);
		try (InputStream in = file != null ? new FileInputStream(file)
				: PreferenceManager.class.getResourceAsStream("/resources/settings.properties")) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read settings " + file, e);
		}
		return p;
	}
}
