/*
 * Callback that receives task data one item at a time, as a batch, or as separate downloading and
 * pending lists.
 */
package MelvaVo;

import java.util.List;

public interface DataCallback {
	 public abstract void onItem(TaskProperty task);

	 public abstract void onBatch(List tasks);

	 public abstract void onPair(List downloading, List pending);
}
