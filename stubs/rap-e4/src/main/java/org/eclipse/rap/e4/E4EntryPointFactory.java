package org.eclipse.rap.e4;

import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.rap.rwt.application.EntryPointFactory;

/**
 * Stand-in for E4EntryPointFactory of RAP's "E4 on RAP" bundle (not served): one
 * {@link E4EntryPoint} per UI session.
 */
public class E4EntryPointFactory implements EntryPointFactory {

	private final E4ApplicationConfig config;

	public E4EntryPointFactory(E4ApplicationConfig config) {
		this.config = config;
	}

	@Override
	public EntryPoint create() {
		return new E4EntryPoint(config);
	}
}
