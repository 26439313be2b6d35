/*
 * A named enumeration of task properties built on the commons-lang Enum. It has nine fixed
 * built-in entries, plus entries created from model properties under each model property's name.
 * Every instance is registered by name, so getByName finds both kinds.
 */
package MelvaVo;

import DataModels.ModelProperty;

/**
 * TaskProperty
 * <p/>
 * Represents a task property. Built-in properties have no model property; user defined ones wrap one.
 */
public class TaskProperty extends org.apache.commons.lang.enums.Enum {
	public static final TaskProperty DONE = new TaskProperty("Done");
	public static final TaskProperty START_TIME = new TaskProperty("StartTime");
	public static final TaskProperty LAST_ACTIVE_TIME = new TaskProperty("LastActiveTime");
	public static final TaskProperty PROGRESS_MESSAGE = new TaskProperty("ProgressMessage");
	public static final TaskProperty MESSAGE = new TaskProperty("Message");
	public static final TaskProperty PROGRESS_VISIBLE = new TaskProperty("ProgressVisible");
	public static final TaskProperty CANCELLED = new TaskProperty("Cancelled");
	public static final TaskProperty PROGRESS = new TaskProperty("Progress");
	public static final TaskProperty TASK_STATUS = new TaskProperty("TaskStatus");

	public ModelProperty modelProperty = null;

	private TaskProperty(final String id) {
		super(id);
	}

	/**
	 * Uses the model property's name as the enum name, so that name must not match an existing
	 * entry.
	 */
	public TaskProperty(final ModelProperty prop) {
		super(prop.getName());
		modelProperty = prop;
	}

	public final boolean isBuiltIn() {
		return modelProperty == null;
	}

	/**
	 * Returns null when no entry has this name.
	 */
	public static TaskProperty getByName(final String name) {
		return (TaskProperty)org.apache.commons.lang.enums.Enum.getEnumMap(TaskProperty.class).get(name);
	}

	public final ModelProperty getModelProperty() {
		return modelProperty;
	}
}
