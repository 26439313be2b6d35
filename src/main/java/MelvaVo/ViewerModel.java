/*
 * Exposes a viewer's series and image lists and its data source manager.
 */
package MelvaVo;

import java.util.List;

public interface ViewerModel {

	List getSeriesList();

	List getImageList();

	DataSourceManager getSource();

}
