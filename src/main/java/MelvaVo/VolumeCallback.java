/*
 * Receives a coordinate list with its annotation and annotation set; VolumeSliceValidator hands
 * one to each PolygonCreationTool it creates.
 */
package MelvaVo;

import java.util.List;

public interface VolumeCallback {
	
	public void onVolumeReady(List coords, Annotation annotation, AnnotationSet set);

}
