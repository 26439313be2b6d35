/*
 * An immutable event that carries a data model to listeners, along with its name, a label and two
 * flags, enabled and complete. The public final fields are set once in the constructor and can be
 * read directly or through the getters, so a listener cannot change the event it is given.
 */
package MelvaVo;

import DataModels.DataModel;

import java.util.EventObject;

public final class DataModelEvent extends EventObject {
	
	/** whether the data model has been enabled */
	public final boolean enabled;
	public final boolean complete;
	public final String name;
	public final DataModel dataModel;
	private final String label;
	
    public DataModelEvent(Object source, boolean empty, boolean enabled,
            String name, String label, DataModel model) { 
        
        super(source);
        this.complete = empty;
        this.enabled = enabled;
        this.label = label;
        this.name = name;
        this.dataModel = model;
    }
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * This is always the negation of the enabled field, so isEnabled and isDisabled can never both
	 * be true.
	 */
	public boolean isDisabled() {
		return !enabled;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	private String getLabel() {
		return label;
	}
	
	public String getName() {
		return name;
	}
	
	public DataModel getDataModel() {
		return dataModel;
	}

}
