/*
 * Turns ROI settings at an image placement into an annotation: a polygon creation tool with a
 * callback, or a notice when no usable region exists. A new region's callback adds a measurement
 * tool once enough volumes arrive, while an existing region's callback updates its contours and
 * selects it.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.List;

/**
 * Builds measurements from region of interest traces within an image.
 *
 */
public final class RoiCreator implements ItemResolver {

	public final Annotation createItem(ImagePlacement source) {
		RoiSettings settings = (RoiSettings) source.getSettings();
		// The callback is built before the region is validated, so it is created even when a
		// notice is returned.
		VolumeCallback applier = settings.isNewRegion() ?
				createCollector(source.getFrame(), source.getImageId()) :
					createApplier(settings.isApplyToAll());

		if (!isValidRegion(settings.isNewRegion(),settings.region)) {
			return new DismissibleNotice(source.getPosition(),"Please select or create a region of interest");
		}

		return new PolygonCreationTool(source.getPosition(), applier,settings.region);
	}

	private static boolean isValidRegion(boolean newRegion, Annotation region) {
		if (newRegion || RoiSettings.isValidAnnotation(region)) return true;
		return false;
	}

	public final int getPriority(ImagePlacement pos) {
		RoiSettings settings = (RoiSettings) pos.getSettings();
		return settings.isNewRegion() ? 1 : 0;
	}

	// ================================================================================
	// Private Methods
	// ================================================================================

	private VolumeCallback createCollector(final DatasetSeries series, final ImageId imageId) {
		return new VolumeCallback() {
			public void onVolumeReady(List volumes, final Annotation region, final AnnotationSet annotations) {
				// Fewer than three volumes are dropped silently, leaving the annotation set
				// unchanged.
				if (volumes.size() < 3)
					return;
				annotations.addTool(new PolygonMeasurementTool(series, imageId, volumes));
			}
		};
	}

	public static VolumeCallback createApplier(final boolean applyAll) {
		return new VolumeCallback() {
			public void onVolumeReady(List volumes, final Annotation region, final AnnotationSet annotations) {
				if (region instanceof PolygonMeasurementTool) {
					PolygonMeasurementTool polygon = (PolygonMeasurementTool) region;
					polygon.updateContours(volumes, applyAll);
				}
				// Any non-null region is selected, even one that is not a polygon measurement
				// tool.
				if (region != null) {
					region.setSelected(true);
				}
			}
		};
	}
}
