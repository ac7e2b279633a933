package org.eclipse.rap.e4;

/**
 * Stand-in for E4ApplicationConfig of RAP's "E4 on RAP" bundle (not served): the application model
 * and the lifecycle class that an {@link E4EntryPointFactory} starts in each UI session.
 */
public class E4ApplicationConfig {

	private final String e4xmiURI;
	private final String lifecycleURI;

	private E4ApplicationConfig(String e4xmiURI, String lifecycleURI) {
		this.e4xmiURI = e4xmiURI;
		this.lifecycleURI = lifecycleURI;
	}

	/**
	 * @param e4xmiURI the application model, e.g. platform:/plugin/BUNDLE/Application.e4xmi
	 * @param lifecycleURI bundleclass://BUNDLE/CLASS of the lifecycle manager
	 */
	public static E4ApplicationConfig create(String e4xmiURI, String lifecycleURI) {
		return new E4ApplicationConfig(e4xmiURI, lifecycleURI);
	}

	public String getE4xmiURI() {
		return e4xmiURI;
	}

	public String getLifecycleURI() {
		return lifecycleURI;
	}
}
