package MelvaVo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VolumeToolTest {

    @Test
    public void volumeTraceWithoutSliceSeparationGivesNotice() {
        // nothing selected yet: the unknown slice separation is reported before the missing volume,
        // and adding to a volume ranks before picking a markup
        ImagePlacement placement = new ImagePlacement(null, null, Coordinate4D.ZERO, new VolumeSettings());
        VolumeSliceValidator validator = new VolumeSliceValidator();

        Annotation item = validator.createItem(placement);

        assertEquals("Cannot determine slice separation", ((DismissibleNotice) item).getTexts()[0]);
        assertEquals(1, validator.getPriority(placement));
    }
}
