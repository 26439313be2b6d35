/*
 * Wraps one DataSource as a selectable row with a display title and a current child
 * SearchCriterion, and reports changes of the selected flag to property listeners. The title
 * defaults to the source's label, or to the config value when the label is blank. All rows hand
 * out one shared panel, which getComponent points at the asking row before returning it.
 */
package MelvaVo;

import DataModels.AdvancedPropertyChangeSupport;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class DataSourceRow implements ComponentProvider, SelectedDataSourceProvider
{
    public static final String SELECTED_PROPERTY = "SELECTED";
    /**
     * One panel serves every row, so a caller must finish with the component from getComponent
     * before asking another row, since that call repoints it.
     */
    private static DataSourceRowPanel sharedPanel = new DataSourceRowPanel();

    public DataSource dataSource;
    public boolean selected;
    public SearchCriterion selectedChild;
    private AdvancedPropertyChangeSupport propertySupport;
    public String title;

    public DataSourceRow( DataSource source )
    {
        super();
        this.propertySupport = new AdvancedPropertyChangeSupport( this );
        if ( source == null )
        {
            throw new IllegalArgumentException("DataSource is null" );
        }
        this.dataSource = source;
        // Runs before the title is set; with no children selectedChild stays null.
        this.updateSelectedChild();
        this.title = defaultTitle( this.dataSource );
    }

    private static String defaultTitle( DataSource source )
    {
        String s = source.getLabel();
        // A null, empty or all-blank label such as "  " falls back to the config value.
        if ( s == null || s.trim().length() == 0 )
        {
            s = source.getConfig().value;
        }
        return s;
    }

    private void updateSelectedChild()
    {
        if ( this.hasChildren() )
        {
            this.selectedChild = (SearchCriterion)this.dataSource
                .getChildren().get( 0 );
        }
    }

    private void firePropertyChanged( boolean newValue )
    {
        // The old value is the negation of the new one, which holds because setSelected fires only
        // on an actual change.
        this.propertySupport.firePropertyChange(new PropertyChangeEvent(this,SELECTED_PROPERTY, Boolean.valueOf(!newValue),Boolean.valueOf(newValue)));
    }

    public final void addPropertyChangeListener( String propertyName, PropertyChangeListener listener )
    {
        this.propertySupport.addWeakPropertyChangeListener( propertyName, listener );
    }

    private void removePropertyChangeListener( PropertyChangeListener pcl )
    {
        this.propertySupport.removePropertyChangeListener( pcl );
    }

    public final boolean isSelected()
    {
        return this.selected;
    }

    public final void setSelected( boolean newValue )
    {
        if ( newValue != this.selected )
        {
            this.selected = newValue;
            this.firePropertyChanged( newValue );
        }
    }

    public final DataSource getSelectedDataSource()
    {
        return this.dataSource;
    }

    public final SearchCriterion getSelectedChild()
    {
        return this.selectedChild;
    }

    public final void setSelectedChild( SearchCriterion child )
    {
        this.selectedChild = child;
    }

    public final boolean hasChildren()
    {
        return this.dataSource.getChildren() != null
            && this.dataSource.getChildren().size() != 0;
    }

    public final String getDisplayTitle()
    {
        String title = this.title;
        if ( this.hasChildren() )
        {
            // A null title shows as "null" here; e.g. title "CT" with a child named "Head" gives
            // "CT [Head]".
            title = String.valueOf( title ) + " ["+ this.selectedChild.getName() + "]";
        }
        return title;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final void setTitle( String titleText )
    {
        this.title = titleText;
    }

    public final Component getComponent()
    {
        DataSourceRow.sharedPanel.setDataSource( this );
        return DataSourceRow.sharedPanel;
    }

    public final void refresh()
    {
        if ( this.hasChildren() )
        {
            // Resets the choice to the first child, dropping any child set through
            // setSelectedChild.
            this.updateSelectedChild();
        }
    }
}
