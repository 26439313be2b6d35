package MelvaVo;

import DataModels.AbstractDataModel;
import DataModels.ModelProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the attribute editors of a printer's settings: a map from each attribute (ModelProperty)
 * to its AttributeEditorModel. Replacing the map fires a change of the Attributes property.
 */
public class AttributeMapHolder extends AbstractDataModel
{
    public static final ModelProperty Attributes = new ModelProperty(Map.class, "AttributeMap", "Attributes");

    private static final Collection PROPERTIES = Collections.singletonList(Attributes);

    private Map mAttributeMap = new HashMap();

    public Collection getProperties()
    {
        return PROPERTIES;
    }

    public Map getAttributeMap()
    {
        return mAttributeMap;
    }

    public void setAttributeMap(final Map attributeMap)
    {
        Map oldMap = mAttributeMap;
        mAttributeMap = attributeMap;
        firePropertyChange(Attributes, oldMap);
    }
}
