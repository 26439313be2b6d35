/*
 * A preferences form for the workstation's DICOM identity: its AE title, its SCP port and, when
 * the data model is enabled, an editable table of remote DICOM entities. onInitialize builds the
 * grid layout, then starts a background lookup of a non-loopback local address whose result
 * prefixes the port label. onCleanup commits any table edit, stores the trimmed AE title, probes
 * localhost before accepting a changed port, merges table rows into the stored DICOM queries when
 * the table is shown, and saves the configuration through a task run by CallableUtilities. Static
 * accessors give the anonymous classes and package helpers access to private state.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.ConstrainedTextField;
import GuiUtilities.Util.LabeledSeparator;

import ZentaLia.Services.DicomConnectionParameters;

import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Callable;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.apache.commons.collections.Transformer;

public final class DicomSettingsPanel
  extends FormPanel
{
  public static final String AE_TITLE_PATTERN = "[^\\x20-\\x7E||[\\\\]]";
  public static final int AE_TITLE_MAX_LENGTH = 20;
  public static final int DEFAULT_COLUMNS = 5;
  public static final int PREFERRED_WIDTH = 175;
  private static final String NON_DIGIT_PATTERN = "\\D";
  // Ports that are never accepted for the DICOM SCP
  private static final int[] blockedPorts = new int[]
    {
      5030,
      5036,
      5037,
      5038
    };
  private final ViewerSession owner;
  /**
   * Read once at construction from the data model's enabled flag; it decides both whether the
   * entity table is built and whether cleanup saves entities.
   */
  private final boolean showEntities;

  private ServerTableModel entityModel;
  private JTable entityTable;
  private AeTitleButtonPanel entityEditor;
  private JLabel statusLabel;
  private JTextField aeTitleField;
  private JTextField portField;
  private JLabel portLabel;
  /**
   * Handle of the last configuration task started in cleanup; applyInBackground cancels it before
   * starting a new one.
   */
  private TaskController applyTask;
  /**
   * Set and read only through the static accessors getPendingCall and setPendingCall.
   */
  private Cancellable pendingCall;
  private JScrollPane scrollPane;

  public DicomSettingsPanel(final ViewerSession owner, final ModalityToolConfig modalityToolConfig)
  {
    super("DICOM", modalityToolConfig);
    this.owner = owner;
    showEntities = ViewerDataModel.getInstance().enabled;
  }

  @Override
  public final void onInitialize()
  {
    setLayout(new GridBagLayout());
    final GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets(1, 1, 1, 1).setAnchor(GridBagConstraints.WEST);
    addAeTitleSection(gridBagBuilder);
    // Without the entity section, glue at cell (1,1) takes the extra space so the AE title row
    // stays at the top.
    if (showEntities)
      addEntitiesSection(gridBagBuilder);
    else
      addComponent(Box.createGlue(), gridBagBuilder.setLocation(1, 1).setFill(GridBagConstraints.BOTH, 1.0, 1.0));
    // Started after the AE title section is built, because the result handler writes to portLabel,
    // which that section creates.
    startAddressLookup();
  }

  private void startAddressLookup()
  {
    try
    {
      CallableUtilities.execute(new AddressLookupCallable(this), new CallAdapter()
      {
        public void handleSuccess(final Object o)
        {
          final InetAddress address = (InetAddress)o;
          DicomSettingsPanel.getPortLabel(DicomSettingsPanel.this).setText(address.getHostAddress() + " Port:");
        }

        @Override
        public void handleException(final Exception e)
        {
          DebugLog.exception("Unexpected exception trying to find all this machine's ip addresses.", e);
        }
      }, Invoker.EVENT_THREAD_INVOKER);
    }
    catch (final SocketException e)
    {
      // The callable's constructor declares SocketException, so it is rethrown unchecked to keep
      // startAddressLookup free of a throws clause.
      throw new RuntimeException(e);
    }
  }

  private void addAeTitleSection(final GridBagBuilder builder)
  {
    addComponent(new JLabel("This Workstation's AE Title"), builder.setLocation(0, 0));
    aeTitleField = new ConstrainedTextField(AE_TITLE_MAX_LENGTH, AE_TITLE_PATTERN, 16);
    final String aeTitle = WorkstationConfig.getInstance().getAeTitle();
    if (aeTitle != null)
      aeTitleField.setText(aeTitle);
    final JPanel aeInfoPanel = new JPanel();
    aeInfoPanel.setLayout(new GridBagLayout());
    aeInfoPanel.add(aeTitleField, builder.setLocation(0, 0).getConstraints());
    portLabel = new JLabel("Port:");
    portField = new ConstrainedTextField(6, NON_DIGIT_PATTERN, 6);
    portField.setText(String.valueOf(WorkstationConfig.getInstance().getDicomScpPort()));
    // The port can be edited only when DataDirConfig reports that a configuration exists;
    // otherwise the field just shows the stored port.
    portField.setEditable(isPortEditable());
    aeInfoPanel.add(portLabel, builder.setLocation(1, 0).getConstraints());
    aeInfoPanel.add(portField, builder.setLocation(2, 0).getConstraints());
    addComponent(aeInfoPanel, builder.setLocation(1, 0).setSize(2, 1).setFill(GridBagConstraints.NONE, 1.0, 0.0));
  }

  private void addEntitiesSection(final GridBagBuilder builder)
  {
    addComponent(new LabeledSeparator("DICOM Entities"), builder.setLocation(0, 1).setSize(3, 1).setInsets(7, 1, 3, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0));
    final List servers = WorkstationConfig.getInstance().getAeInfos();
    entityModel = new ServerTableModel(servers);
    // Key and container listeners added to this table are discarded, so nothing registered through
    // those two methods receives its events.
    entityTable = new JTable(entityModel)
    {
      public synchronized void addKeyListener(final KeyListener l)
      {
      }

      public synchronized void addContainerListener(final ContainerListener l)
      {
      }
    };
    entityTable.setPreferredScrollableViewportSize(new Dimension(450, 250));
    configureEditors(entityTable);
    scrollPane = new JScrollPane(entityTable);
    GridBagBuilder gridBagBuilder = builder.setInsets(0, 0, 0, 0);
    addComponent(scrollPane, gridBagBuilder.setLocation(0, 2).setSize(2, 1).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0));
    final ActionMap actionMap = entityTable.getActionMap();
    // Replaces the table's "cancel" action, which Swing binds to Escape: during a cell edit it
    // cancels only the edit, otherwise it cancels the enclosing preferences dialog, and outside
    // such a dialog it does nothing.
    actionMap.put("cancel", new AbstractAction()
    {
      public void actionPerformed(final ActionEvent e)
      {
        final UserPreferencesDialog dialog = (UserPreferencesDialog)SwingUtilities.
          getAncestorOfClass(UserPreferencesDialog.class, DicomSettingsPanel.this);
        if (dialog == null)
          return;
        if (getEntityTable(DicomSettingsPanel.this).isEditing())
          getEntityTable(DicomSettingsPanel.this).getCellEditor().cancelCellEditing();
        else
          dialog.cancel();
      }
    });
    // The upload task gets this panel, and the button panel gets the table and model, so row edits
    // and uploads act on the same rows that cleanup saves.
    final UploadTask uploadTask = new UploadTask(this);
    entityEditor = new AeTitleButtonPanel(entityTable, entityModel, uploadTask);
    addComponent(entityEditor, gridBagBuilder.setLocation(2, 2).setSize(1, 1).setFill(GridBagConstraints.NONE, 0.0, 0.0).setAnchor(GridBagConstraints.NORTH));
    statusLabel = new JLabel();
    statusLabel.setPreferredSize(new Dimension(700, 15));
    addComponent(statusLabel, gridBagBuilder.setLocation(0, 3).setSize(3, 1));
    // Glue on row 4 absorbs the leftover height so the table, buttons and status line stay packed
    // at the top.
    addComponent(Box.createGlue(), gridBagBuilder.setLocation(1, 4).setFill(GridBagConstraints.BOTH, 1.0, 1.0));
  }

  /**
   * Makes every cell editable with a single click and selects the cell's text when editing starts,
   * so typing replaces the old value.
   */
  private static void configureEditors(final JTable table)
  {
    // Lets a keystroke on a cell pass focus into the editor component instead of leaving it on the
    // table.
    table.setSurrendersFocusOnKeystroke(true);
    final DefaultCellEditor editor = new DefaultCellEditor(new JTextField())
    {
      @Override
      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value, final boolean isSelected,
                                                   final int row, final int column)
      {
        final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (comp instanceof JTextField)
          ((JTextField)comp).selectAll();
        return comp;
      }
    };
    editor.setClickCountToStart(1);
    table.setDefaultEditor(Object.class, editor);
    ((DefaultCellEditor)table.getDefaultEditor(Integer.class)).setClickCountToStart(1);
    final SelectAllCellEditor integerEditor = new SelectAllCellEditor(table.getDefaultEditor(Integer.class))
    {
      @Override
      public Component getTableCellEditorComponent(final JTable table,
                                                   final Object value, final boolean isSelected,
                                                   final int row, final int column)
      {
        final Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (comp instanceof JTextField)
          ((JTextField)comp).selectAll();
        return comp;
      }
    };
    table.setDefaultEditor(Integer.class, integerEditor);
  }

  /**
   * Returns null and shows a status message when no row is selected; otherwise the row's host,
   * port and AE title, plus this workstation's AE title as typed (untrimmed).
   */
  private DicomConnectionParameters getSelectedConnectionParameters()
  {
    final int selectedRow = entityTable.getSelectedRow();
    if (selectedRow == -1)
    {
      setStatusText("No row selected. Please select a row.");
      return null;
    }
    // getSelectedRow gives the lowest selected index, and the selection is narrowed to that row,
    // e.g. rows 2 to 4 selected leaves only row 2.
    entityTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
    final DicomServerConfig server = entityModel.getRow(selectedRow);
    return new DicomConnectionParameters(server.hostname, server.port, server.aeTitle, aeTitleField.getText());
  }

  /**
   * Returns true when there is no table or no edit in progress, otherwise the editor's
   * stopCellEditing result, which is false when the editor rejects its value.
   */
  public static boolean stopEditing(final JTable table)
  {
    if (table == null)
      return true;
    final TableCellEditor ce = table.getCellEditor();
    if (ce == null)
      return true;
    return ce.stopCellEditing();
  }

  private void setStatusText(final String text)
  {
    statusLabel.setText(text);
  }

  private void addComponent(final Component component, final GridBagBuilder gridBagBuilder)
  {
    add(component, gridBagBuilder.getConstraints());
  }

  @Override
  public final void onCleanup()
  {
    // Commits a pending cell edit so the typed value is in the model before rows are saved; with a
    // null table (entities hidden) it returns at once, and its result is ignored.
    stopEditing(entityTable);
    final WorkstationConfig settings = WorkstationConfig.getInstance();
    settings.setAeTitle(aeTitleField.getText().trim());
    // Evaluated before the branch so a changed, free port is stored in the settings whichever
    // branch saves them.
    final boolean doApply = tryApplyPort(settings);
    // With entities shown the background task always runs, including the status command; otherwise
    // it runs only when the port changed, and a plain save runs in its place.
    if (showEntities)
      saveEntities(settings);
    else if (doApply)
      applyInBackground(settings);
    else
      applyConfiguration(settings);
  }

  private void applyConfiguration(final WorkstationConfig settings)
  {
    // Saves the settings through a task whose result goes to the null listener; this path does not
    // cancel a previous applyTask.
    applyTask = CallableUtilities.execute(new Callable()
    {
      public Object call()
        throws Exception
      {
        applyWorkstationConfig(getOwner(DicomSettingsPanel.this), settings);
        return null;
      }
    }, CallListener.NULL_LISTENER, Invoker.EVENT_THREAD_INVOKER);
  }

  /**
   * Order matters: the rows go into the settings first, then into the query store, then the
   * settings are saved in the background.
   */
  private void saveEntities(final WorkstationConfig settings)
  {
    final List servers = entityModel.getRows();
    settings.setAeInfos(servers);
    saveEntityList(servers);
    applyInBackground(settings);
  }

  /**
   * Falls back to the current port when the field does not parse, e.g. an empty field yields
   * currentPort, and tryApplyPort then sees no change.
   */
  private int parsePort(final int currentPort)
  {
    final String portStr = portField.getText();
    try
    {
      return Integer.parseInt(portStr);
    }
    catch (final NumberFormatException e)
    {
      // Not much that can be done. Validation should prevent this.
      DebugLog.exception("This should never happen. Error parsing " + portStr, e);
    }
    return currentPort;
  }

  // Attempt to set the port if the currently configured
  // port is different from that specified in the port text box AND the port
  // in the text box can be bound.
  private boolean tryApplyPort(final WorkstationConfig settings)
  {
    final int currentPort = settings.getDicomScpPort();
    final int port = parsePort(currentPort);
    // Worked cases: current 104 and field 104 gives false with no probe; field 11112 with nothing
    // listening is stored and gives true; field 5036 or 99999 records a "not available" error and
    // gives false.
    if (currentPort != port)
      if (isPortAvailable(port))
      {
        settings.setDicomScpPort(port);
        return true;
      }
      else
        ErrorNotifier.getInstance().recordError(owner, "The port " + port + " is not available");
    return false;
  }

  // A port counts as available when nothing on this machine accepts a connection on it.
  private static boolean isPortAvailable(final int port)
  {
    DebugLog.trace("About to validate the new DicomScp port " + port + "...");
    // Blocked ports are refused before any socket is opened.
    for (int i = 0; i < blockedPorts.length; i++)
      if (port == blockedPorts[i])
        return false;
    final Socket socket = new Socket();
    try
    {
      // A connection accepted within 200 ms means something listens, so the port is taken; an
      // out-of-range port is not available; any other failure, timeout included, counts as free.
      socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 200);
    }
    catch (final IllegalArgumentException e)
    {
      return false;
    }
    catch (final Exception e)
    {
      return true;
    }
    finally
    {
      // Runs on every path, including the early returns from the catch blocks, so the probe socket
      // is always closed.
      try
      {
        socket.close();
      }
      catch (final IOException ignore)
      {
      }
    }
    return false;
  }

  /**
   * A failed save is logged and reported to the owner as info, not rethrown, so the calling task
   * completes normally.
   */
  private static void saveWorkstationConfig(final ViewerSession owner, final WorkstationConfig settings)
  {
    try
    {
      settings.save();
    }
    catch (final IOException e)
    {
      DebugLog.exception("Couldn't save workstation configuration.", e);
      ErrorNotifier.getInstance().recordInfo(owner, "Couldn't save AE title in the workstation configuration.");
    }
  }

  private void saveEntityList(final List servers)
  {
    // The merged list replaces the stored DICOM queries, so the store holds only what
    // mergeEntities returns.
    final List queries = mergeEntities(servers);
    ViewerDataModel.getInstance().getDataStore().save(QueryFactory.DICOM_SOURCE, queries);
  }

  /**
   * Syncs the stored queries with the table rows, then returns, in table order, the query
   * findQuery pairs with each row that accepts queries. Example: stored [A, B], rows [B accepts, C
   * accepts, D does not] gives queries [A, B, C'] after the loop, where C' is created for C, and
   * returns [B, C'], so A is not kept.
   */
  private List mergeEntities(final List servers)
  {
    final List queries = ViewerDataModel.getInstance().getDataStore().load(QueryFactory.DICOM_SOURCE);
    for (final Iterator it = servers.iterator(); it.hasNext();)
    {
      final DicomServerConfig server = (DicomServerConfig)it.next();
      final AbstractSeriesEntry query = QueryFactory.findQuery(server, queries);
      if (query == null)
      {
        // A created query is added to the loaded list so the lookup in the transformer below finds
        // it.
        if (server.acceptsQueries)
          queries.add(QueryFactory.createQuery(server));
      }
      else if (!server.acceptsQueries)
        queries.remove(query);
      else
      {
        // Description and name are rewritten only when they differ from the row's current values.
        if (!query.description.equals(server.toString()))
          query.setDescription(server.toString());
        if (!query.name.equals(server.getDisplayName()))
          query.setName(server.getDisplayName());
      }
    }
    return CollectionUtilities.collectIgnoreNull(servers, new Transformer()
    {
      public Object transform(final Object candidate)
      {
        final DicomServerConfig config = (DicomServerConfig)candidate;
        if (config.acceptsQueries)
          return QueryFactory.findQuery((DicomServerConfig)candidate, queries);
        else
          return null;
      }
    });
  }

  /**
   * The cancelled flag is checked once, before any work, so cancel only stops a task that has not
   * yet started; a running save and status command finish.
   */
  private void applyInBackground(final WorkstationConfig settings)
  {
    final CancellableCallable task = new CancellableCallable()
    {
      private volatile boolean cancelled;

      public Object call()
        throws Exception
      {
        if (cancelled)
          throw new CancellationException();
        applyWorkstationConfig(getOwner(DicomSettingsPanel.this), settings);
        DicomServiceClient.sendStatusCommand();
        return null;
      }

      public void cancel()
      {
        cancelled = true;
      }
    };
    // A still-pending earlier task is cancelled first, so two quick cleanups leave one apply
    // running.
    if (applyTask != null)
      applyTask.cancel();
    applyTask = CallableUtilities.execute(task, new CallAdapter(), Invoker.EVENT_THREAD_INVOKER);
  }

  public static InetAddress findLocalAddress()
    throws SocketException
  {
    return getSiteLocalAddress();
  }

  private static InetAddress getSiteLocalAddress()
    throws SocketException
  {
    final List addresses = getAllInetAddresses();
    InetAddress found = null;
    for (final Iterator it = addresses.iterator(); it.hasNext();)
    {
      final InetAddress address = (InetAddress)it.next();
      if (address.isSiteLocalAddress())
      {
        found = address;
        break;
      }
      found = address;
    }
    return found;
  }

  private static List getAllInetAddresses()
    throws SocketException
  {
    final List addresses = new ArrayList();
    for (final Enumeration nics = NetworkInterface.getNetworkInterfaces(); nics.hasMoreElements();)
      addNonLoopbackAddresses(addresses, (NetworkInterface)nics.nextElement());
    return addresses;
  }

  private static void addNonLoopbackAddresses(final List addresses, final NetworkInterface iface)
  {
    for (final Enumeration addressEnum = iface.getInetAddresses(); addressEnum.hasMoreElements();)
    {
      final InetAddress address = (InetAddress)addressEnum.nextElement();
      // Loopback addresses are skipped because they say nothing about how other machines reach
      // this one.
      if (!address.isLoopbackAddress())
        addresses.add(address);
    }
  }

  private static boolean isPortEditable()
  {
    return DataDirConfig.configExists();
  }

  /**
   * These static accessors let the anonymous classes here, and helpers such as UploadTask, reach
   * private fields and methods.
   */
  public static JLabel getPortLabel(final DicomSettingsPanel panel)
  {
    return panel.portLabel;
  }

  public static JTable getEntityTable(final DicomSettingsPanel panel)
  {
    return panel.entityTable;
  }

  public static Cancellable getPendingCall(final DicomSettingsPanel panel)
  {
    return panel.pendingCall;
  }

  /**
   * May return null, and in that case it has already put a message in the status label.
   */
  public static DicomConnectionParameters getConnectionParameters(final DicomSettingsPanel panel)
  {
    return panel.getSelectedConnectionParameters();
  }

  public static Cancellable setPendingCall(final DicomSettingsPanel panel, final Cancellable pendingCall)
  {
    panel.pendingCall = pendingCall;
    return pendingCall;
  }

  public static ViewerSession getOwner(final DicomSettingsPanel panel)
  {
    return panel.owner;
  }

  /**
   * Applying the configuration here means only saving it; nothing is sent to the DICOM service on
   * this path.
   */
  public static void applyWorkstationConfig(final ViewerSession owner, final WorkstationConfig settings)
  {
    saveWorkstationConfig(owner, settings);
  }

  public static void showStatus(final DicomSettingsPanel panel, final String text)
  {
    panel.setStatusText(text);
  }
}
