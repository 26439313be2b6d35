/*
 * An event whose source is the DataSourceManager that changed, with no other data.
 */
package MelvaVo;

import java.util.EventObject;

public class DataSourceChangeEvent extends EventObject {
	
	public DataSourceChangeEvent(DataSourceManager sourceManager) {
		super(sourceManager);
	}

} // end DataSourceChangeEvent
