/*
 * Builds a view whose parent holds one ConfigComposite, which is stretched to fill all of the
 * parent's space.
 */
package com.calvetro.denovoseq.views;

import com.calvetro.config.views.ConfigComposite;

import jakarta.annotation.PostConstruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DeNovoSeqInputConfiguration {
	@PostConstruct
	public void createView(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		ConfigComposite tabFolderLoader = new ConfigComposite(parent, SWT.NONE);
		tabFolderLoader.setLayout(new GridLayout(1, false));
		// FILL alignment with grab set in both directions lets the composite take the parent's
		// whole area and keep it on resize.
		tabFolderLoader.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
}
