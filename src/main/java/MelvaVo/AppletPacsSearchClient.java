/*
 * A PACS search client that hands its base class a fixed parameter string, set once in the
 * constructor, and always names "appletsearch" as its search action.
 */
package MelvaVo;

import SoldeRo.Gui.PacsSearchSession;
import SoldeRo.Search.PacsSearchClient;

public final class AppletPacsSearchClient extends PacsSearchClient {

  private final String searchParameters;
  
  public AppletPacsSearchClient(final PacsSearchSession session, final String searchParameters) {
    super(session);
    this.searchParameters = searchParameters;
  }

  public String getSearchParametersFromSpecification() {
    return searchParameters;
  }

  public String getSearchAction() {
    return "appletsearch";
  }
}
