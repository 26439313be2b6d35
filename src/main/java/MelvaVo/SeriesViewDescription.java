/*
 * Wraps a JAXB XmlSeriesViewDescriptionType and exposes its fields as typed values. Enum settings
 * are stored as their names and parsed back with getInstance on each read, so no state is kept
 * beyond the JAXB object and the protocol. A LayoutProtocol, which may be null, supplies named
 * window level presets. Without one, only the DICOM window level setting is reported and preset
 * lookups return empty or null, while getWindowLevel throws and setWindowLevel dereferences it.
 * The copy constructors build a default description and then copy each setting across.
 * createDisplayParameters turns the stored geometry and colour map mode into an ImageViewState.
 */
package MelvaVo;

import QuameNia.ObjectFactory;
import QuameNia.XmlGridLayoutType;
import QuameNia.XmlSeriesViewDescriptionType;
import QuameNia.XmlWindowLevelType;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;
import XmlSchema.ViewerLayoutProtocol.DragInterpolation;
import XmlSchema.ViewerLayoutProtocol.InitialCursorLocation;
import XmlSchema.ViewerLayoutProtocol.ReferenceLineMode;
import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * JAXB-bound data that represents the view description for the images in the
 * series.
 */
public final class SeriesViewDescription
{
    /**
     * The JAXB object that every getter and setter reads and writes. It is public and returned by
     * getDescription, so edits made through it show up here.
     */
    public XmlSeriesViewDescriptionType description;
    /**
     * May be null; each window level method below handles that case differently.
     */
    private LayoutProtocol layoutProtocol;

    /**
     * Construct from an existing XmlSeriesViewDescriptionType.
     */
    public SeriesViewDescription(XmlSeriesViewDescriptionType description,
                                 LayoutProtocol protocol)
    {
        this.description = description;
        layoutProtocol = protocol;
    }

    /**
     * Construct a new XmlSeriesViewDescriptionType with default settings and
     * no layout protocol.
     */
    public SeriesViewDescription()
    {
        // The cast selects the LayoutProtocol constructor over the copy constructor, since a bare
        // null would match both.
        this((LayoutProtocol) null);
    }

    /**
     * Construct a new XmlSeriesViewDescriptionType with default settings.
     */
    public SeriesViewDescription(LayoutProtocol protocol)
    {
        layoutProtocol = protocol;
        ObjectFactory factory = new ObjectFactory();

        try
        {
            // The grid layout and window level children must be attached before the setters below,
            // because setGridSize, setCompactLayout and the window level setters dereference them.
            description = factory.createXmlSeriesViewDescriptionType();

            XmlGridLayoutType layout = factory.createXmlGridLayoutType();
            description.setImageLayout(layout);

            XmlWindowLevelType windowLevel = factory.createXmlWindowLevelType();
            description.setWindowLevel(windowLevel);

            // Defaults: a 1x1 grid, no overlay, orientation or 3-D cursor, no rotation, flip or
            // pan, zoom factor 1.0, DICOM colour map and window level, and FAST drag.
            setGridSize(1, 1);
            setCompactLayout(false);
            setShowOverlay(false);
            setShowOrientation(false);
            setShow3DCursor(false);
            setReferenceLineMode(ReferenceLineMode.CURRENT);
            setColourMapMode(ColourMapMode.DICOM);
            setWindowLevelSetting(WindowLevelSetting.DICOM);
            setRotationAngle(0.0);
            setFlipHorizontal(false);
            setFlipVertical(false);
            setPanX(0.0);
            setPanY(0.0);
            setRelativeZoomFactor(1.0);
            setInitialCursorLocation(InitialCursorLocation.BEGINNING);
            setDragInterpolation(DragInterpolation.FAST);
        }
        catch (JAXBException e)
        {
            // JAXB failures become the unchecked ProtocolRuntimeException, so callers need not
            // catch JAXBException.
            throw new ProtocolRuntimeException(e);
        }
    }

    public SeriesViewDescription(SeriesViewDescription d)
    {
        // Keeps the source's layout protocol.
        this(d.layoutProtocol, d);
    }

    public SeriesViewDescription(LayoutProtocol layoutProtocol,
                                 SeriesViewDescription d)
    {
        // Starts from defaults under the given protocol, then overwrites each listed setting from
        // d.
        this(layoutProtocol);
        setImageLayout(d.getImageLayout());
        setCompactLayout(d.isCompactLayout());
        setShowOverlay(d.isShowOverlay());
        setShowOrientation(d.isShowOrientation());
        setShow3DCursor(d.isShow3DCursor());
        setReferenceLineMode(d.getReferenceLineMode());
        setColourMapMode(d.getColourMapMode());
        copyWindowLevel(d);
        setRotationAngle(d.getRotationAngle());
        setFlipHorizontal(d.isFlipHorizontal());
        setFlipVertical(d.isFlipVertical());
        setPanX(d.getPanX());
        setPanY(d.getPanY());
        setRelativeZoomFactor(d.getRelativeZoomFactor());
        setInitialCursorLocation(d.getInitialCursorLocation());
        setDragInterpolation(d.getDragInterpolation());
    }

