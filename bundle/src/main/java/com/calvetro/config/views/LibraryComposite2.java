/*
 * Edits one library entry of a configuration in an SWT panel: a file table with a check mark per
 * row, plus combos and text fields for the library settings. initInterface loads a ConfigLibrary
 * into the widgets, and getConfigLibrary builds a new ConfigLibrary back from them. The check
 * marks live only in the text of table column 0, and getFiles turns each unchecked row into its
 * name with a leading "!". validate reports whether the required selections and numbers are
 * present before a ConfigLibrary is read. Deleting the whole library goes through the
 * ConfigPreviewComposite passed to the constructor.
 */
package com.calvetro.config.views;

import com.calvetro.commons.model.DropManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The outer GridLayout has three columns: a row of three heading labels, then the file area, the
 * first settings group and the second settings group side by side, then a separator spanning all
 * three.
 */
public class LibraryComposite2 extends Composite {
	
	private Combo comboFormat;
	private Combo comboReadType, comboLibraryFormat;
	private Text textInsertSize, textInsertSizeStdDev;
	private Combo comboOrientation;
	private Text textMaxReadLength, textAvgInsSize;
	private Combo comboReverseSequence;
	private Text textAsmFlag, textRdLenCutoff, textRank, textPairNumCutoff, textMapLen;
	/**
	 * The viewer supplies the rows from its input list, and table is its SWT widget; marks and
	 * deletions are made on table items directly, not on the input list.
	 */
	private TableViewer tableViewer;
	private Table table;
	/**
	 * Ballot box characters shown in column 0: the empty box marks a file to leave out, the
	 * checked box a file to use; they also serve as the column header's toggle state.
	 */
	private static final String ICON_UNCHECKED = "\u2610";
	private static final String ICON_CHECKED = "\u2611";
	/**
	 * Prefix that marks a disabled file in the stored file list, for example "!reads_1.fq" for an
	 * unchecked row showing reads_1.fq.
	 */
	private static final String FILE_DISABLED = "!";
	
