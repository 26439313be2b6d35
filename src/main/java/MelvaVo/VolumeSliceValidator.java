/*
 * Decides, for an image placement, whether to create a polygon-drawing tool for a volume region or
 * a dismissible notice explaining why none can be made. Checks run in order: a key-image series
 * gets a notice at once; volume-based settings need a slice separation and then a volume; other
 * settings need an existing volume region. getPriority reports 1 when the settings claim priority
 * and 0 otherwise.
 */
package MelvaVo;

import SolneRix.ImageId;

import java.util.List;

public final class VolumeSliceValidator implements ItemResolver 
{

	private static final String VOLUME_REGION_MISSING = "Please select or create a volume region";
	private static final String VOLUME_MISSING = "Please select or create a volume";
	private static final String SLICE_SEPARATION_UNKNOWN = "Cannot determine slice separation";
	private static final String KEY_IMAGE_SLICE_SEPARATION_UNKNOWN = SLICE_SEPARATION_UNKNOWN + " for key image series";

	@Override
	public final Annotation createItem(ImagePlacement placement) 
	{
		VolumeSettings settings = (VolumeSettings) placement.getSettings();
		if(settings.isKeySeries())
		{
			return new DismissibleNotice(placement.getPosition(), KEY_IMAGE_SLICE_SEPARATION_UNKNOWN);
		}
		
		VolumeNode volume = settings.getVolume();
		if(settings.isVolumeBased()){
			Double sliceSeperation = settings.getSliceSeparation();
			if (sliceSeperation == null)
			{
				return new DismissibleNotice(placement.getPosition(), SLICE_SEPARATION_UNKNOWN);
			}
			else if (volume == null)
			{
				return new DismissibleNotice(placement.getPosition(), VOLUME_MISSING);
			}
			else
			{
				// The null case has already returned, so unboxing the Double here cannot throw.
				VolumeCallback volumeCreator = createVolumeCallback(placement.getFrame(),placement.getImageId(), volume, sliceSeperation);	
				return new PolygonCreationTool(placement.getPosition(), volumeCreator, null);
			}
		}else{
			if(settings.getVolumeRegion() == null)
			{
				return new DismissibleNotice(placement.getPosition(), VOLUME_REGION_MISSING);
			}
			else
			{
				VolumeSliceRegion origRegion = settings.getVolumeRegion();
				// The existing volume region is handed to the tool along with an applier built by
				// RoiCreator from the settings' region.
				VolumeCallback volumeCreator = RoiCreator.createApplier(settings.getRegion());	
				return new PolygonCreationTool(placement.getPosition(), volumeCreator, origRegion);
			}
			
		}
		
	}

	private VolumeCallback createVolumeCallback(final DatasetSeries dataset, final ImageId imageId, final VolumeNode volume, final double sliceSeperation) 
	{
		return new VolumeCallback() {
			
			@Override
			public void onVolumeReady(List poly, Annotation annotation, AnnotationSet set) 
			{
				//if poly doubles as line, don't create volume
				if(poly.size() < 3)
				{
					return;
				}
				
				// From three points up, a VolumeSliceRegion is built from the captured dataset,
				// image, volume and slice separation and added to the set, and the volume is
				// registered globally in the set's tool registry; two points add nothing.
				VolumeSliceRegion volumeRegion = new VolumeSliceRegion(dataset,imageId,volume, sliceSeperation, poly);
				set.addTool(volumeRegion);
				set.getToolRegistry().addGlobal(volume);
			}
		};
	}

	@Override
	public final int getPriority(ImagePlacement placement) 
	{
		VolumeSettings settings = (VolumeSettings) placement.getSettings();
		if (settings.hasPriority())
		{
			return 1;
		}
		return 0;
	}

}