    private void copyWindowLevel(SeriesViewDescription d)
    {
        // A null setting from d means its stored name is a preset of d's protocol rather than a
        // standard setting. In that case the preset itself is copied, and setWindowLevel registers
        // it in this object's protocol if it is absent there.
        WindowLevelSetting wls = d.getWindowLevelSetting();
        if (wls == null) {
            setWindowLevel(d.getWindowLevel());
        }
        else {
            setWindowLevelSetting(wls);
        }
        // A null fallback from d clears the fallback here.
        setFallbackWindowLevelSetting(d.getFallbackWindowLevelSetting());
    }


    /**
     * Get the underlying data object.
     */
    public final XmlSeriesViewDescriptionType getDescription()
    {
        return description;
    }


    /**
     * Get the drag interpolation enum.
     */
    public final DragInterpolation getDragInterpolation()
    {
        // Parsed from the stored name on every call.
        return DragInterpolation.getInstance(description.getDragInterpolation());
    }


    /**
     * Set the drag interpolation enum from object.
     */
    public final void setDragInterpolation(DragInterpolation drag)
    {
        description.setDragInterpolation(drag.getName());
    }


    /**
     * Get a boolean indicating whether FAST drag interpolation is enabled.
     */
    public final boolean isFastDrag()
    {
        // Compares enum instances, so any other value counts as not fast.
        return getDragInterpolation() == DragInterpolation.FAST;
    }


    private double getPanX()
    {
        return description.getPanX();
    }
    private void setPanX(double panX)
    {
        description.setPanX(panX);
    }

    private double getPanY()
    {
        return description.getPanY();
    }
    private void setPanY(double panY)
    {
        description.setPanY(panY);
    }


    private boolean isFlipVertical()
    {
        return description.isFlipVertical();
    }
    private void setFlipVertical(boolean vertical)
    {
        description.setFlipVertical(vertical);
    }



    /**
     * Get the colour mapping enum.
     */
    public final ColourMapMode getColourMapMode()
    {
        return ColourMapMode.getInstance(description.getColourmapMode());
    }


    /**
     * Set the colour mapping enum from object.
     */
    public final void setColourMapMode(ColourMapMode mode)
    {
        description.setColourmapMode(mode.getName());
    }


    public final int getRows()
    {
        return description.getImageLayout().getNumberOfRows();
    }
    public final int getColumns()
    {
        return description.getImageLayout().getNumberOfColumns();
    }
    public final boolean isCompactLayout()
    {
        return description.getImageLayout().isCompactLayout();
    }
    public final ViewLayout getImageLayout()
    {
        // Builds a new GridLayoutSpec on each call from the stored rows and columns.
        return new GridLayoutSpec(getRows(), getColumns());
    }
    public final void setGridSize(int rows, int columns)
    {
        // Edits the layout child in place; the constructors always create it first.
        XmlGridLayoutType layout = description.getImageLayout();
        layout.setNumberOfRows(rows);
        layout.setNumberOfColumns(columns);
    }
    public final void setImageLayout(ViewLayout layout)
    {
        setGridSize(ScreenLayoutCalculator.toGridDimensions(layout).width,
                    ScreenLayoutCalculator.toGridDimensions(layout).height);
    }
    public final void setCompactLayout(boolean compact)
    {
        description.getImageLayout().setCompactLayout(compact);
    }



    public final double getRotationAngle()
    {
        return description.getRotationAngle();
    }
    public final void setRotationAngle(double radians)
    {
        description.setRotationAngle(radians);
    }


    public final InitialCursorLocation getInitialCursorLocation()
    {
        return InitialCursorLocation.getInstance(
            description.getInitialCursorLocation());
    }
    public final void setInitialCursorLocation(InitialCursorLocation location)
    {
        description.setInitialCursorLocation(location.getName());
    }


    /**
     * Returns DICOM when there is no protocol. With a protocol, a stored name that is a standard
     * setting returns that setting. A name that is only a preset in the protocol returns null,
     * which tells callers to use getWindowLevel. A name that is neither is logged and reported as
     * DICOM.
     */
    public final WindowLevelSetting getWindowLevelSetting()
    {
        // Without a layout protocol only the DICOM setting is available.
        if (layoutProtocol == null) return WindowLevelSetting.DICOM;

        String name = description.getWindowLevel().getValue();
        WindowLevelSetting setting = WindowLevelSetting.getInstance(name);

        if (setting == null && layoutProtocol.getWindowLevelPreset(name) == null) {
            DebugLog.error("got invalid window level setting: " + name);
            return WindowLevelSetting.DICOM;
        }
        return setting;
    }
    public final WindowLevelSetting getFallbackWindowLevelSetting()
    {
        // Null without a protocol, even if a fallback name is stored; otherwise the stored
        // fallback name is parsed.
        if (layoutProtocol == null) return null;

        XmlWindowLevelType level = description.getWindowLevel();
        String fallbackLevel = level.getFallbackWindowLevel();
        return WindowLevelSetting.getInstance(fallbackLevel);
    }