	public LibraryComposite2(Composite parent, int style, ConfigPreviewComposite configComposite) {
		super(parent, style);
		
		// Three columns, not equal width, so the wide file table and the two narrower settings
		// groups each keep their own size.
		setLayout(new GridLayout(3, false));
		
		Label label = new Label(this, SWT.NONE);
		label.setText("Library files:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		
		label = new Label(this, SWT.NONE);
		label.setText("Library settings 1:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		
		label = new Label(this, SWT.NONE);
		label.setText("Library settings 2:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		
		Composite compositeFiles = new Composite(this, SWT.NONE);
		compositeFiles.setLayout(new GridLayout(2,false));
		
		// SWT.MULTI lets several rows be selected at once, which the delete button relies on to
		// remove them together.
		tableViewer = new TableViewer (compositeFiles, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true, 2, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		((GridData)table.getLayoutData()).widthHint = 600;
		// ArrayContentProvider makes one table row per element of the input list, in list order;
		// markActiveFiles depends on that order to match rows to files.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        
        // Initialize DND
        tableViewer.addDragSupport(DND.DROP_MOVE, new Transfer[] { TextTransfer.getInstance() }, new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
			}
		});
        
        DropManager.create(tableViewer.getControl(), DND.DROP_MOVE, DND.DROP_COPY | DND.DROP_LINK);
		
		// An empty list input means the table starts with no rows, so getFiles returns an empty
		// array until initInterface sets real files.
		tableViewer.setInput(new ArrayList<String>());
		
		final TableViewerColumn columnSelect = new TableViewerColumn(tableViewer, SWT.NONE);
		columnSelect.getColumn().setText(ICON_CHECKED);
		columnSelect.getColumn().setWidth(30);
		// Every row is first labelled checked whatever its file string holds; markActiveFiles then
		// overwrites column 0 from the "!" prefix, and later clicks change only the item text.
		columnSelect.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ICON_CHECKED;
			}
		});
		// Clicking the header toggles every row at once: a header showing the empty box turns
		// header and all rows checked, any other header text turns them all unchecked, so
		// individual marks are lost either way.
		columnSelect.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (columnSelect.getColumn().getText().equals(ICON_UNCHECKED)) {
					columnSelect.getColumn().setText(ICON_CHECKED);
					for (int i=0; i<table.getItemCount(); i++) {
						table.getItem(i).setText(0, ICON_CHECKED);
					}
				} else {
					columnSelect.getColumn().setText(ICON_UNCHECKED);
					for (int i=0; i<table.getItemCount(); i++) {
						table.getItem(i).setText(0, ICON_UNCHECKED);
					}
				}
			}
		});
		// Clicking a row flips the mark of the row returned by getSelectionIndex(); with several
		// rows selected only that one changes, and with none (-1) no mark changes.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex gives one index (-1 when nothing is selected), so the flip
				// touches only that row.
				int selectedRowIndex = table.getSelectionIndex();
				if (selectedRowIndex == -1)
					return;
				// Column 0 holds the mark; TableItem.setText(String) below writes column 0 as
				// well.
				String value = table.getItem(selectedRowIndex).getText(0);
				if (value.equals(ICON_UNCHECKED))
					table.getItem(selectedRowIndex).setText(ICON_CHECKED);
				else 
					table.getItem(selectedRowIndex).setText(ICON_UNCHECKED);
			}
		});
		
		TableViewerColumn columnFileNames = new TableViewerColumn(tableViewer, SWT.NONE);
		columnFileNames.getColumn().setText("Files");
		columnFileNames.getColumn().setWidth(570);
		columnFileNames.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Strips the leading disabled marker for display, so column 1 holds the plain name.
				return ((String)element).replaceFirst("^" + FILE_DISABLED, "");
			}
		});
		
		Label labelDropFile = new Label(compositeFiles, SWT.WRAP);
		labelDropFile.setText("Drop here remote files from your FTP viewer");
		labelDropFile.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		
		Label labelFileIsSelected = new Label(compositeFiles, SWT.WRAP);
		labelFileIsSelected.setText("Unchecked files will not be used");
		labelFileIsSelected.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		
		// Sits in the left cell of the two-column file area, with the library delete button
		// aligned to the right cell.
		Button buttonDelete = new Button(compositeFiles, SWT.PUSH);
		buttonDelete.setText("Delete selected files");
		buttonDelete.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected rows from the table widget only; since getFiles reads table
				// items, those files are left out of the next getConfigLibrary result, while the
				// viewer's input list still holds them.
				table.remove(table.getSelectionIndices());
			}
		});
		
		Button buttonDeleteLibrary = new Button(compositeFiles, SWT.PUSH);
		buttonDeleteLibrary.setText("Delete this library");
		buttonDeleteLibrary.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		buttonDeleteLibrary.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The library is removed only when the user confirms; cancelling leaves everything
				// unchanged.
				if (MessageDialog.openConfirm(getShell(), "Delete library", "Continue deleting this library configuration?"))
					deleteThisLibrary(configComposite);
			}
		});
		
		compositeFiles.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite compositeDefinition = new Composite(this, SWT.NONE);
		compositeDefinition.setLayout(new GridLayout(2,false));
		
		Label labelFormat = new Label(compositeDefinition, SWT.NONE);
		labelFormat.setText("File format:");
		labelFormat.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// READ_ONLY combos accept only their listed items, so their text is either empty or
		// exactly one item string.
		comboFormat = new Combo(compositeDefinition, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		comboFormat.setItems(new String[] {
				ConfigUtils.LibraryInputFormat.FASTQ.getFileFormat(), 
				ConfigUtils.LibraryInputFormat.FASTA.getFileFormat()
				}
		);
		comboFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelReadType = new Label(compositeDefinition, SWT.NONE);
		labelReadType.setText("Read type:");
		labelReadType.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		comboReadType = new Combo(compositeDefinition, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		comboReadType.setItems(new String[] {
				ConfigUtils.LibraryReadType.SHORT.getReadType(),
				ConfigUtils.LibraryReadType.LONG.getReadType(),
				ConfigUtils.LibraryReadType.REFERENCE.getReadType()
				}
		);
		comboReadType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelLibraryFormat = new Label(compositeDefinition, SWT.NONE);
		labelLibraryFormat.setText("Library format:");
		labelLibraryFormat.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		comboLibraryFormat = new Combo(compositeDefinition, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		comboLibraryFormat.setItems(new String[] {
				ConfigUtils.LibraryLibraryFormat.SINGLE_END.getLibraryFormat(),
				ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE.getLibraryFormat(),
				ConfigUtils.LibraryLibraryFormat.PAIR_END_INTERLEAVED.getLibraryFormat(),
				ConfigUtils.LibraryLibraryFormat.MATE_PAIR_SEPARATE.getLibraryFormat(),
				ConfigUtils.LibraryLibraryFormat.MATE_PAIR_INTERLEAVED.getLibraryFormat()
				}
		);
		comboLibraryFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelInsertSize = new Label(compositeDefinition, SWT.NONE);
		labelInsertSize.setText("Ins size/len:");
		labelInsertSize.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textInsertSize = new Text(compositeDefinition, SWT.SINGLE | SWT.BORDER);
		textInsertSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelInsertSizeStdDev = new Label(compositeDefinition, SWT.NONE);
		labelInsertSizeStdDev.setText("Ins size/len std dev:");
		labelInsertSizeStdDev.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textInsertSizeStdDev = new Text(compositeDefinition, SWT.SINGLE | SWT.BORDER);
		textInsertSizeStdDev.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelOrientation = new Label(compositeDefinition, SWT.NONE);
		labelOrientation.setText("Orientation:");
		labelOrientation.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		comboOrientation = new Combo(compositeDefinition, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
		comboOrientation.setItems(new String[] {
				ConfigUtils.LibraryOrientation.FR.getOrientation(),
				ConfigUtils.LibraryOrientation.RF.getOrientation()
				}
		);
		comboOrientation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelRead = new Label(compositeDefinition, SWT.NONE);
		labelRead.setText("Max read len:");
		labelRead.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textMaxReadLength = new Text(compositeDefinition, SWT.SINGLE | SWT.BORDER);
		textMaxReadLength.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		compositeDefinition.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		((GridData)compositeDefinition.getLayoutData()).widthHint = 240;
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(2,false));
		
		Label labelAvgInsSize = new Label(composite, SWT.NONE);
		labelAvgInsSize.setText("Avg Ins Size:");
		labelAvgInsSize.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textAvgInsSize = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textAvgInsSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelRevSeqs = new Label(composite, SWT.NONE);
		labelRevSeqs.setText("Reverse seqs:");
		labelRevSeqs.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Unlike the other combos this one is created with SWT.NONE, so the user can type any
		// text, not only NO or YES.
		comboReverseSequence = new Combo(composite, SWT.NONE);
		comboReverseSequence.setItems(new String[] {
				"NO",
				"YES"
				}
		);
		comboReverseSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelAsmFlag = new Label(composite, SWT.NONE);
		labelAsmFlag.setText("Asm flag:");
		labelAsmFlag.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textAsmFlag = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textAsmFlag.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelRdLenCutoff = new Label(composite, SWT.NONE);
		labelRdLenCutoff.setText("Rd len cutoff:");
		labelRdLenCutoff.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textRdLenCutoff = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textRdLenCutoff.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelRank = new Label(composite, SWT.NONE);
		labelRank.setText("Rank:");
		labelRank.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textRank = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textRank.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelPairNumCutoff = new Label(composite, SWT.NONE);
		labelPairNumCutoff.setText("Pair num cutoff:");
		labelPairNumCutoff.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textPairNumCutoff = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textPairNumCutoff.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label labelMapLen = new Label(composite, SWT.NONE);
		labelMapLen.setText("Map len:");
		labelMapLen.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textMapLen = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textMapLen.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		((GridData)composite.getLayoutData()).widthHint = 240;
		
		// The separator spans all three grid columns and is pushed down 10 pixels, closing off
		// this library block below its widgets.
		Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		((GridData)separator.getLayoutData()).verticalIndent = 10;
	}
	
	/**
	 * Hands this composite to the owning ConfigPreviewComposite, whose deleteLibraryComposite
	 * decides how the panel is removed.
	 */
	private void deleteThisLibrary(ConfigPreviewComposite configComposite) {
		configComposite.deleteLibraryComposite(this);
	}
	
	/**
	 * Builds the file list from the table's current rows, top to bottom, so clicks, header toggles
	 * and row deletions are all reflected.
	 */
	public String[] getFiles() {
		ArrayList<String> listFiles = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			// Column 1 shows the name with any "!" already stripped, so the prefix is added back
			// only for unchecked rows: a row "☐ | a.fq" gives "!a.fq", a checked row gives "a.fq".
			if (item.getText(0).equals(ICON_UNCHECKED))
				listFiles.add(FILE_DISABLED + item.getText(1));
			else
				listFiles.add(item.getText(1));
		}
		// An empty table yields a zero-length array, never null.
		return listFiles.toArray(new String[listFiles.size()]);
	}
	
	/**
	 * Builds a fresh ConfigLibrary from the current widget values. It parses numbers without
	 * catching errors, so text such as "abc" in the insert size field makes Integer.parseInt throw
	 * NumberFormatException to the caller; validate checks those numeric fields only for the
	 * paired library formats.
	 */
	public ConfigLibrary getConfigLibrary() {
		ConfigUtils.LibraryReadType readType = null;
		ConfigUtils.LibraryLibraryFormat libraryFormat = null;
		// A getSelectionIndex of -1 means no choice was made, and the constructor then receives
		// null for read type or library format.
		if (comboReadType.getSelectionIndex() != -1)
			readType = ConfigUtils.getReadType(comboReadType.getText());
		if (comboLibraryFormat.getSelectionIndex() != -1)
			libraryFormat = ConfigUtils.getLibraryFormat(comboLibraryFormat.getText());
		// The file format is looked up from the combo text even when nothing is selected, in which
		// case the text passed to getFileFormat is empty.
		ConfigLibrary configLibrary = new ConfigLibrary(getFiles(),
				ConfigUtils.getFileFormat(comboFormat.getText()), readType, libraryFormat);
		
		// Empty numeric fields are skipped, so the ConfigLibrary keeps whatever value its
		// constructor set for them.
		if (!textInsertSize.getText().isEmpty())
			configLibrary.setInsertSize(Integer.parseInt(textInsertSize.getText()));
		
		if (!textInsertSizeStdDev.getText().isEmpty())
			configLibrary.setInsertSizeStdDev(Float.parseFloat(textInsertSizeStdDev.getText()));
		
		if (!textMaxReadLength.getText().isEmpty())
			configLibrary.setMaxReadLen(Integer.parseInt(textMaxReadLength.getText()));
		
		// Orientation is set only when the text equals one of the two listed values; any other
		// text leaves it unset.
		if (!comboOrientation.getText().isEmpty()) {
			if (comboOrientation.getText().equals(ConfigUtils.LibraryOrientation.FR.getOrientation()))
				configLibrary.setLibraryOrientation(ConfigUtils.LibraryOrientation.FR);
			else if (comboOrientation.getText().equals(ConfigUtils.LibraryOrientation.RF.getOrientation()))
				configLibrary.setLibraryOrientation(ConfigUtils.LibraryOrientation.RF);
		}
		
		if (!textAvgInsSize.getText().isEmpty()) {
			configLibrary.setAverageInsertSize(textAvgInsSize.getText());
		}

		// Only empty text or exactly "NO" count as false; because the combo is editable, any other
		// typed text, "no" included, sets reverse sequence to true.
		if (comboReverseSequence.getText().isEmpty() || comboReverseSequence.getText().equals("NO"))
			configLibrary.setReverseSequence(false);
		else
			configLibrary.setReverseSequence(true);

		if (!textAsmFlag.getText().isEmpty()) {
			configLibrary.setAsmFlags(textAsmFlag.getText());
		}

		if (!textRdLenCutoff.getText().isEmpty()) {
			configLibrary.setRdLenCutoff(textRdLenCutoff.getText());
		}

		if (!textRank.getText().isEmpty()) {
			configLibrary.setRank(textRank.getText());
		}

		if (!textPairNumCutoff.getText().isEmpty()) {
			configLibrary.setPairNumCutoff(textPairNumCutoff.getText());
		}

		if (!textMapLen.getText().isEmpty()) {
			configLibrary.setMapLen(textMapLen.getText());
		}
		
		return configLibrary;
	}

	/**
	 * Loads a stored ConfigLibrary into the widgets. Fields whose stored value is absent (-1, null
	 * or empty) are not written, so they keep whatever text they already had.
	 */
	public void initInterface(ConfigLibrary configLibrary) {
		// getFiles() must return an ArrayList<String>, since markActiveFiles casts the viewer
		// input to that type right after this call.
		tableViewer.setInput(configLibrary.getFiles());
		// Must run after setInput has created the rows, because it writes into table items by
		// index.
		markActiveFiles();
		
		// Selects the item whose text matches the stored file format; getLibraryInputFormat() must
		// not be null here, unlike the read type and library format below, which are checked
		// first.
		for (int i=0; i<comboFormat.getItemCount(); i++)
			if (comboFormat.getItem(i).equals(configLibrary.getLibraryInputFormat().getFileFormat()))
				comboFormat.select(i);

		if (configLibrary.getLibraryReadType() != null)
		for (int i=0; i<comboReadType.getItemCount(); i++)
			if (comboReadType.getItem(i).equals(configLibrary.getLibraryReadType().getReadType()))
				comboReadType.select(i);
		
		if (configLibrary.getLibraryLibraryFormat() != null)
		for (int i=0; i<comboLibraryFormat.getItemCount(); i++)
			if (comboLibraryFormat.getItem(i).equals(configLibrary.getLibraryLibraryFormat().getLibraryFormat()))
				comboLibraryFormat.select(i);
		
		// -1 (-1f for the standard deviation) is treated as "no value", matching the checks in
		// setInsertSize and the other two setters.
		if (configLibrary.getInsertSize() != -1)
			textInsertSize.setText(String.valueOf(configLibrary.getInsertSize()));
			
		if (configLibrary.getInsertSizeStdDev() != -1f)
			textInsertSizeStdDev.setText(String.valueOf(configLibrary.getInsertSizeStdDev()));
			
		if (configLibrary.getMaxReadLen() != -1)
			textMaxReadLength.setText(String.valueOf(configLibrary.getMaxReadLen()));
		
		if (configLibrary.getLibraryOrientation() != null)
		for (int i=0; i<comboOrientation.getItemCount(); i++)
			if (comboOrientation.getItem(i).equals(configLibrary.getLibraryOrientation().getOrientation()))
				comboOrientation.select(i);

		if (configLibrary.getAverageInsertSize() != null && !configLibrary.getAverageInsertSize().isEmpty()) {
			textAvgInsSize.setText(String.valueOf(configLibrary.getAverageInsertSize()));
		}

		// Items were added as "NO", then "YES", so index 0 shows false and index 1 true.
		if (configLibrary.isReverseSequence() == false)
			comboReverseSequence.select(0);
		else
			comboReverseSequence.select(1);

		if (configLibrary.getAsmFlags() != null && !configLibrary.getAsmFlags().isEmpty()) {
			textAsmFlag.setText(String.valueOf(configLibrary.getAsmFlags()));
		}

		if (configLibrary.getRdLenCutoff() != null && !configLibrary.getRdLenCutoff().isEmpty()) {
			textRdLenCutoff.setText(String.valueOf(configLibrary.getRdLenCutoff()));
		}

		if (configLibrary.getRank() != null && !configLibrary.getRank().isEmpty()) {
			textRank.setText(String.valueOf(configLibrary.getRank()));
		}

		if (configLibrary.getPairNumCutoff() != null && !configLibrary.getPairNumCutoff().isEmpty()) {
			textPairNumCutoff.setText(String.valueOf(configLibrary.getPairNumCutoff()));
		}

		if (configLibrary.getMapLen() != null && !configLibrary.getMapLen().isEmpty()) {
			textMapLen.setText(String.valueOf(configLibrary.getMapLen()));
		}
	}

	/**
	 * Walks the viewer input and the table rows side by side with counter as the shared index:
	 * element 0 sets row 0, element 1 row 1, and so on. This holds because ArrayContentProvider
	 * keeps list order and no sorter or filter is installed.
	 */
	private void markActiveFiles() {
		int counter=0;
		for (@SuppressWarnings("unchecked")
		Iterator<String> i = ((ArrayList<String>)tableViewer.getInput()).iterator(); i.hasNext();) {
			String file = i.next();
			// Writes each file string to standard output as it is processed.
			System.out.println("i: "+file);
			// A file stored as "!b.fq" gets the empty box, while "b.fq" gets the checked box;
			// column 1 already shows "b.fq" in both cases.
			if (file.startsWith(FILE_DISABLED)) {
				table.getItem(counter).setText(0, ICON_UNCHECKED);
			} else {
				table.getItem(counter).setText(0, ICON_CHECKED);
			}
			counter++;
		}
	}

	/**
	 * Fills the field only for a real value; -1 leaves the current text untouched.
	 */
	public void setInsertSize(int insertSize) {
		if (insertSize != -1)
			textInsertSize.setText(String.valueOf(insertSize));
	}

	public void setInsertSizeStdDev(float insertSizeStdDev) {
		if (insertSizeStdDev != -1f)
			textInsertSizeStdDev.setText(String.valueOf(insertSizeStdDev));
	}

	public void setMaxReadLength(int maxReadLength) {
		if (maxReadLength != -1)
			textMaxReadLength.setText(String.valueOf(maxReadLength));
	}

	/**
	 * Returns false when file format, read type or library format is unselected. Paired formats
	 * need more fields: for example, with a pair-end layout an insert size of "300", a std dev of
	 * "30.5" and a chosen orientation pass, while "", "abc" or "-5" in either number field fail.
	 * Single-end libraries skip those three checks.
	 */
	public boolean validate() {
		// check file format
		if (comboFormat.getSelectionIndex() == -1)
			return false;
		
		// check read type
		if (comboReadType.getSelectionIndex() == -1)
			return false;
		
		// check library format
		if (comboLibraryFormat.getSelectionIndex() == -1)
			return false;
		
		// The combo is read-only and a selection exists at this point, so its text is one of the
		// five listed library formats.
		ConfigUtils.LibraryLibraryFormat libraryFormat = ConfigUtils.getLibraryFormat(comboLibraryFormat.getText());
		if (libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_INTERLEAVED) ||
				libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_SEPARATE) || 
				libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_INTERLEAVED) || 
				libraryFormat.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE)) {
			
			// check insert size/len
			try {
				// An empty or non-numeric field makes parseInt throw, which the catch turns into
				// false; a value of 0 passes since only negatives fail.
				int insertSize = Integer.parseInt(textInsertSize.getText());
				if (insertSize < 0)
					return false;
			} catch (Exception ex) { 
				return false; 
			}
			
			// check insert size/len std dev
			try {
				float insertSizeStdDev = Float.parseFloat(textInsertSizeStdDev.getText());
				if (insertSizeStdDev < 0)
					return false;
			} catch (Exception ex) { 
				return false; 
			}
			
			// check orientation
			if (comboOrientation.getSelectionIndex() == -1)
				return false;
		}
		
		return true;
	}

}
