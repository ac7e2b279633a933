package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.VariableCustomAction;

/**
 * Describes one variable of a job: its key, type, role, the text shown for it and how it reaches
 * the command line (command parameter, separator, sub-program). A job registers descriptors with
 * {@link JobDescriptor#addVariable}; the job's variables are built from them. Descriptors keep
 * reference semantics, so setters called after addVariable still take effect.
 */
public abstract class VariableDescriptor {

	/** Type of a variable; decides the descriptor and variable classes. */
	public static enum VariableType {
		File, Files, FileList, Folder, String, Strings, Int, Double, Checked, SelectionList, Range
	}

	/** Role of a variable: user input, output, tool option, or a value set by code (Internal). */
	public static enum VariableRole {
		Input, Output, Option, Internal
	}

	/** The key given as "auto" is replaced by a unique key when the descriptor is added to a job. */
	public static final String AUTO_KEY = "auto";

	/** A required variable makes the job invalid while it has no value. */
	public boolean isRequired;

	private String key;
	private final VariableType type;
	private final VariableRole role;
	private String variableName;
	private String helpMsg = "";
	private String shortHelpMsg = "";
	private String commandParamater;
	private String commandParamaterSep;
	private String defaultValue;
	private String subProgName;
	private String variableGroup;
	private String recommendedValue;
	private boolean isFileName;
	private boolean isTracked;
	private boolean guiVisible = true;
	private final List<String[]> acceptedFileFormats = new ArrayList<String[]>();
	private final List<VariableCustomAction> customActions = new ArrayList<VariableCustomAction>();

	protected VariableDescriptor(String key, VariableType type, VariableRole role) {
		this.key = key;
		this.type = type;
		this.role = role;
		this.variableName = key;
	}

	/**
	 * The descriptor for the type: SelectionList gives a {@link SelectionListVariableDescriptor},
	 * Checked a {@link CheckedVariableDescriptor}, and so on.
	 */
	public static VariableDescriptor createDescriptorFor(String key, VariableType type, VariableRole role) {
		switch (type) {
		case File:
			return new FileVariableDescriptor(key, role);
		case Files:
			return new FilesVariableDescriptor(key, role);
		case FileList:
			return new FileListVariableDescriptor(key, role);
		case Folder:
			return new FolderVariableDescriptor(key, role);
		case String:
			return new StringVariableDescriptor(key, role);
		case Strings:
			return new StringsVariableDescriptor(key, role);
		case Int:
			return new IntVariableDescriptor(key, role);
		case Double:
			return new DoubleVariableDescriptor(key, role);
		case Checked:
			return new CheckedVariableDescriptor(key, role);
		case SelectionList:
			return new SelectionListVariableDescriptor(key, role);
		case Range:
			return new RangeVariableDescriptor(key, role);
		default:
			throw new IllegalArgumentException("Unknown variable type " + type);
		}
	}

	public static IntVariableDescriptor Int(String key, VariableRole role) {
		return new IntVariableDescriptor(key, role);
	}

	public static DoubleVariableDescriptor Double(String key, VariableRole role) {
		return new DoubleVariableDescriptor(key, role);
	}

	public static StringVariableDescriptor String(String key, VariableRole role) {
		return new StringVariableDescriptor(key, role);
	}

	public static CheckedVariableDescriptor Checked(String key, VariableRole role) {
		return new CheckedVariableDescriptor(key, role);
	}

	public static SelectionListVariableDescriptor SelectionList(String key, VariableRole role) {
		return new SelectionListVariableDescriptor(key, role);
	}

	public static FileVariableDescriptor File(String key, VariableRole role) {
		return new FileVariableDescriptor(key, role);
	}

	public static FilesVariableDescriptor Files(String key, VariableRole role) {
		return new FilesVariableDescriptor(key, role);
	}

	public static FileListVariableDescriptor FileList(String key, VariableRole role) {
		return new FileListVariableDescriptor(key, role);
	}

	public static FolderVariableDescriptor Folder(String key, VariableRole role) {
		return new FolderVariableDescriptor(key, role);
	}

	public static StringsVariableDescriptor Strings(String key, VariableRole role) {
		return new StringsVariableDescriptor(key, role);
	}

