/*
 * Checks that a map-backed data model reports each accepted property change to a general listener
 * and to a listener bound to one property, and refuses a value of the wrong type without changing
 * anything. The model fixture declares the two properties, the general listener records each
 * change as text, and a label follows the name property.
 */
package DataModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import GuiUtilities.DataModels.LabelChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

public class DataModelEventsTest
{
    private static final ModelProperty NAME = new ModelProperty(String.class, "Name", "Patient name");
    private static final ModelProperty AGE = new ModelProperty(Integer.class, "Age", "Patient age");

    /**
     * Each test gets a fresh model declaring just the two constants, each with its own value
     * class.
     */
    private static MapDataModel model()
    {
        return new MapDataModel()
        {
            public Collection getProperties()
            {
                return Arrays.asList(new ModelProperty[] { NAME, AGE });
            }
        };
    }

    @Test
    public void settingAPropertyTellsListenersAndBoundComponents()
    {
        MapDataModel model = model();
        final List events = new ArrayList();
        model.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                // Records the name, old value and new value, so the first set of a property shows
                // a null old value.
                events.add(event.getPropertyName() + ":" + event.getOldValue() + "->" + event.getNewValue());
            }
        });
        JLabel label = new JLabel();
        // This listener is registered for the name property alone, so the label text follows that
        // property and ends with the last value set.
        model.addPropertyChangeListener(NAME, new LabelChangeListener(label));

        model.setProperty(NAME, "Doe^John");
        model.setProperty(AGE, new Integer(40));
        model.setProperty(NAME, "Roe^Jane");
        assertEquals(Arrays.asList(new String[] { "Name:null->Doe^John", "Age:null->40", "Name:Doe^John->Roe^Jane" }), events);
        assertEquals("Roe^Jane", label.getText());

        try
        {
            model.setProperty(AGE, "forty");
            fail("a value of the wrong type must be refused");
        }
        catch (IllegalArgumentException expected)
        {
            // An Integer property given a String throws before any event fires or the stored value
            // changes, so the count stays three and the age stays 40.
            assertEquals(3, events.size());
            assertEquals(new Integer(40), model.getProperty(AGE));
        }
    }
}
