/*
 * Lets the user pick one precompiled BLAST or HMM database from a folder on the FTP server. When a
 * folder string is given, the constructor lists that folder over the shared FTP connection and
 * filters the names into filteredList, choosing the filter by typeHmm (6 or 7). createDialogArea
 * later copies filteredList into a single-selection list and preselects its first entry. A
 * selection listener keeps selectedDatabase in step with the list, getSelectedDatabase hands it to
 * the caller, and dbCount reports how many names the constructor's listing kept.
 */
package com.calvetro.piplinestools.dialogs;

import com.calvetro.commons.ftpservice.IRemoteFile;
import com.calvetro.commons.model.DropManager;
import com.calvetro.commons.model.FTPHelper;
import com.calvetro.denovoseq.Activator;

import java.io.IOException;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class BLASTDatabaseSelectDialog extends TitleAreaDialog
{
	/* Internal values for determining file/folder selection mode */
	static public int MODE_FILE = 0;
	static public int MODE_DIRECTORY = 1;
	/**
	 * Name of the chosen list entry; null until something is selected, and reset to null when the
	 * selection is cleared.
	 */
	private String selectedDatabase;
	private List listBlastDatabase;
	/* Filtered file list */
	String[] filteredList = null;
	/* Selected file/folder */
	String selectedFolder;
	/* 6 for BLAST databases, 7 for HMM databases */
	private int typeHmm;
	public static final String PROTOCOL_FTP = "ftp:";

	public BLASTDatabaseSelectDialog(Shell parentShell, String selectedFolder, int typeHmm)
	{
		super(parentShell);
		/* Save selected folder */
		this.selectedFolder=selectedFolder;
		// Stored before any widgets exist because createGroupDatabase passes it to
		// DropManager.create, so drops on the list filter by the same type.
		this.typeHmm = typeHmm;
		try {
			// A null folder skips listing and the list starts empty, waiting for a drop; a typeHmm
			// other than 6 or 7 also lists nothing.
			if(selectedFolder != null) {
				if(typeHmm ==6)
					performBlastDrop(selectedFolder);
				else if(typeHmm==7)
					performHMMDrop(selectedFolder);
			}
		} catch(Exception e) {
			// Any failure, such as no connection, a path that is a file, or a listing error, is
			// only printed, so the dialog still opens with filteredList left null.
			e.printStackTrace();
		}
	}


	/**
	 * Lists the dropped FTP folder and keeps the BLAST databases found in it
	 *
	 */
	private void performBlastDrop(String remoteDatabaseFolder) throws Exception
	{
		// FTP manager
		FTPHelper ftpManager = ContextInjectionFactory.make (FTPHelper.class, Activator.getEclipseContext());
		/* Dropped entries are separated by '|' */
		String[] remoteDatabases = remoteDatabaseFolder.split("\\|");
		// split never returns null, but the length can be zero: "|".split("\\|") drops the
		// trailing empty strings and yields an empty array.
		if((remoteDatabases == null) || (remoteDatabases.length == 0))
			return;
		
		// Check FTP environment
		if((ftpManager.getFTPManager() ==null) || !ftpManager.getFTPManager().isConnected()) {
			throw new Exception ("FTP error: can not connect to FTP server"); 
		}
		
		// Perform FTP listing
		try {
			// Only the first dropped entry is listed, with every "ftp:" removed; for
			// "ftp:/db/nr|ftp:/db/pdb" the folder read is "/db/nr".
			String ftpFile = remoteDatabases[0].replace(PROTOCOL_FTP, "");
			IRemoteFile remoteFile = ftpManager.getFTPManager().resolveRemoteFile(ftpFile);
			// A dropped entry that names a file rather than a folder is rejected, since only
			// folders can be listed.
			if(remoteFile.isFile())
				throw new Exception ("FTP error: Cannot change directory"); 
			IRemoteFile[] listFiles = ftpManager.getFTPManager().listFiles(ftpFile);
			if(listFiles != null) {
				// Bare names are copied in listing order into an array of the same length, which
				// is what the filter takes.
				String[] ftpFiles= new String[listFiles.length];
				int fileIndex = 0;
				for(IRemoteFile lf : listFiles) {
					ftpFiles[fileIndex] = lf.getName();
					fileIndex++;
				}
				// filteredList is assigned only after the listing succeeds, so an exception
				// earlier leaves it null.
				filteredList = DropManager.filterDatabase(ftpFile, ftpFiles);
			}
		} catch (IOException ex) {
			throw new Exception ("FTP error: Cannot change directory"); 
		}
	}

	/**
	 * Lists the dropped FTP folder and keeps the HMM databases found in it
	 *
	 */
	private void performHMMDrop(String remoteDatabaseFolder) throws Exception
	{
		// FTP manager
		FTPHelper ftpManager = ContextInjectionFactory.make (FTPHelper.class, Activator.getEclipseContext());
		/* Dropped entries are separated by '|' */
		String[] remoteDatabases = remoteDatabaseFolder.split("\\|");
		if((remoteDatabases == null) || (remoteDatabases.length == 0))
			return;
		// Check FTP environment
		if((ftpManager.getFTPManager() ==null) || !ftpManager.getFTPManager().isConnected()) {
			throw new Exception ("FTP error: can not connect to FTP server"); 
		}
		try {
			String ftpFile = remoteDatabases[0].replace(PROTOCOL_FTP, "");
			IRemoteFile remoteFile = ftpManager.getFTPManager().resolveRemoteFile(ftpFile);
			if(remoteFile.isFile())
				throw new Exception ("FTP error: Cannot change directory"); 
			// Same listing steps as the BLAST case; only the filter applied at the end differs.
			IRemoteFile[] listFiles = ftpManager.getFTPManager().listFiles(ftpFile);
			if(listFiles != null) {
				String[] ftpFiles= new String[listFiles.length];
				int fileIndex = 0;
				for(IRemoteFile lf : listFiles) {
					ftpFiles[fileIndex] = lf.getName();
					fileIndex++;
				}
				filteredList = DropManager.filterHMM(ftpFile, ftpFiles);
			}
		} catch (IOException ex) {			
			// Unlike the BLAST case, a listing IOException here reports that the file list could
			// not be retrieved.
			throw new Exception ("FTP error: Cannot retrieve file list"); 
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Create a composite with standard margins and spacing
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		// FILL_BOTH lets the dialog area grow with the shell.
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Compose content
		Composite composite = new Composite(compositeParent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 20;
		layout.marginWidth = 20;
		composite.setLayout(layout);
		// Create group for database
		createGroupDatabase(composite, SWT.NONE);
		return compositeParent;
	}

	/**
	 * Create the GUI for selecting the database
	 * 
	 * @param parent
	 * @param style
	 */
	private void createGroupDatabase(Composite parent, int style)
	{
		// Create group layout
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		// Create GUI for private database 
		Label labelPrivateDatabase = new Label(parent, SWT.SHADOW_ETCHED_IN);
		labelPrivateDatabase.setText("Select database:");
		labelPrivateDatabase.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		((GridData) labelPrivateDatabase.getLayoutData()).widthHint = 160;
		// SINGLE means at most one database can be selected, which is the one value
		// getSelectedDatabase returns.
		listBlastDatabase = new List(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		listBlastDatabase.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		((GridData) listBlastDatabase.getLayoutData()).heightHint = 80;
		// A drop lists the databases of the dialog's type
		DropManager.create(listBlastDatabase, DND.DROP_MOVE, typeHmm);

		// Hint label
		Label label = new Label(parent, SWT.WRAP);
		label.setText("Drop here from FTP viewer a folder containing compiled databases.\n"
				+ "Then, click over a database name for selecting which one will be used.");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	
		// The first entry is preselected so that selectedDatabase is already non-null if the user
		// presses OK without clicking.
		if(filteredList != null && filteredList.length > 0) {

			listBlastDatabase.setItems(filteredList);
			listBlastDatabase.select(0);
			selectedDatabase= filteredList[0];
		}
		
		listBlastDatabase.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex is -1 when nothing is selected, which clears selectedDatabase
				// instead of reading an item.
				if(listBlastDatabase.getSelectionIndex() >= 0) {
					selectedDatabase = listBlastDatabase.getItem(listBlastDatabase.getSelectionIndex());
				} else {
					selectedDatabase = null;
				}
			}});
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#create()
	 */
	@Override
	public void create()
	{
		super.create();
		// Set the title
		setTitle("Select Database");
		// Set the message
		setMessage("Select a precompiled database.");
	}

	@Override
	protected void okPressed()
	{
		// Nothing extra happens on OK, because the listener has already stored the choice.
		super.okPressed();
	}

	/**
	 * External getter for selected database
	 * 
	 * @return
	 */
	public String getSelectedDatabase()
	{
		return selectedDatabase;
	}
	/**
	 * Counts only the names kept by the constructor's listing, not items that a later drop puts
	 * into the list; returns 0 when the listing was skipped or failed.
	 */
	public int dbCount() {
		if(filteredList != null) {
			return filteredList.length;
		}
		return 0;
	}
}
