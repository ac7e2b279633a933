/*
 * Builds an SWT panel that edits one library entry of a configuration: a file table with a
 * per-file use mark, and two columns of setting fields. Data comes in through initInterface, which
 * loads a ConfigLibrary's file list into the viewer and copies its values into the widgets. It
 * goes out through getConfigLibrary, which reads the widgets back into a new ConfigLibrary. A
 * file's use state travels in its path text: a leading "!" means unused, shown as an unchecked
 * mark in column 0, and getFiles rebuilds that prefix from the marks. Deleting the library hands
 * this panel to the ConfigComposite passed to the constructor.
 */
package com.calvetro.config.views;

import com.calvetro.commons.model.DropManager;

import java.util.ArrayList;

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
 * Composite GUI for hold specific information for each config library.
 */
public class LibraryComposite extends Composite {

	/**
	 * Setting widgets of the middle column. The combos are read-only, so their text is either one
	 * of their items or empty when nothing is selected.
	 */
	private Combo comboFormat;
	private Combo comboReadType;
	private Combo comboLibraryFormat;
	private Text textInsertSize;
	private Text textInsertSizeStdDev;
	private Combo comboOrientation;
	private Text textMaxReadLength;

	/**
	 * Second settings column. Except for the reverse-sequence combo, these values reach
	 * ConfigLibrary as raw strings without being parsed.
	 */
	private Text textAvgInsSize;
	private Combo comboReverseSequence;
	private Text textAsmFlag;
	private Text textRdLenCutoff;
	private Text textRank;
	private Text textPairNumCutoff;
	private Text textMapLen;

	private TableViewer tableViewer;
	private Table table;

	/**
	 * Column 0 of each row holds one of these two marks. The marks live only in the table items,
	 * not in the viewer input, so getFiles and markActiveFiles translate between them and the path
	 * prefix.
	 */
	private static final String ICON_UNCHECKED = "\u2610";
	private static final String ICON_CHECKED = "\u2611";
	/**
	 * Prefix on a stored file path that marks the file as unused, for example "!reads_1.fq" versus
	 * "reads_1.fq".
	 */
	private static final String FILE_DISABLED = "!";