	public static RangeVariableDescriptor Range(String key, VariableRole role) {
		return new RangeVariableDescriptor(key, role);
	}

	public String getKey() {
		return key;
	}

	/** Used by JobDescriptor to give an "auto" key its unique value. */
	void setKey(String key) {
		this.key = key;
	}

	public VariableType getType() {
		return type;
	}

	public VariableRole getRole() {
		return role;
	}

	/** True for the types whose value is a list, one item per line (Files, FileList, Strings). */
	public boolean isList() {
		return type == VariableType.Files || type == VariableType.FileList || type == VariableType.Strings;
	}

	/** The display label. */
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableName() {
		return variableName;
	}

	/** Help text; may hold an HTML link. */
	public void setHelpMsg(String helpMsg) {
		this.helpMsg = helpMsg;
	}

	public String getHelpMsg() {
		return helpMsg;
	}

	/** Hint shown on a drop target. */
	public void setShortHelpMsg(String shortHelpMsg) {
		this.shortHelpMsg = shortHelpMsg;
	}

	public String getShortHelpMsg() {
		return shortHelpMsg;
	}

	/**
	 * The switch written before the value in the option strings. A variable without one is never
	 * written there; " " writes the value alone.
	 */
	public void setCommandParamater(String commandParamater) {
		this.commandParamater = commandParamater;
	}

	public String getCommandParamater() {
		return commandParamater;
	}

	/** Separator between switch and value; a space when not set. */
	public void setCommandParamaterSep(String commandParamaterSep) {
		this.commandParamaterSep = commandParamaterSep;
	}

	public String getCommandParamaterSep() {
		return commandParamaterSep == null ? " " : commandParamaterSep;
	}

	/** The value a new variable starts with; "" means none. */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Binds the variable to a sub-program: it then appears only in the option string of that
	 * sub-program, not in the plain one.
	 */
	public void setSubProgName(String subProgName) {
		this.subProgName = subProgName;
	}

	public String getSubProgName() {
		return subProgName;
	}

	/** GUI group only. */
	public void setVariableGroup(String variableGroup) {
		this.variableGroup = variableGroup;
	}

	public String getVariableGroup() {
		return variableGroup;
	}

	public void setRecommendedValue(String recommendedValue) {
		this.recommendedValue = recommendedValue;
	}

	public String getRecommendedValue() {
		return recommendedValue;
	}

	/** The value must be usable as a file name (no path separators or blanks). */
	public void setIsFileName(boolean isFileName) {
		this.isFileName = isFileName;
	}

	public boolean isFileName() {
		return isFileName;
	}

	public void setIsTracked(boolean isTracked) {
		this.isTracked = isTracked;
	}

	public boolean isTracked() {
		return isTracked;
	}

	public void setGUIVisible(boolean guiVisible) {
		this.guiVisible = guiVisible;
	}

	public boolean isGUIVisible() {
		return guiVisible;
	}

	public void addAcceptedFileFormat(String format) {
		addAcceptedFileFormat(format, false, false);
	}

	/**
	 * @param paired the initial paired mode of a file list
	 * @param multiple whether several files of the format may be given
	 */
	public void addAcceptedFileFormat(String format, boolean paired, boolean multiple) {
		addAcceptedFileFormat(format, paired, multiple, format, "");
	}

	/**
	 * @param label label of the format shown to the user
	 * @param extension file extension of the format, "" for any
	 */
	public void addAcceptedFileFormat(String format, boolean paired, boolean multiple, String label,
			String extension) {
		acceptedFileFormats.add(new String[] { format, String.valueOf(paired), String.valueOf(multiple), label,
				extension });
	}

	/** Each entry: format, paired, multiple, label, extension. */
	public List<String[]> getAcceptedFileFormats() {
		return acceptedFileFormats;
	}

	/** True when the first accepted format asks for paired files. */
	public boolean isPairedByDefault() {
		return !acceptedFileFormats.isEmpty() && Boolean.parseBoolean(acceptedFileFormats.get(0)[1]);
	}

	public void addCustomAction(VariableCustomAction action) {
		customActions.add(action);
	}

	public List<VariableCustomAction> getCustomActions() {
		return customActions;
	}
}
