package MelvaVo;

import java.util.Map;

import org.apache.commons.lang.enums.EnumUtils;

/**
 * Commands identified by name.
 */
public class ServerCommand extends ResponseType {
  public static ServerCommand SHUTDOWN;

  public static final ServerCommand RESTART;

  public static ServerCommand reinstallLater;

  public static ServerCommand uninstall;

  public static final ServerCommand STATUS;

  public static final ServerCommand REBUILD_DATABASE;

  public static final ServerCommand STORESCU;

  public static final ServerCommand IMPORT_DICOMDIR;

  public static final ServerCommand RELOAD_CONFIGURATION;

  public static ServerCommand instanceCountQueryByPacsKey;

  public static ServerCommand instanceCountQueryByStudyUid;

  public static ServerCommand unknownMessage;

  static {
    // every instance is also registered by its name
    SHUTDOWN = new ServerCommand("shutdown");
    RESTART = new ServerCommand("restart");
    reinstallLater = new ServerCommand("reinstallLater");
    uninstall = new ServerCommand("uninstall");
    STATUS = new ServerCommand("status");
    REBUILD_DATABASE = new ServerCommand("rebuildDatabase");
    STORESCU = new ServerCommand("storescu");
    IMPORT_DICOMDIR = new ServerCommand("importDicomdir");
    RELOAD_CONFIGURATION = new ServerCommand("reloadConfiguration");
    instanceCountQueryByPacsKey = new ServerCommand("instanceCountQueryByPacsKey");
    instanceCountQueryByStudyUid = new ServerCommand("instanceCountQueryByStudyUid");
    unknownMessage = new ServerCommand("unknownMessage");
  }

  private ServerCommand(final String name) {
    super(name);
  }

  /**
   * The map is built on each call and holds every registered name, which lets isCommand and
   * fromName find a command without a field.
   */
  private static Map getCommandMap() {
    return EnumUtils.getEnumMap(ServerCommand.class);
  }

  /**
   * Query whether or not a given command is known to the client.
   * 
   * @param command
   *          name of the command
   * @return <code>true</code> iff it is known
   */
  public static boolean isCommand(final String command) {
    return getCommandMap().containsKey(command);
  }

  /**
   * Retrieve a command by its name.
   * 
   * @param name
   *          the name to look up
   * @return the matching command, or <code>null</code> if there is no command
   *         with that name
   */
  public static ServerCommand fromName(final String name) {
    return (ServerCommand) getCommandMap().get(name);
  }

  /**
   * @return the name of the command as a <code>String</code>
   */
  public String toString() {
    return getName();
  }
}
