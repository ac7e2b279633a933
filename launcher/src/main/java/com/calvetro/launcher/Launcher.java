package com.calvetro.launcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.service.log.LogLevel;
import org.osgi.service.log.LogReaderService;

/**
 * Starts the OSGi framework, installs every jar of the given folder, resolves them all at once and
 * starts every bundle that is not a fragment. System properties go into the framework configuration.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "bundles");
		Map<String, String> config = new HashMap<String, String>();
		for (String key : System.getProperties().stringPropertyNames()) {
			config.put(key, System.getProperty(key));
		}
		config.putIfAbsent(Constants.FRAMEWORK_STORAGE, new File(folder.getAbsoluteFile().getParentFile(), "osgi-storage").getPath());
		// A fresh storage at each start: Equinox keeps installed bundles and the extension registry's cache there.
		Path storage = Paths.get(config.get(Constants.FRAMEWORK_STORAGE));
		if (Files.exists(storage)) {
			try (Stream<Path> paths = Files.walk(storage)) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class).iterator().next();
		Framework framework = factory.newFramework(config);
		framework.init();
		BundleContext context = framework.getBundleContext();
		echoLog(context);

		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) {
			throw new IllegalArgumentException("No bundle folder: " + folder);
		}
		Arrays.sort(jars);
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (File jar : jars) {
			bundles.add(context.installBundle(jar.toURI().toString()));
		}
		// One resolve after installing everything, so optional imports wire to what is present.
		framework.adapt(FrameworkWiring.class).resolveBundles(bundles);
		framework.start();
		for (Bundle bundle : bundles) {
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				try {
					bundle.start();
				} catch (BundleException e) {
					System.err.println("Cannot start " + bundle.getSymbolicName() + ": " + e.getMessage());
				}
			}
		}
		for (Bundle bundle : bundles) {
			System.out.println(state(bundle.getState()) + " " + bundle.getSymbolicName() + " " + bundle.getVersion());
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				framework.stop();
				framework.waitForStop(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		framework.waitForStop(0);
	}

	/** Prints the framework's warnings and errors, which otherwise reach no console. */
	private static void echoLog(BundleContext context) {
		LogReaderService reader = context.getService(context.getServiceReference(LogReaderService.class));
		reader.addLogListener(entry -> {
			if (LogLevel.WARN.implies(entry.getLogLevel())) {
				System.err.println("[" + entry.getLogLevel() + "] " + entry.getBundle().getSymbolicName() + ": " + entry.getMessage());
				if (entry.getException() != null) {
					entry.getException().printStackTrace();
				}
			}
		});
	}

	private static String state(int state) {
		switch (state) {
		case Bundle.ACTIVE: return "ACTIVE   ";
		case Bundle.RESOLVED: return "RESOLVED ";
		case Bundle.STARTING: return "STARTING ";
		default: return "INSTALLED";
		}
	}
}
