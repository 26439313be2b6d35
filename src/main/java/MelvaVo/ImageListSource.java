package MelvaVo;

import java.util.List;

/**
 * A source of images under a root index range, with the items fetched by integer position.
 */
public interface ImageListSource {
	public IndexRange getRoot();

	public List getItems(int index);
}
