/*
 * Turns what a viewing area currently shows into a layout protocol copied from a template. The
 * protocol gets a study match, the grid layout, series matches and one series view description per
 * cell, plus 3D cursor and reference-line flags. buildLayoutMatches runs these steps in a fixed
 * order. The grid layout is set before the series lists are cleared and refilled, because
 * assignSeriesMatches expects one grid entry per cell. Static helpers build and inspect
 * single-term named matches, and resetMatches turns an existing protocol into match-everything
 * entries.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import SolneRix.SeriesHeader;

import XmlSchema.MatchExpression.NamedMatch;

import com.syrobex.lib.dicomtools.Modality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutMatchBuilder
{
    /**
     * Private copy of the template; every call to buildLayoutMatches mutates and returns this same
     * object.
     */
    private LayoutProtocol protocol;
    private ViewerSession session;

    public LayoutMatchBuilder(ViewerSession session, LayoutProtocol template)
    {
        this.session = session;
        this.protocol = new LayoutProtocol(template);
    }

    /**
     * When selectedStudy is null it falls back to the study common to all cells, which may also be
     * null. In that case the name is left unchanged and the study description term gets an empty
     * value.
     */
    public final LayoutProtocol buildLayoutMatches(StudyEntry selectedStudy, StudyEntry recentStudy, ViewingArea viewingArea)
    {
        List modalities = collectModalities(viewingArea);
        if (selectedStudy == null)
        {
            selectedStudy = DicomSeries.commonStudy(modalities);
        }

        if (selectedStudy != null)
        {
            protocol.setName(selectedStudy.description);
        }

        // Prefers the modality of the common study and otherwise the modality common to the cells'
        // metadata.
        Modality studyModality = chooseModality(modalities);
        addStudyMatch(selectedStudy, studyModality);

        addDatasetFilter(viewingArea);
        // Clearing first makes match names and view description indices restart for this build.
        protocol.clearSeriesMatches();
        protocol.clearSeriesViewDescriptions();
        protocol.clearWindowLevelPresets();
        assignSeriesMatches(recentStudy, viewingArea);
        applyReferenceStudy(selectedStudy, viewingArea);
        return protocol;
    }

    /**
     * Combines an equality term on study modality with a CONTAINSALL term on the study description
     * into one clause. modality must be non-null here.
     */
    private void addStudyMatch(StudyEntry study, Modality modality)
    {
        Term modTerm = new Term("StudyModality", Operator.EQUALS, modality.getModalityString());
        Term descrTerm = new Term(StudyOperandLookup.STUDY_DATE_OPERAND, Operator.CONTAINSALL, study == null ? ""
                : study.description); 
        Clause clause = new Clause();
        clause.addTerm(modTerm);
        clause.addTerm(descrTerm);
        NamedMatch result = new NamedMatch("LayoutProtocolFactory-generated match", clause);
        protocol.setStudyMatch(result);
    }
    
    private void addDatasetFilter(ViewingArea viewingArea)
    {
        protocol.setGridLayout(viewingArea.getLayoutInfo());
    }

    /**
     * Walks the cells in order, tying cell i to grid entry i and series view description i. Cells
     * whose series belong to the same dataset share one match name. For example, cells showing
     * datasets A, A and one with no series header get "match:1", "match:1" and "wildcard:2".
     */
    private void assignSeriesMatches(StudyEntry recentStudy, ViewingArea viewingArea)
    {
        // Template for cells without a header, carrying the preset window level for the protocol's
        // modality.
        ModalityToolConfig preferences = session.preferenceStore;
        SeriesViewDescription template = new SeriesViewDescription(protocol,
                preferences.forModality(protocol.getModality()).getWindowLevel());

        Map matches = new HashMap();
        List gridEntries = protocol.getGridEntries();
        assert gridEntries.size() == viewingArea.getCellCount();
        int nameIndex = 0;
        DatasetItem[] cells = viewingArea.getCellsArray();
        for (int i = 0; i < cells.length; i++)
        {
            SeriesGridEntry entry = (SeriesGridEntry)gridEntries.get(i);
            DatasetItem cell = cells[i];
            SeriesHeader header = session.stateTracker.getSeriesHeader(cell.getUid());
            boolean wildcard = false;
            boolean optional = false;
            String name;
            // A name is reused only for a cell with a header whose dataset already produced a
            // match; no new match is added for it.
            if (header != null && matches.containsKey(cell.datasetId))
            {
                name = (String)matches.get(cell.datasetId);
            }
            else if (header == null)
            {
                // No known series header: the cell gets a match-everything entry and is marked
                // optional.
                name = "wildcard:" + ++nameIndex;
                protocol.addSeriesMatch(createTrueMatch(name));
                wildcard = true;
                optional = true;
            }
            else
            {
                name = "match:" + ++nameIndex;
                matches.put(cell.datasetId, name);
                Clause match = new Clause();
                match.addTerm(new Term(StudyOperandLookup.SERIES_DESCRIPTION_OPERAND, Operator.CONTAINSALL, header.getSeriesDescription()));
                match.addTerm(new Term("DatasetIndex", Operator.EQUALS, Integer.toString(cell.getDatasetIndex())));
                // Only the cell at dataset index 0 is required; higher indices are optional.
                optional = cell.getDatasetIndex() > 0;
                NamedMatch namedMatch = new NamedMatch(name);
                namedMatch.addClause(match);
                protocol.addSeriesMatch(namedMatch);
            }
            entry.setSeriesMatchName(name);
            entry.setSeriesViewDescriptionIndex(i);
            entry.setOptional(optional);
            
            StudyEntry study = null;
            if (header != null)
            {
                study = session.stateTracker.getStudy(header.getStudyInstanceUid());
            }
            // Compared by reference, so the flag is set only when the tracker returns the very
            // StudyEntry passed as recentStudy.
            entry.setStudyFlag(header != null && (study ==  recentStudy));

            SeriesViewDescription seriesDescription = buildImageLayout(i, cell, wildcard, template);
            protocol.addSeriesViewDescription(seriesDescription);
        }
    }

    /**
     * Wildcard cells copy the template. Other cells capture their live view state: window level,
     * layout settings and overlay flag. The window level preset is labelled by 1-based position,
     * so cell i = 0 gives "window level 1".
     */
    private SeriesViewDescription buildImageLayout(int i, DatasetItem cell, boolean wildcard, SeriesViewDescription template)
    {
        SeriesViewDescription description;

        if (wildcard)
        {
            description = new SeriesViewDescription(template);
        }
        else
        {
            description = new SeriesViewDescription(protocol, cell.context);
            SeriesView loader = cell.loader;
            ImageViewState context = loader.getSelectedView().getRenderContext();
            description.setWindowLevel(new WindowLevelPreset("window level " + (i + 1), context.getWindowLevel()));
            description.setImageLayout(loader.getLayoutSettings());
            description.setShowOverlay(loader.isPresentedIn());
        }

        return description;
    }

    /**
     * Copies the main controller's 3D cursor and overlay settings into the protocol.
     */
    private void applyReferenceStudy(StudyEntry selectedStudy, ViewingArea viewingArea)
    {
        FrameController viewerContext = viewingArea.context.mainController;
        if (selectedStudy != null)
        {
            // The protocol is named after the reference study, as in buildLayoutMatches.
            protocol.setName(selectedStudy.description);
        }
        protocol.setShow3DCursor(viewerContext.is3DCursor());
        protocol.setReferenceLinesEnabled(viewerContext.isOverlayEnabled());
    }
    
    /**
     * Gathers one metadata object per cell, in cell order. The cell array must hold at least
     * getCellCount entries.
     */
    private static List collectModalities(ViewingArea viewingArea)
    {
        List modalities = new ArrayList(viewingArea.getCellCount());
        DatasetItem[] cells = viewingArea.getCellsArray();
        for (int i = 0; i < viewingArea.getCellCount(); i++)
        {
            SeriesView extension = cells[i].loader;
            modalities.add(extension.getDatasetMetadata());
        }
        return modalities;
    }

    public static Modality chooseModality(List modalities)
    {
        StudyEntry modelStudy = DicomSeries.commonStudy(modalities);
        if (modelStudy != null)
        {
            return modelStudy.modality;
        }

        return DicomSeries.commonModality(modalities);
    }

    public static NamedMatch newNamedMatch(String name, String operand, Operator operator, String matchValue)
    {
        NamedMatch matched;
        matched = new NamedMatch(name, new Clause(new Term(operand, operator, matchValue)));
        return matched;
    }

    /**
     * A single term with the TRUE operator and an empty value; isTrueMatch recognises exactly this
     * shape.
     */
    public static NamedMatch createTrueMatch(String matchName)
    {
        return newNamedMatch(matchName, StudyOperandLookup.SERIES_MODALITY_OPERAND, Operator.TRUE, "");
    }

    /**
     * Returns null unless the match has exactly one clause holding exactly one term.
     */
    public static Term getSingleTerm(NamedMatch datasetMatch)
    {
        if (datasetMatch.getNumberOfClauses() != 1)
        {
            return null;
        }

        Clause clause = datasetMatch.getClause(0);
        if (clause.getNumberOfTerms() != 1)
        {
            return null;
        }
        return clause.getTerm(0);
    }

    /**
     * Only single-term matches can report true; anything with more clauses or terms gives false.
     */
    public static boolean hasOperator(NamedMatch match, Operator operator)
    {
        Term term = getSingleTerm(match);
        if (term == null)
        {
            return false;
        }

        if (term.getOperator() == operator)
        {
            return true;
        }

        return false;
    }

    public static boolean isTrueMatch(NamedMatch datasetMatch)
    {
        return hasOperator(datasetMatch, Operator.TRUE);
    }

    /**
     * Mutates and returns the given protocol. Description 0 is read before the lists are cleared,
     * so the protocol must have at least one description. Names here are zero-based ("match:0",
     * "match:1", ...), unlike the 1-based names in assignSeriesMatches. Every cell gets a copy of
     * the old first description.
     */
    public static LayoutProtocol resetMatches(LayoutProtocol template)
    {
        template.setName("");
        List entries = template.getGridEntries();
        SeriesViewDescription defaultDescription = template.getSeriesViewDescription(0);
        template.clearSeriesMatches();
        template.clearSeriesViewDescriptions();
        for (int i = 0; i < template.getGridCellCount(); i++)
        {
            SeriesGridEntry entry = (SeriesGridEntry)entries.get(i);
            String name = "match:" + i;
            NamedMatch match = createTrueMatch(name);
            entry.setSeriesMatchName(name);
            template.addSeriesMatch(match);

            SeriesViewDescription newDescription = new SeriesViewDescription(defaultDescription);
            entry.setSeriesViewDescriptionIndex(i);
            template.addSeriesViewDescription(newDescription);
        }
        return template;
    }
}
