/*
 * Shows the data sources of a ViewerModel as a scrollable DataSourceTable and keeps each row's
 * selection in line with the model's image list. The constructor builds the table, sizes the panel
 * from the table's first row and column, and applies the initial selection. Later, refresh
 * reapplies the selection from the same model. getSelectedSources reads the table's current
 * choice. A static demo wires the panel to sample sources with a print button and an add button.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections.Transformer;

public final class DataSourcePanel extends JPanel
{
  /**
   * The preferred width is capped at this many pixels; ROW_HEIGHT multiplies the first row's
   * height to give the preferred height.
   */
  private static final int MAX_WIDTH = 235;
  private static final int ROW_HEIGHT = 10;
  private DataSourceTable sourceList;
  private JScrollPane scrollPane;

  private ViewerModel sourceModel;

  public DataSourcePanel( ViewerModel sourceModel )
  {
    sourceList = new DataSourceTable( sourceModel );
    this.scrollPane = new JScrollPane( sourceList );
    this.scrollPane.setBorder( new EmptyBorder( 0, 0, 0, 0 ) );

    // A CardLayout holding a single card makes the scroll pane fill the whole panel.
    setLayout( new CardLayout() );
    add( this.scrollPane, "scrollpane" );
    setBorder( new WarningTitledBorder( "Data Sources", sourceList, this ) );
    setPreferredSize( computePreferredSize() );

    // The initial selection comes from the constructor argument because the field is assigned only
    // afterwards; refresh depends on that field being set.
    selectSources( sourceModel.getImageList() );

    this.sourceModel = sourceModel;
  }

  private void selectSources( List selectedDataSetKeys )
  {
    // A null list leaves the current selection untouched; otherwise each row is selected exactly
    // when the list contains it, compared with equals.
    if( selectedDataSetKeys == null )
      return;

    List dataSources = sourceList.getRows();
    for( Iterator i = dataSources.iterator(); i.hasNext(); )
    {
      DataSource hy = (DataSource) i.next();
      setSourceSelected(
        selectedDataSetKeys.contains( hy ),
        hy );
    }
  }

  public final void refresh()
  {
    List selectedDataSetKeys = this.sourceModel.getImageList();
    selectSources( selectedDataSetKeys );
  }

  public final List getSelectedSources()
  {
    // The elements are ViewStateKey entries, as the casts elsewhere in this class expect.
    return sourceList.getDataSourceInfos();
  }

  private List collectSourceModels()
  {
    List dataSources = getSelectedSources();
    return CollectionUtilities.collect( dataSources, new Transformer()
    {
      public final Object transform( Object element )
      {
        // Each selected entry is mapped to its descriptor.
        ViewStateKey key = (ViewStateKey) element;
        return key.descriptor;
      }
    } );
  }

  private void setSourceSelected( boolean selected, DataSource sourceModel )
  {
    sourceList.selectSource( selected, sourceModel );
  }

  private void setAllSelected( boolean selected )
  {
    sourceList.selectAll( selected );
    // Deselecting all rows also resets the table's filters.
    if( !selected )
      sourceList.resetAllFilters();
  }

  private Dimension computePreferredSize()
  {
    // An empty table gives a preferred height of 0. For example, a first row 18 pixels high and a
    // column 300 pixels wide give 180 by 235, because the width is capped.
    int rowHeight = (sourceList.getRowCount() == 0) ? 0 : sourceList.computeRowHeight( 0, 0 );
    int width = sourceList.computeColumnWidth( 0, 0 );
    width = width > MAX_WIDTH ? MAX_WIDTH : width;
    return new Dimension( width, rowHeight * ROW_HEIGHT );
  }

  private static void showDemo()
  {
    final JFrame frame = new JFrame( "DataSource Selection Panel" );
    frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    List dataSources = SearchSourceItem.createDefaultSources();
    List selectedDataSetKeys = new ArrayList();
    // The demo needs at least six default sources, since indices 0, 2 and 5 are preselected.
    selectedDataSetKeys.add( dataSources.get( 0 ) );
    selectedDataSetKeys.add( dataSources.get( 2 ) );
    selectedDataSetKeys.add( dataSources.get( 5 ) );
    ViewerModel viewerModel = new SelectionModel( dataSources, selectedDataSetKeys );

    final DataSourcePanel panel = new DataSourcePanel( viewerModel );
    panel.setPreferredSize( new Dimension( 300, 350 ) );

    final JButton button = new JButton( "print" );
    button.addActionListener( new ActionListener()
    {
      public final void actionPerformed( ActionEvent e )
      {
        List selection = panel.getSelectedSources();
        for( Iterator i = selection.iterator(); i.hasNext(); )
        {
          ViewStateKey entry = (ViewStateKey) i.next();
          // An entry without a state prints empty brackets after its label.
          String stateStr = entry.state == null ? "" : entry.state.getName();
          System.out.println( entry.descriptor.getLabel() + "[" + stateStr + "]" );
        }
        System.out.println( "-----------------" );
      }
    } );

    final DataSourcePanel panel1 = panel;
    final JButton button1 = new JButton( "add" );
    button1.addActionListener( new ActionListener()
    {
      private final DataSourcePanel panel;

      public final void actionPerformed( ActionEvent e )
      {
        // Each click adds two sources named with a random suffix from 0 to 99, so names can repeat
        // across clicks.
        getSourceList( panel ).setSource( SearchSourceItem.createDicomSource( "Dicom" + randomSuffix() ) );
        getSourceList( panel ).setSource( SearchSourceItem.createSource( "Pacs" + randomSuffix(), new String[] { "All", "SiteA", "SiteB" } ) );
      }

      private static String randomSuffix()
      {
        Random rgen = new Random();
        return rgen.nextInt( 100 ) + "";
      }

      {
        // This instance initializer copies the enclosing panel into the field that actionPerformed
        // uses.
        panel = panel1;
      }
    } );

    frame.getContentPane().setLayout( new FlowLayout() );
    frame.getContentPane().add( panel );
    frame.getContentPane().add( button );
    frame.getContentPane().add( button1 );
    frame.pack();
    frame.setVisible( true );
    frame.pack();
  }

  /**
   * Static accessor that lets the demo and other classes reach the panel's table.
   */
  public static DataSourceTable getSourceList( DataSourcePanel panel )
  {
    return panel.sourceList;
  }
}