	/**
	 * Creates a new Composite for hold specific information of each library
	 * configuration. Hereafter called libraryComposite.
	 * 
	 * @param parent
	 *            the parent Composite
	 * @param style
	 *            the style like {@link SWT.NONE}
	 * @param configComposite
	 *            the main configComposite
	 */
	public LibraryComposite(Composite parent, int style,
			final ConfigComposite configComposite) {
		super(parent, style);

		// libraryComposite layout settings
		GridLayout libraryCompositeLayout = new GridLayout(3, false);
		// Three columns: the header labels fill the first row, the files panel and the two
		// settings panels fill the second, and the separator spans all three in the third.
		this.setLayout(libraryCompositeLayout);

		Label labelFiles = new Label(this, SWT.NONE);
		labelFiles.setText("Library files:");
		labelFiles.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false, 1, 1));

		Label labelDefinition = new Label(this, SWT.NONE);
		labelDefinition.setText("Library settings 1:");
		labelDefinition.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false, 1, 1));

		Label labelDefinition2 = new Label(this, SWT.NONE);
		labelDefinition2.setText("Library settings 2:");
		labelDefinition2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false, 1, 1));

		// FILES ------------------------------------------------------
		Composite compFiles = new Composite(this, SWT.NONE);
		GridLayout compFilesLayout = new GridLayout(2, false);
		compFiles.setLayout(compFilesLayout);

		// MULTI lets the delete button remove several selected rows at once.
		tableViewer = new TableViewer(compFiles, SWT.MULTI | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true, 2,
				1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		((GridData) table.getLayoutData()).widthHint = 500;
		// ArrayContentProvider turns each element of the input list into one row.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		tableViewer.addDragSupport(DND.DROP_MOVE,
				new Transfer[] { TextTransfer.getInstance() },
				new DragSourceAdapter() {
					@Override
					public void dragSetData(DragSourceEvent event) {
					}
				});
		// Registers the table control as a drop target through DropManager, which accepts move and
		// copy operations.
		DropManager.create(tableViewer.getControl(), DND.DROP_MOVE,
				DND.DROP_MOVE | DND.DROP_COPY);
		// Starts with an empty ArrayList so the table has valid input before initInterface runs,
		// and so the ArrayList cast in markActiveFiles holds.
		tableViewer.setInput(new ArrayList<String>());

		final TableViewerColumn columnSelect = new TableViewerColumn(
				tableViewer, SWT.NONE);
		// The header text doubles as the state of the select-all toggle below.
		columnSelect.getColumn().setText(ICON_CHECKED);

		columnSelect.getColumn().setWidth(30);
		// Every row is first drawn as checked. The real state from the "!" prefix is written over
		// it afterwards by markActiveFiles, and a later viewer refresh would redraw these default
		// marks.
		columnSelect.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ICON_CHECKED;
			}
		});

		// A header click sets the header and every row to the opposite of the header's current
		// mark. For example, with the header checked, the header and all rows become unchecked,
		// and any rows toggled one by one before are overwritten.
		columnSelect.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (columnSelect.getColumn().getText().equals(ICON_CHECKED)) {
					columnSelect.getColumn().setText(ICON_UNCHECKED);
					for (int i = 0; i < table.getItemCount(); i++) {
						TableItem item = table.getItem(i);
						item.setText(0, ICON_UNCHECKED);
					}
				} else {
					columnSelect.getColumn().setText(ICON_CHECKED);
					for (int i = 0; i < table.getItemCount(); i++) {
						TableItem item = table.getItem(i);
						item.setText(0, ICON_CHECKED);
					}
				}
			}
		});
		// Any row selection flips that row's mark, so a plain click both selects the row and
		// toggles whether the file is used.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex is the row index (the highest one on a multi-selection), not a
				// column. It is -1 when nothing is selected, and then no mark changes.
				int selectedRowIndex = table.getSelectionIndex();
				if (selectedRowIndex == -1)
					return;

				TableItem selectedItem = table.getItem(selectedRowIndex);
				String selectedItemValue = selectedItem.getText(0);

				if (selectedItemValue.equals(ICON_CHECKED)) {
					// setText(String) writes column 0, the same cell that getText(0) read above.
					table.getItem(selectedRowIndex).setText(ICON_UNCHECKED);
				} else {
					table.getItem(selectedRowIndex).setText(ICON_CHECKED);
				}
			}
		});

		TableViewerColumn columnFileNames = new TableViewerColumn(tableViewer,
				SWT.NONE);
		columnFileNames.getColumn().setText("Files");
		columnFileNames.getColumn().setWidth(570);
		columnFileNames.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Hides the leading disabled marker so the name column shows the bare path:
				// "!a!b.fq" is shown as "a!b.fq".
				return ((String) element).replaceFirst("^!", "");
			}
		});

		// The table sits in two grid columns, so these hint labels span both and the two buttons
		// below share one row.
		Label labelDropFile = new Label(compFiles, SWT.WRAP);
		labelDropFile.setText("Drop here remote files from your FTP viewer");
		labelDropFile.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false, 2, 1));

		Label labelFileIsSelected = new Label(compFiles, SWT.WRAP);
		labelFileIsSelected.setText("Unchecked files will not be used");
		labelFileIsSelected.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false, 2, 1));

		Button buttonDeleteFiles = new Button(compFiles, SWT.PUSH);
		buttonDeleteFiles.setText("Delete selected files");
		final GridData gd_buttonDeleteFiles = new GridData(SWT.BEGINNING,
				SWT.CENTER, false, false);
		buttonDeleteFiles.setLayoutData(gd_buttonDeleteFiles);

		buttonDeleteFiles.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes rows from the table widget only; the viewer's input list keeps the
				// entries. getFiles reads the table items, so removed files drop out of its
				// result.
				table.remove(table.getSelectionIndices());
			}

		});

		Button buttonDeleteLibrary = new Button(compFiles, SWT.PUSH);
		buttonDeleteLibrary.setText("Delete this library");
		GridData gridButtonDeleteLibrary = new GridData(SWT.END, SWT.CENTER,
				false, false);
		buttonDeleteLibrary.setLayoutData(gridButtonDeleteLibrary);
		buttonDeleteLibrary.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The library is removed only when the user confirms; openConfirm blocks until the
				// dialog is closed.
				if (MessageDialog.openConfirm(getShell(), "Delete library",
						"Continue deleting this library configuration?")) {
					deleteThisLibrary(configComposite);
				}
			}
		});

		// Only the files panel grabs spare width and height; the two settings panels keep their
		// width hints.
		compFiles.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));

		// LIBRARY SETTINGS -------------------------------------
		Composite compDefinition = new Composite(this, SWT.NONE);

		GridLayout compDefinitionLayout = new GridLayout(2, false);
		compDefinition.setLayout(compDefinitionLayout);

		Label labelFormat = new Label(compDefinition, SWT.NONE);
		labelFormat.setText("File format:");
		labelFormat.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));

		comboFormat = new Combo(compDefinition, SWT.DROP_DOWN | SWT.READ_ONLY
				| SWT.BORDER);
		comboFormat.setItems(new String[] {
				ConfigUtils.LibraryInputFormat.FASTQ.getFileFormat(),
				ConfigUtils.LibraryInputFormat.FASTA.getFileFormat() });
		comboFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		// FASTQ, the first item, is the default. Read type and library format likewise start at
		// index 0 below, and initInterface overrides them only on a matching item.
		comboFormat.select(0);

		Label labelReadType = new Label(compDefinition, SWT.NONE);
		labelReadType.setText("Read type:");
		labelReadType.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		comboReadType = new Combo(compDefinition, SWT.DROP_DOWN | SWT.READ_ONLY
				| SWT.BORDER);
		comboReadType.setItems(new String[] {
				ConfigUtils.LibraryReadType.SHORT.getReadType(),
				ConfigUtils.LibraryReadType.LONG.getReadType(),
				ConfigUtils.LibraryReadType.REFERENCE.getReadType() });
		comboReadType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		comboReadType.select(0);

		Label labelLibraryFormat = new Label(compDefinition, SWT.NONE);
		labelLibraryFormat.setText("Library format:");
		labelLibraryFormat.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		comboLibraryFormat = new Combo(compDefinition, SWT.DROP_DOWN
				| SWT.READ_ONLY | SWT.BORDER);
		comboLibraryFormat
				.setItems(new String[] {
						ConfigUtils.LibraryLibraryFormat.SINGLE_END
								.getLibraryFormat(),
						ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE
								.getLibraryFormat(),
						ConfigUtils.LibraryLibraryFormat.PAIR_END_INTERLEAVED
								.getLibraryFormat(),
						ConfigUtils.LibraryLibraryFormat.MATE_PAIR_SEPARATE
								.getLibraryFormat(),
						ConfigUtils.LibraryLibraryFormat.MATE_PAIR_INTERLEAVED
								.getLibraryFormat() });
		comboLibraryFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		comboLibraryFormat.select(0);

		Label labelInsertSize = new Label(compDefinition, SWT.NONE);
		labelInsertSize.setText("Ins size/len:");
		labelInsertSize.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		textInsertSize = new Text(compDefinition, SWT.SINGLE | SWT.BORDER);
		textInsertSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label labelInsertSizeStdDev = new Label(compDefinition, SWT.NONE);
		labelInsertSizeStdDev.setText("Ins size/len std dev:");
		labelInsertSizeStdDev.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		textInsertSizeStdDev = new Text(compDefinition, SWT.SINGLE | SWT.BORDER);
		textInsertSizeStdDev.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		Label labelOrientation = new Label(compDefinition, SWT.NONE);
		labelOrientation.setText("Orientation:");
		labelOrientation.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		// Orientation gets no default selection, so its text stays empty until the user or
		// initInterface picks one. validate rejects that for paired formats.
		comboOrientation = new Combo(compDefinition, SWT.DROP_DOWN
				| SWT.READ_ONLY | SWT.BORDER);
		comboOrientation.setItems(new String[] {
				ConfigUtils.LibraryOrientation.FR.getOrientation(),
				ConfigUtils.LibraryOrientation.RF.getOrientation() });
		comboOrientation
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label labelRead = new Label(compDefinition, SWT.NONE);
		labelRead.setText("Max read len:");
		labelRead.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		textMaxReadLength = new Text(compDefinition, SWT.SINGLE | SWT.BORDER);
		textMaxReadLength.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		// Width hint of 240 keeps the settings column narrow; the stats panel below uses the same
		// value so both columns line up.
		compDefinition.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING,
				false, false));
		((GridData) compDefinition.getLayoutData()).widthHint = 240;

		Composite compStats = new Composite(this, SWT.NONE);
		GridLayout compStatsLayout = new GridLayout(2, false);
		compStats.setLayout(compStatsLayout);
		Label labelAvgInsSize = new Label(compStats, SWT.NONE);
		labelAvgInsSize.setText("Avg Ins Size:");
		labelAvgInsSize.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		textAvgInsSize = new Text(compStats, SWT.SINGLE | SWT.BORDER);
		textAvgInsSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label labelRevSeqs = new Label(compStats, SWT.NONE);
		labelRevSeqs.setText("Reverse seqs:");
		labelRevSeqs.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		comboReverseSequence = new Combo(compStats, SWT.DROP_DOWN
				| SWT.READ_ONLY | SWT.BORDER);
		// Item order matters: initInterface selects index 0 for false and index 1 for true.
		comboReverseSequence.setItems(new String[] { "NO", "YES" });
		comboReverseSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		comboReverseSequence.select(0);

		Label labelAsmFlag = new Label(compStats, SWT.NONE);
		labelAsmFlag.setText("Asm flag:");
		labelAsmFlag.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		textAsmFlag = new Text(compStats, SWT.SINGLE | SWT.BORDER);
		textAsmFlag.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label labelRdLenCutoff = new Label(compStats, SWT.NONE);
		labelRdLenCutoff.setText("Rd len cutoff:");
		labelRdLenCutoff.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		textRdLenCutoff = new Text(compStats, SWT.SINGLE | SWT.BORDER);
		textRdLenCutoff.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label labelRank = new Label(compStats, SWT.NONE);
		labelRank.setText("Rank:");
		labelRank.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		textRank = new Text(compStats, SWT.SINGLE | SWT.BORDER);
		textRank.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label labelPairNumCutoff = new Label(compStats, SWT.NONE);
		labelPairNumCutoff.setText("Pair num cutoff:");
		labelPairNumCutoff.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		textPairNumCutoff = new Text(compStats, SWT.SINGLE | SWT.BORDER);
		textPairNumCutoff.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		Label labelMapLen = new Label(compStats, SWT.NONE);
		labelMapLen.setText("Map len:");
		labelMapLen.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		textMapLen = new Text(compStats, SWT.SINGLE | SWT.BORDER);
		textMapLen
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		compStats.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING,
				false, false));
		((GridData) compStats.getLayoutData()).widthHint = 240;

		// Horizontal rule spanning all three columns, indented 10 pixels from the content above,
		// to separate stacked library panels.
		Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				3, 1));
		((GridData) separator.getLayoutData()).verticalIndent = 10;
	}

	private void deleteThisLibrary(ConfigComposite configComposite) {
		// Delegates removal to the owning ConfigComposite, passing this panel itself.
		configComposite.deleteLibraryComposite(this);
	}

	/**
	 * Returns all library files for this library configuration.
	 * 
	 * @return String[] all library files
	 */
	public String[] getFiles() {
		ArrayList<String> listFiles = new ArrayList<String>();
		// Rows are read in table order, so the array order matches the display.
		for (TableItem item : table.getItems()) {
			// markiert !
			if (item.getText(0).equals(ICON_UNCHECKED)) {
				// Column 1 already shows the path with "!" stripped by the label provider, so the
				// prefix is added back only for unchecked rows. An unchecked row showing "a.fq"
				// yields "!a.fq"; a checked row showing "b.fq" yields "b.fq".
				listFiles.add(FILE_DISABLED + item.getText(1));
			} else {
				listFiles.add(item.getText(1));
			}
		}
		return listFiles.toArray(new String[listFiles.size()]);
	}

	/**
	 * Returns the library definition as ConfigLibrary object.
	 * 
	 * @return ConfigLibrary config library
	 */
	public ConfigLibrary getConfigLibrary() {
		// These stay null when their combo has no selection, and ConfigLibrary then receives null
		// for them.
		ConfigUtils.LibraryReadType readType = null;
		ConfigUtils.LibraryLibraryFormat libraryFormat = null;

		if (!(comboReadType.getSelectionIndex() == -1)) {
			readType = ConfigUtils.getReadType(comboReadType.getText());
		}
		if (!(comboLibraryFormat.getSelectionIndex() == -1)) {
			libraryFormat = ConfigUtils.getLibraryFormat(comboLibraryFormat
					.getText());
		}
		// File format is read from the combo text without a selection check; the combo starts with
		// FASTQ selected.
		ConfigLibrary configLibrary = new ConfigLibrary(getFiles(),
				ConfigUtils.getFileFormat(comboFormat.getText()), readType,
				libraryFormat);
		// Empty text leaves the field at ConfigLibrary's own default. Non-numeric text such as
		// "300bp" throws NumberFormatException out of this method, because parsing here is not
		// guarded. validate checks these fields only for paired formats.
		if (!(textInsertSize.getText().isEmpty()))
			configLibrary
					.setInsertSize(Integer.parseInt(textInsertSize.getText()));
		if (!(textInsertSizeStdDev.getText().isEmpty()))
			configLibrary.setInsertSizeStdDev(Float
					.parseFloat(textInsertSizeStdDev.getText()));
		if (!(textMaxReadLength.getText().isEmpty()))
			configLibrary.setMaxReadLen(Integer.parseInt(textMaxReadLength
					.getText()));
		// Only the FR or RF item text sets an orientation; empty text leaves it unset.
		if (!(comboOrientation.getText().isEmpty()))
			if (comboOrientation.getText().equals(
					ConfigUtils.LibraryOrientation.FR.getOrientation()))
				configLibrary.setLibraryOrientation(ConfigUtils.LibraryOrientation.FR);
			else if (comboOrientation.getText().equals(
					ConfigUtils.LibraryOrientation.RF.getOrientation()))
				configLibrary.setLibraryOrientation(ConfigUtils.LibraryOrientation.RF);

		if (!(textAvgInsSize.getText().isEmpty()))
			configLibrary.setAverageInsertSize(String
					.valueOf(textAvgInsSize.getText()));
		// With the items "NO" and "YES", only "YES" gives true; no selection or "NO" gives false.
		if (!(comboReverseSequence.getText().isEmpty())
				&& !(comboReverseSequence.getText().equals("NO")))
			configLibrary.setReverseSequence(true);
		else
			configLibrary.setReverseSequence(false);
		// These strings are passed as typed; String.valueOf on a String yields the same text.
		if (!(textAsmFlag.getText().isEmpty()))
			configLibrary.setAsmFlags(String.valueOf(textAsmFlag.getText()));
		if (!(textRdLenCutoff.getText().isEmpty()))
			configLibrary
					.setRdLenCutoff(String.valueOf(textRdLenCutoff.getText()));
		if (!(textRank.getText().isEmpty()))
			configLibrary.setRank(String.valueOf(textRank.getText()));
		if (!(textPairNumCutoff.getText().isEmpty()))
			configLibrary.setPairNumCutoff(String.valueOf(textPairNumCutoff
					.getText()));
		if (!(textMapLen.getText().isEmpty()))
			configLibrary.setMapLen(String.valueOf(textMapLen.getText()));

		return configLibrary;
	}

	/**
	 * Initializes the all parts of this libraryComposite.
	 * 
	 * @param configLibrary
	 *            the ConfigLibrary to show the gui information
	 */
	public void initInterface(ConfigLibrary configLibrary) {
		// The library's own file list becomes the table input, so its "!" prefixes stay in the
		// model. markActiveFiles must run right after, because the new rows are drawn checked.
		tableViewer.setInput(configLibrary.getFiles());
		markActiveFiles();
		// Each combo is matched by item text. If nothing matches, the previous selection stays,
		// which for a new panel is index 0 from the constructor.
		for (int i = 0; i < comboFormat.getItemCount(); i++)
			if (comboFormat.getItem(i).equals(
					configLibrary.getLibraryInputFormat().getFileFormat()))
				comboFormat.select(i);
		if (configLibrary.getLibraryReadType() != null)
			for (int i = 0; i < comboReadType.getItemCount(); i++) {
				if (comboReadType.getItem(i).equals(
						configLibrary.getLibraryReadType().getReadType()))
					comboReadType.select(i);
			}
		if (configLibrary.getLibraryLibraryFormat() != null)
			for (int i = 0; i < comboLibraryFormat.getItemCount(); i++)
				if (comboLibraryFormat.getItem(i).equals(
						configLibrary.getLibraryLibraryFormat()
								.getLibraryFormat()))
					comboLibraryFormat.select(i);
		// -1 means unset. The text field is then left as it was, not cleared.
		if (configLibrary.getInsertSize() != -1)
			textInsertSize.setText(String.valueOf(configLibrary
					.getInsertSize()));
		if (configLibrary.getInsertSizeStdDev() != -1)
			textInsertSizeStdDev.setText(String.valueOf(configLibrary
					.getInsertSizeStdDev()));
		if (configLibrary.getMaxReadLen() != -1)
			textMaxReadLength.setText(String.valueOf(configLibrary
					.getMaxReadLen()));
		// A null orientation leaves the combo unselected, which validate rejects for paired
		// formats.
		if (configLibrary.getLibraryOrientation() != null)
			for (int i = 0; i < comboOrientation.getItemCount(); i++)
				if (comboOrientation.getItem(i).equals(
						configLibrary.getLibraryOrientation()
								.getOrientation()))
					comboOrientation.select(i);
		// Null or empty strings leave the field untouched.
		if (configLibrary.getAverageInsertSize() != null
				&& !configLibrary.getAverageInsertSize().isEmpty())
			textAvgInsSize.setText(String.valueOf(configLibrary
					.getAverageInsertSize()));
		// Index 0 is "NO" and index 1 is "YES", matching the item order set in the constructor.
		if (!configLibrary.isReverseSequence())
			comboReverseSequence.select(0);
		else
			comboReverseSequence.select(1);

		if (configLibrary.getAsmFlags() != null
				&& !configLibrary.getAsmFlags().isEmpty())
			textAsmFlag.setText(String.valueOf(configLibrary.getAsmFlags()));
		if (configLibrary.getRdLenCutoff() != null
				&& !configLibrary.getRdLenCutoff().isEmpty())
			textRdLenCutoff.setText(String.valueOf(configLibrary
					.getRdLenCutoff()));
		if (configLibrary.getRank() != null && !configLibrary.getRank().isEmpty())
			textRank.setText(String.valueOf(configLibrary.getRank()));
		if (configLibrary.getPairNumCutoff() != null
				&& !configLibrary.getPairNumCutoff().isEmpty())
			textPairNumCutoff.setText(String.valueOf(configLibrary
					.getPairNumCutoff()));
		if (configLibrary.getMapLen() != null
				&& !configLibrary.getMapLen().isEmpty())
			textMapLen.setText(String.valueOf(configLibrary.getMapLen()));
	}

	// activates the files which are in the config file
	private void markActiveFiles() {
		int counter = 0;
		// The input must be an ArrayList or this cast fails. Element i is assumed to be row i,
		// which holds right after setInput because no sorter or filter is installed.
		for (String file : (ArrayList<String>) tableViewer.getInput()) {
			System.out.println("i: " + file);
			// The raw input string still carries the prefix, so "!a.fq" gets the unchecked mark
			// and "a.fq" the checked one.
			if (file.startsWith(FILE_DISABLED)) {
				table.getItem(counter).setText(0, ICON_UNCHECKED);
			} else {
				table.getItem(counter).setText(0, ICON_CHECKED);
			}
			counter++;
		}
	}

	/**
	 * Sets the insert size in the gui.
	 * 
	 * @param insertSize
	 *            the insert size
	 */
	public void setInsertSize(int insertSize) {
		// -1 is the unset value; the field keeps its current text in that case.
		if (insertSize != -1)
			this.textInsertSize.setText(String.valueOf(insertSize));
	}

	/**
	 * Sets the standard deviation of insert size in the gui.
	 * 
	 * @param insertSizeStdDev
	 *            the standard deviation of insert size
	 */
	public void setInsertSizeStdDev(float insertSizeStdDev) {
		// The float is compared exactly with -1, so only that value counts as unset.
		if (insertSizeStdDev != -1)
			this.textInsertSizeStdDev.setText(String.valueOf(insertSizeStdDev));
	}

	/**
	 * Sets the max read length in the gui.
	 * 
	 * @param maxReadLength
	 *            the max read length
	 */
	public void setMaxReadLength(int maxReadLength) {
		// Same -1 convention as the other setters.
		if (maxReadLength != -1)
			this.textMaxReadLength.setText(String.valueOf(maxReadLength));

	}

	/**
	 * Validate the library informations.
	 * 
	 * @return true if the mandatory fields are valid.
	 */
	public boolean validate() {
		// Returns false at the first failed check. Format, read type and library format must each
		// have a selection.
		if (comboFormat.getSelectionIndex() == -1)
			return false;

		if (comboReadType.getSelectionIndex() == -1)
			return false;

		if (comboLibraryFormat.getSelectionIndex() == -1)
			return false;
		ConfigUtils.LibraryLibraryFormat libraryFormat = ConfigUtils
				.getLibraryFormat(comboLibraryFormat.getText());
		// The four paired formats need a non-negative insert size, a non-negative standard
		// deviation and an orientation. SINGLE_END skips these checks and returns true.
		if (libraryFormat
				.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_INTERLEAVED)
				|| libraryFormat
						.equals(ConfigUtils.LibraryLibraryFormat.MATE_PAIR_SEPARATE)
				|| libraryFormat
						.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_INTERLEAVED)
				|| libraryFormat
						.equals(ConfigUtils.LibraryLibraryFormat.PAIR_END_SEPARATE)) {
			try {
				// "300" passes. "-5" fails the sign check. Empty or non-numeric text throws
				// NumberFormatException, which the catch turns into false.
				int insertSize = Integer.parseInt(textInsertSize.getText());
				if (insertSize < 0)
					return false;
			} catch (Exception ex) {
				return false;
			}

			try {
				// "30.5" passes. Float.parseFloat also accepts forms such as "1e2", and these pass
				// as long as they are not negative.
				float insertSizeStdDev = Float.parseFloat(textInsertSizeStdDev
						.getText());
				if (insertSizeStdDev < 0)
					return false;
			} catch (Exception ex) {
				return false;
			}

			// The orientation combo starts unselected, so a paired library fails here until an
			// orientation is chosen.
			if (comboOrientation.getSelectionIndex() == -1)
				return false;
		}
		// All required checks passed for the selected library format.
		return true;
	}
}
