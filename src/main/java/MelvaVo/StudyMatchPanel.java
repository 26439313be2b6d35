/*
 * Panel that edits a layout protocol's study match as one clause holding a modality term taken
 * from the viewer context and one editable term shown in a SearchTermPanel. The constructor reads
 * the stored match through loadMatch. refreshContents builds the term panel, layoutPanel loads the
 * term that was read into it, and initComponents writes the clause back under the same match name.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Layouts.ParagraphLayout;

import XmlSchema.MatchExpression.NamedMatch;

import java.util.Iterator;

public final class StudyMatchPanel extends TermChecks {

    private SearchTermPanel modalityPanel;
    private Term descriptionTerm;

    public StudyMatchPanel(final LayoutProtocolDialog viewerWindow, final LayoutProtocol layoutProtocol)
        throws Exception {
        super("Study Matching", viewerWindow, layoutProtocol);

        loadMatch();
    }

    public final void refreshContents() {
        setLayout(new ParagraphLayout());

        modalityPanel = new SearchTermPanel();

        add(modalityPanel.getAttributeComponent());
        add(modalityPanel.getValueComponent());
        add(modalityPanel.getOperatorComponent());
    }

    public final void layoutPanel() {
        // modalityPanel is created in refreshContents, so that must run before this.
        modalityPanel.setTerm(descriptionTerm);
    }


    public final void initComponents() {
        // The modality term is rebuilt from the context each time, and the local descriptionTerm
        // is the panel's current edited term, not the field set by loadMatch.
        Term modalityTerm = buildModalityTerm();
        Term descriptionTerm = modalityPanel.getTerm();

        Clause clause = new Clause();
        clause.addTerm(modalityTerm);
        clause.addTerm(descriptionTerm);

        storeMatch(clause);
    }


    private NamedMatch getNamedMatch() {
        return viewerContext.getStudyMatch();
    }


    /**
     * Keeps the existing match name and replaces its clauses with the given one.
     */
    private void storeMatch(final Clause clause) {
        String name = getNamedMatch().getName();
        NamedMatch newMatch = new NamedMatch(name, clause);

        viewerContext.setStudyMatch(newMatch);
    }


    private void loadMatch() throws Exception {
        NamedMatch studyMatch = getNamedMatch();

        Clause clause;

        // Zero clauses start from an empty clause, and more than one throws.
        if (studyMatch.getNumberOfClauses() == 0) {
            clause = new Clause();
        }
        else if (studyMatch.getNumberOfClauses() == 1) {
            clause = studyMatch.getClause(0);
        }
        else {
            throw new Exception("Too many clauses in study match:"
                + studyMatch.getNumberOfClauses()) {
            };
        }

        descriptionTerm = null;

        // Modality terms are checked against the context, at most one STUDY_DATE_OPERAND term is
        // kept, and any other attribute throws.
        for (Iterator i = clause.termIterator(); i.hasNext();) {
            Term term = (Term) i.next();

            String attribute = term.getAttribute();

            if (attribute.equals("StudyModality")) {
                checkModality(term, viewerContext.getModality());
            }
            else if (attribute.equals(StudyOperandLookup.STUDY_DATE_OPERAND)) {
                if (descriptionTerm != null) {
                    throw new Exception("Multiple description terms not supported.") {
                    };
                }

                descriptionTerm = term;
            }
            else {
                throw new Exception("Unsupported term in study match: " + term) {
                };
            }
        }

        // With no such term, a CONTAINSALL term with an empty value is used; a term that was found
        // has its operator checked instead.
        if (descriptionTerm == null) {
            descriptionTerm = buildDefaultDescriptionTerm();
        }
        else {
            checkOperator(descriptionTerm);
        }
    }


    private Term buildModalityTerm() {
        return new Term("StudyModality", Operator.EQUALS, viewerContext.getModality()
            .getModalityString());
    }


    private static Term buildDefaultDescriptionTerm() {
        return new Term(StudyOperandLookup.STUDY_DATE_OPERAND, Operator.CONTAINSALL, "");
    }

}
