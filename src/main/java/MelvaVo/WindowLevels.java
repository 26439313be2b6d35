package MelvaVo;

import SolneRix.ImageId;
import SolneRix.J2cMissingValueException;
import SolneRix.SeriesHeader;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.syrobex.lib.imaging.WindowLevel;

import java.util.Iterator;
import java.util.List;

/**
 * A collection of window level helper methods.
 */
public class WindowLevels 
{
    
    // translate the given window level setting (empty, DICOM, etc) to a window level object, if possible
    private static WindowLevel windowLevelFromSetting(WindowLevelSetting setting, DatasetSeries series, ImageId imageId) 
    {
        if(setting == null)
            return null;
        
        WindowLevel wl = null;
        
        // Presets are read at fixed positions 0, 1 and 2 for low, medium and high, so at least
        // three presets are expected.
        WindowLevelPreset[] presets = series.getWindowLevelPresets(imageId);
        
        if(setting == WindowLevelSetting.DICOM) 
            wl = series.getWindowLevel(imageId);
        else if(setting == WindowLevelSetting.AUTO_LOW)
            wl = presets[0].windowLevel;
        else if(setting == WindowLevelSetting.AUTO_MEDIUM)
            wl = presets[1].windowLevel;
        else if(setting == WindowLevelSetting.AUTO_HIGH)
            wl = presets[2].windowLevel; 
        else if(setting == WindowLevelSetting.FULL_RANGE)
            wl = series.getDefaultWindowLevel(imageId);
        else {
            // An unrecognised setting is only traced and yields null, letting the caller fall
            // back.
            DebugLog.trace("Unknown default window level setting: " + setting);
        }
        return wl; 
    }
    
    
    /**
     * Get a layout's default window level, which could be a simple value or a WindowLevelSetting, which must be translated into a value.
     */
    public static WindowLevel resolveWindowLevel(SeriesViewDescription layout, DatasetSeries series, ImageId imageId) 
    {
       // An explicit setting takes priority over the layout's fixed window level value.
       WindowLevelSetting setting = layout.getWindowLevelSetting(); 
       if(setting == null) 
       {
           // no window level setting for this layout, use its window level value
           return layout.getWindowLevel().windowLevel;
       }
       WindowLevel wl = windowLevelFromSetting(setting, series, imageId);
       if(wl == null) 
       {
           WindowLevelSetting fallbackSetting = layout.getFallbackWindowLevelSetting();
           wl = windowLevelFromSetting(fallbackSetting, series, imageId);
       }
       // Fallback order: the layout's fallback setting, then the series window level, then the
       // medium preset, then the default window level.
       if(wl == null)
            wl = series.getWindowLevel(imageId);
        if(wl == null)
            wl = series.getWindowLevelPresets(imageId)[1].windowLevel;
        if(wl == null)
            wl = series.getDefaultWindowLevel(imageId);
        assert wl != null;
        return wl;
    }
    
    
    /** 
     * Find the window level of the images from the percentile values in the DICOM header.
     * 
     * @param header a DICOM header 
     * @param images the images to find window/levels for
     * @param index index into the low and high percentile keys
     */    
    public static WindowLevel windowLevelForImage(final SeriesHeader header, final List images, final int index) 
    {
        return ImageDates.computeWindowLevel(images, new WindowLevelByImage() 
        {
            public final WindowLevel windowLevelOf(ImageId image) 
            {
                // Both the low and high percentile at this index must exist; otherwise the image
                // contributes no window level.
                if(header.hasImagePercentile(image, ImageDates.LOW_PERCENTILE_KEYS[index])
                && header.hasImagePercentile(image, ImageDates.HIGH_PERCENTILE_KEYS[index])) 
                {
                    double low = ImageDates.getImagePercentile(header, image, ImageDates.LOW_PERCENTILE_KEYS[index]);
                    double high = ImageDates.getImagePercentile(header, image, ImageDates.HIGH_PERCENTILE_KEYS[index]);
                    return WindowLevel.createWindowLevelFromRange(low, high);
                }
                return null;
            }
        });
    }

    /**
     * Find the window level presets for the images.
     * @param header a DICOM header
     * @param imageIds the images to consider.
     */
    public static WindowLevelPreset[] windowLevelsForSeries(final SeriesHeader header, final List imageIds) 
    {
        final WindowLevelByName byName = new WindowLevelByName() 
        {
            public final WindowLevel windowLevelNamed(String name) 
            {
                // Names with no matching percentile key give a null window level.
                int index = ImageDates.indexOfPercentileKey(name);
                if (index < 0) 
                    return null;
                return windowLevelForImage(header, imageIds, index);
            }
            
        };
        return ImageDates.createPresets(byName);
    }    
   
    /** 
     * Use the center/width encoded in the DICOM image header to compute an
     * appropriate window level.  Checks the whole series.
     * @param imageIds The images to consider.
     * @param header The DICOM metadata.
     */    
    public static WindowLevel windowLevelFromCentreWidth(final SeriesHeader header, final List imageIds) 
    {
        return ImageDates.computeWindowLevel(imageIds, new WindowLevelByImage() 
        {
            public final WindowLevel windowLevelOf(ImageId image) 
            {
                try 
                {
                    final double r1 = header.getImageWindowLevelCentre(image.getSeriesHeaderIndex());
                    final double s1 = header.getImageWindowLevelWidth(image.getSeriesHeaderIndex());
                    // Centre and width are adjusted by half and one before building the window
                    // level; a missing header value makes the image contribute null.
                    final double r2 = DicomUtilities.minusHalf(r1);
                    final double s2 = DicomUtilities.minusOne(s1);
                    return WindowLevel.createWindowLevelFromWidthCentre(s2, r2);
                } 
                catch (J2cMissingValueException exception) 
                {
                    return null;
                }
            }
            
        });
    }
    
    /**
     * Compute a combined window level for an entire series or set of images.
     * 
     * @param header DICOM Header data
     * @param imageIds The series or image ids.
     * 
     * @return One single WindowLevel object.
     */
    public static WindowLevel combinedWindowLevel(SeriesHeader header, List imageIds)
    {
        // An empty list gives the range 0.0 to 1.0.
        if (imageIds.isEmpty())
        {
            // Default if list is empty
            return WindowLevel.createWindowLevelFromRange(0.0, 1.0);
        }
        WindowLevelByImage src = ImageDates.rescaledWindowSource(header);
        double min = Double.MAX_VALUE;
        // Seeds at the extremes so the first image sets both bounds; images 10 to 50 and 30 to 90
        // combine to 10 to 90.
        double max = -Double.MAX_VALUE;
        for (Iterator i = imageIds.iterator(); i.hasNext();)
        {
            ImageId imageId = (ImageId) i.next();
            // Each image's window level must be non-null here or the loop throws.
            WindowLevel wl = src.windowLevelOf(imageId);
            min = Math.min(min, wl.getLower());
            max = Math.max(max, wl.getUpper());
        }
        return WindowLevel.createWindowLevelFromRange(min, max);
    }

} // -- MelvaVo.WindowLevels
