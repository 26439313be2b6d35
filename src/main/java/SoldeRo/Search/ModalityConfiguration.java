package SoldeRo.Search;

import GuiUtilities.Util.LabelValuePair;

import SoldeRo.Preferences.PreferencesConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to manage Modalities GUID for the patient search. This class is
 * responsible for keeping the collection of available modalities for this
 * patient site.
 */
public class ModalityConfiguration
{
    /**
     * Holds the labels in the same order as the label/value pairs built alongside it.
     */
    private List mAvailableModalityLabels;
    private List mAvailableModalityLabelValues = new ArrayList();

    /**
     * Creates a configuration holding all known modalities.
     */
    public ModalityConfiguration()
    {
        // A null map selects the full list of known modalities.
        this(null);
    }

    /**
     * store passed modality labels.
     *
     * @param modalityLabels The list of availables modalities for the
     *      site; a map containing string labels as keys and  string values
     *      for the modalities.
     */
    public ModalityConfiguration(
        Map modalityLabels
    )
    {
        parseModalities (modalityLabels);
    }

    /**
     * Fill'un the mAvailableModalityLabels and mAvailableModalityLabelValues
     * lists.
     */
    private void parseModalities(
        Map modalityLabels
    )
    {
        if (modalityLabels == null)
        {
            // Get the all modalities constant, and instantiate the list of
            // available modalities.
            mAvailableModalityLabels = Arrays.asList(PreferencesConstants.ALL_MODALITIES);

            for (Iterator iter = mAvailableModalityLabels.iterator(); iter.hasNext();)
            {
                // Make copies to String list and label value pair list.
                String modality = (String) iter.next();
                // With no site map, each modality is used as both its label and its value.
                mAvailableModalityLabelValues.add(
                    new LabelValuePair(modality, modality));
            }

            return;
        }

        // Instantiate the helper lists.
        mAvailableModalityLabels = new ArrayList();

        // Iterate over the Map of modalities; keys are the labels.
        for (Iterator iter = modalityLabels.entrySet().iterator(); iter.hasNext();)
        {
            // Iteration order, and so list order, follows the passed map's own ordering.
            Map.Entry entry = (Map.Entry) iter.next();
            String label = (String) entry.getKey();
            String value = (String) entry.getValue();

            // Add the item to the two lists.
            mAvailableModalityLabels.add(label);
            // LabelValuePair takes the map's value first and its key second, the reverse of the
            // map's key-then-value order.
            mAvailableModalityLabelValues.add(new LabelValuePair(value, label));
        }
    }

    /**
     * Get the modality names of the managed available modality list.
     *
     * @return An unmodifiable list with the names of all the available
     *      modalities for this site.
     */
    public List getAvailableModalityLabels()
    {
        // Callers get a read-only view; changes still go only through parsing at construction.
        return Collections.unmodifiableList(mAvailableModalityLabels);
    }

    /**
     * Get the label and values pairs of available modalities for the site.
     *
     * @return an unmodifiable list of LabelValuePair for all available
     *      modalities for this site.
     */
    public List getAvailableModalityLabelAndValues()
    {
        return Collections.unmodifiableList(mAvailableModalityLabelValues);
    }
}
