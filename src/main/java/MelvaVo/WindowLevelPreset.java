/*
 * Value object naming a window/level setting with an ordering index and a label. The constructor
 * builds a new WindowLevel from the one passed in, and when no label is given it derives one by
 * bracketing that level's UI string. Equality, hashing and ordering compare index, then label,
 * then window level, so presets sort by index first.
 */
package MelvaVo;

import com.syrobex.lib.imaging.WindowLevel;

public final class WindowLevelPreset implements Comparable
{
    public int index;
    public String label;
    public WindowLevel windowLevel;
    
    public WindowLevelPreset(int index, String label, WindowLevel windowLevel)
    {
        this.index = index;
        this.label = label;
        
        if (windowLevel != null) {
            this.windowLevel = new WindowLevel(windowLevel);
        }
        
        // A label is derived only when none was given and a window level exists. With both null,
        // the label stays null.
        if (this.label == null && this.windowLevel != null) {
            this.label = "[" + this.windowLevel.getUiString() + "]";
        }
    }

    /**
     * Use for a preset that is not yet known (an unknown index).
     */
    public WindowLevelPreset(String label, WindowLevel windowLevel)
    {
        // Index -1 marks the unknown case and sorts before any non-negative index.
        this(-1, label, windowLevel);
    }

    public WindowLevelPreset(int index, String label, double width, double centre)
    {
        this(index, label, WindowLevel.createWindowLevelFromWidthCentre(width, centre));
    }
    
    public final int getIndex()
    {
        return index;
    }
    
    public final String getLabel()
    {
        return label;
    }
    
    public final WindowLevel getWindowLevel()
    {
        return windowLevel;
    }
    
    public final double getWidth()
    {
        return windowLevel.getWidth();
    }
    
    public final double getCentre()
    {
        return windowLevel.getCentre();
    }
    
    public final int hashCode()
    {
        int hash = 17;

        hash = hash*37 + index;
        // label and windowLevel must both be non-null here, or hashCode, equals and compareTo
        // throw NullPointerException.
        hash = hash*37 + label.hashCode();
        hash = hash*37 + windowLevel.hashCode();
        
        return hash;
    }
    
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof WindowLevelPreset)) {
            return false;
        }
        
        WindowLevelPreset preset = (WindowLevelPreset) obj;
        
        if (index != preset.index) {
            return false;
        }
        
        if (!label.equals(preset.label)) {
            return false;
        }
        
        if (!windowLevel.equals(preset.windowLevel)) {
            return false;
        }
        
        return true;        
    }
    
    public final int compareTo(Object o)
    {
        WindowLevelPreset other = (WindowLevelPreset) o;

        if (index != other.index) {
            // Plain subtraction; for example, -1 against 4 gives -5, which places the unknown
            // preset first.
            return index - other.index;
        }

        if (!label.equals(other.label)) {
            return label.compareTo(other.label);
        }

        return windowLevel.compareTo(other.windowLevel);
    }
    
    public final String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(getClass().getName()).append(":");
        // Prints the label and the window level's own string form inside brackets after the class
        // name.
        sb.append(label).append(", ").append(windowLevel).append("]");
        return sb.toString();
    }    
}
