package MelvaVo;

import java.util.EventObject;

public class ViewerEvent3 extends EventObject {
	
	/**
	 * The DataSourceManager is stored as the event source.
	 */
	public ViewerEvent3(DataSourceManager sourceManager) {
		super(sourceManager);
	}

} // end ViewerEvent3
