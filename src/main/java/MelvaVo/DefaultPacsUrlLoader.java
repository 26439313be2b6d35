/*
 * Copies the default server URL between bookmarks and the workstation config, in either direction.
 * When a list of URL entries arrives through onSeriesList, the default bookmark found in it is
 * written into WorkstationConfig and saved. registerDefaultPacsUrl goes the other way: only when
 * the user has no bookmarks, it turns the configured default URL into a saved bookmark. It skips
 * that step when the URL is unset or equals one reserved URL.
 */
package MelvaVo;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public final class DefaultPacsUrlLoader implements SeriesListCallback {
  public void onSeriesList(List list)
  {
    UrlEntry bookmark = UserPreferences.findDefaultBookmark(list);
    // With no default bookmark in the list, the configured URL is left unchanged.
    if (bookmark == null) return;

    WorkstationConfig config = WorkstationConfig.getInstance();
    config.setDefaultUrl(bookmark.url.toExternalForm());
    try {
      config.save();
    } catch (IOException e) {
      // A failed save is only logged, so the caller never sees the error.
      DebugLog.exception("Unable to save Workstation.conf", e);
    }
  }

  public static void registerDefaultPacsUrl()
  {
    UserPreferences preferences = ViewerPreferences.getInstance().launcherSettings;
    // Existing bookmarks take precedence: the config value is only copied into an empty bookmark
    // list.
    if (preferences.getBookmarks().size() > 0) return;

    WorkstationConfig config = WorkstationConfig.getInstance();
    if (config.getDefaultUrl() == null) {
      DebugLog.warn("Workstation.config's melvavo.pacs.default_url has no value");
      return;
    }

    if (config.getDefaultUrl().equals("https://203.0.113.10:24187")) {
      DebugLog.warn("Workstation.config's melvavo.pacs.default_url is the standalone notification URL: ignoring");
      return;
    }
    try
    {
      URL url = new URL(config.getDefaultUrl());
      preferences.saveBookmark(new UrlEntry(url));
    } catch (IOException e) {
      // A malformed URL (MalformedURLException is an IOException) is logged, and no bookmark is
      // saved.
      DebugLog.exception("Unable to build a URL from " + config.getDefaultUrl(), e);
    }
  }
}
