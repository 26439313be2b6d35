/*
 * Wraps a property change from a data source manager as a data-source change event, exposing the
 * change and the handler field.
 */
package MelvaVo;

import java.beans.PropertyChangeEvent;

public final class SourcePropertyEvent extends DataSourceChangeEvent {

	public DataSource handler;
	public PropertyChangeEvent event;

	public SourcePropertyEvent( final DataSourceManager source, final PropertyChangeEvent event ) {
		super( source );
		this.event = event;
	}

	public final PropertyChangeEvent getEvent() {
		return event;
	}

	public final DataSource getHandler() {
		return handler;
	}

}