    /**
     * Precondition: a non-null protocol that holds a preset named by the stored value, the case in
     * which getWindowLevelSetting returns null. If either is missing, IllegalStateException is
     * thrown.
     */
    public final WindowLevelPreset getWindowLevel()
    {
        if (layoutProtocol == null) {
            throw new IllegalStateException("SeriesViewDescription.getWindowLevel() called, but null LayoutProtocol");
        }

        String wlName = description.getWindowLevel().getValue();
        WindowLevelPreset preset = layoutProtocol.getWindowLevelPreset(wlName);
        if (preset == null) {
            throw new IllegalStateException("SeriesViewDescription.getWindowLevel() called for unknown window level preset " + wlName);
        }
        return preset;
    }


    public final List getWindowLevelPresets()
    {
        // Returns a fresh empty list when there is no protocol.
        if (layoutProtocol == null) return new ArrayList();
        return layoutProtocol.getWindowLevelPresets();
    }


    /**
     * Gets a window/level at the specified index.
     */
    public final WindowLevelPreset getWindowLevelAt(int i)
    {
        // Looks the preset up by keycode in the protocol; returns null without a protocol.
        if (layoutProtocol == null) return null;
        return layoutProtocol.getWindowLevelPresetByKeycode(i);
    }


    public final void setWindowLevelSetting(WindowLevelSetting setting)
    {
        description.getWindowLevel().setValue(setting.getName());
    }


    /**
     * Sets the window level setting to fall back to; null clears it.
     */
    public final void setFallbackWindowLevelSetting(WindowLevelSetting setting)
    {
        XmlWindowLevelType level = description.getWindowLevel();
        level.setFallbackWindowLevel(setting == null ? null : setting.getName());
    }


    /**
     * Needs a non-null protocol. A preset with a new label is added to the protocol, and one equal
     * to the existing preset of that label is accepted. A different preset under an existing label
     * throws, so one name never maps to two presets. Only the label is stored in the description.
     */
    public final void setWindowLevel(WindowLevelPreset preset)
    {
        WindowLevelPreset found = layoutProtocol.getWindowLevelPreset(preset.label);
        if (found == null) {
            layoutProtocol.addWindowLevelPreset(preset);
        }
        else if (!found.equals(preset)) {
            throw new IllegalArgumentException("Cannot set window level to " + preset + ", different window level with same name exists in layout protocol");
        }
        description.getWindowLevel().setValue(preset.label);
    }


    public final boolean isReferenceLinesEnabled()
    {
        return description.isReferenceLinesEnabled();
    }
    public final void setReferenceLinesEnabled(boolean enabled)
    {
        description.setReferenceLinesEnabled(enabled);
    }


    public final ReferenceLineMode getReferenceLineMode()
    {
        return ReferenceLineMode.getInstance(description.getReferenceLineMode());
    }
    public final void setReferenceLineMode(ReferenceLineMode mode)
    {
        description.setReferenceLineMode(mode.getName());
    }

    public final boolean isShow3DCursor()
    {
        return description.isShow3DCursor();
    }
    public final void setShow3DCursor(boolean show)
    {
        description.setShow3DCursor(show);
    }


    private boolean isFlipHorizontal()
    {
        return description.isFlipHorizontal();
    }
    private void setFlipHorizontal(boolean flip)
    {
        description.setFlipHorizontal(flip);
    }


    public final double getRelativeZoomFactor()
    {
        return description.getRelativeZoomFactor();
    }
    public final void setRelativeZoomFactor(double factor)
    {
        description.setRelativeZoomFactor(factor);
    }


    public final boolean isShowOrientation()
    {
        return description.isShowOrientation();
    }
    public final void setShowOrientation(boolean o)
    {
        description.setShowOrientation(o);
    }


    public final boolean isShowOverlay()
    {
        return description.isShowOverlay();
    }
    public final void setShowOverlay(boolean o)
    {
        description.setShowOverlay(o);
    }


    public final ImageViewState createDisplayParameters(WindowLevelColourmap windowLevelColourmap)
    {
        ImageViewState p = new ImageViewState(windowLevelColourmap);
        // The horizontal flip maps to setInverted and the vertical flip to setFlipped.
        p.setInverted(isFlipHorizontal());
        p.setFlipped(isFlipVertical());
        p.setRotation(getRotationAngle());
        p.setScale(getRelativeZoomFactor());
        p.setPan(getPanX(), getPanY());

        // The colour map mode sets the window polarity. MONOCHROME1 inverts it, MONOCHROME2 does
        // not, INVERSE_DICOM resets the window, and DICOM leaves the state as constructed. Any
        // other mode throws.
        if (getColourMapMode() == ColourMapMode.MONOCHROME1) {
            p.setWindowInverted(true);
        }
        else if (getColourMapMode() == ColourMapMode.MONOCHROME2) {
            p.setWindowInverted(false);
        }
        else if (getColourMapMode() == ColourMapMode.INVERSE_DICOM) {
            p.resetWindow();
        }
        else if (getColourMapMode() != ColourMapMode.DICOM)
        {
            throw new IllegalStateException("SeriesViewDescription.createDisplayParameters(): unknown ColourMapMode " + getColourMapMode());
        }

        return p;
    }



}
