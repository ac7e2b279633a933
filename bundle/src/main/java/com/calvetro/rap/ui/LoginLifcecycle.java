package com.calvetro.rap.ui;

import com.calvetro.commons.model.RemoteServerInfo;
import com.calvetro.users.IUsersService;
import com.calvetro.users.UserManager;
import com.calvetro.utils.PreferenceManager;

import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lifecycle of the RAP application: signs the user in to the processing server before the
 * workbench is shown.
 */
public class LoginLifcecycle {

	/** The server the user signs in to. */
	protected RemoteServerInfo serverInfo;

	@Inject
	private IEclipseContext workbenchContext;

	/**
	 * Asks for user and password until the server accepts them, then puts the user's UserManager
	 * into the workbench context and the user into the session's settings (ssh_user). Cancelling
	 * ends the UI session (the display is disposed, so no window is shown).
	 *
	 * @return whether the user signed in
	 */
	protected boolean login(Display display, IUsersService usersService) {
		LoginDialog dialog = new LoginDialog(usersService);
		if (dialog.open() != Window.OK) {
			display.dispose();
			return false;
		}
		workbenchContext.set(UserManager.class, dialog.userManager);
		PreferenceManager.getInstance().set("ssh_user", dialog.userManager.getUser());
		return true;
	}

	/** Asks for user and password; stays open while the server refuses them. */
	private class LoginDialog extends TitleAreaDialog {

		private final IUsersService usersService;
		private Text user;
		private Text password;
		private UserManager userManager;

		LoginDialog(IUsersService usersService) {
			super(null);
			this.usersService = usersService;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Sign in");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			setTitle("Sign in");
			setMessage("Sign in to the server " + serverInfo.getFtpHost());
			Composite fields = new Composite(area, SWT.NONE);
			fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			fields.setLayout(new GridLayout(2, false));
			new Label(fields, SWT.NONE).setText("User");
			user = new Text(fields, SWT.BORDER);
			user.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			new Label(fields, SWT.NONE).setText("Password");
			password = new Text(fields, SWT.BORDER | SWT.PASSWORD);
			password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			return area;
		}

		@Override
		protected void okPressed() {
			userManager = usersService.login(user.getText(), password.getText(), serverInfo);
			if (userManager == null) {
				setErrorMessage("Unknown user or wrong password.");
				return;
			}
			super.okPressed();
		}
	}
}
