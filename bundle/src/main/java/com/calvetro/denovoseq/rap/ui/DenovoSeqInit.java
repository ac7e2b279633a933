/*
 * Login lifecycle hook that sets the module id, takes the server info from a fresh application
 * object and runs the inherited login; only when login succeeds does it publish that application
 * in the workbench context.
 */
package com.calvetro.denovoseq.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;
import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.rap.ui.IGproRapApp;
import com.calvetro.rap.ui.LoginLifcecycle;
import com.calvetro.rap.ui.RAPGRPOApplication;
import com.calvetro.users.IUsersService;
import com.calvetro.utils.Constants;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.swt.widgets.Display;

public class DenovoSeqInit extends LoginLifcecycle {
	
	
	@PostContextCreate
	public void init(final Display d, IUsersService usersService,
		    IEclipseContext workbenchContext) {
		serverInfo = new RemoteServerInfo("gateway.example", "gateway.example");
		
		RAPGRPOApplication denovoseqApp = new RAPGRPOApplication();
		serverInfo = denovoseqApp.getServerInfo();
		Constants.MODULE_ID = "DeNovoSeq";
		if (login(d, usersService)) {
			// The same instance goes under three keys, so injection by any of these types yields
			// one shared object; after a failed login none of them is set.
			workbenchContext.set(GRPOApplication.class, denovoseqApp);
			workbenchContext.set(IGproApp.class, denovoseqApp);
			workbenchContext.set(IGproRapApp.class, denovoseqApp);
		}	
	}
	
}
