/*
 * Turns parsed launch arguments into one search-and-load request applied to a viewer session. The
 * constructor fixes the load type, the data source choice and a SearchStrategy, which searches
 * either by study UID or by patient ID with results narrowed to one accession number. applyTo
 * resolves the data source and window, marks the window busy and starts an asynchronous series
 * search. Its listener filters the results through the strategy, then either loads what remains or
 * clears the window and lets the strategy report that nothing was found.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Match;

import SoldeRo.View.LoadRequestType;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public final class PatientLoadRequest implements ConfigApplier {
    private final LoadRequestType requestType;
    /**
     * Set from the standalone argument; when true, the global default data source is used instead
     * of the session's.
     */
    private boolean intelePacsOnly;
    private SearchStrategy searchStrategy;

    public PatientLoadRequest(ArgumentParser parser) {
        this.intelePacsOnly = parser.standalone;
        this.requestType = LoadRequestResolver.toLoadRequestType(parser);
        this.initSearch(parser);
    }

    /**
     * Returns without searching or touching any window when no data source is found. Only the
     * resolved data source is searched and loaded from.
     */
    public final void applyTo(final ViewerSession session) {
        final DataSource dataSource = this.resolveDataSource(session);
        if (dataSource == null) {
            return;
        }
        final ViewerWindow window = LoadRequestResolver.createLoader(session).resolve(this.requestType);
        this.showResultsLater(window);
        CallListener callListener = this.createCallListener(dataSource, session, window, this.requestType);
        Match searchMatch = this.searchStrategy.getSearchMatch();
        SeriesGrouping.startSeriesSearch(searchMatch, Collections.singletonList(dataSource), callListener);
    }

    private CallListener createCallListener(final DataSource dataSource, final ViewerSession session,
                                            final ViewerWindow window, final LoadRequestType loadRequestType) {
        // onResults may remove entries from the list in place, so the size check below sees the
        // filtered list. Example: three hits of which one has a different accession number leaves
        // two, and those two are loaded. If all three differ, the window is cleared and the
        // strategy's no-results handler runs.
        return new CallAdapter() {
            public final void handleSuccess(Object result) {
                final List list = (List) result;
                PatientLoadRequest.this.searchStrategy.onResults(list);
                if (list.size() > 0) {
                    SeriesLoadUtilities.loadSeries(session, loadRequestType, list,
                                             Collections.singletonList(dataSource));
                } else {
                    window.setResults(null);
                    window.resultList.clear();
                    PatientLoadRequest.this.searchStrategy.onNoResults(window);
                }

            }

            // Clears the busy flag that showResultsLater sets.
            public final void handleFinally() {
                window.setBusy(false);
            }
        };
    }

    /**
     * A study UID takes priority when given. Otherwise both patient ID and accession number are
     * required, and a missing one makes the constructor throw IllegalArgumentException.
     */
    private void initSearch(ArgumentParser parser) {
        if (parser.studyUid != null) {
            this.searchStrategy = this.createStudyUidSearch(parser);
        } else {
            if (parser.patientId == null || parser.accessionNum == null) {
                throw new IllegalArgumentException("No patientId or accessionNumber");
            }
            this.searchStrategy = this.createAccessionSearch(parser);
        }
    }

    /**
     * Allowed only in standalone mode and only when neither a patient ID nor an accession number
     * is given; either conflict throws IllegalArgumentException. Results are loaded unfiltered,
     * and an empty result shows a status message and logs a warning.
     */
    private SearchStrategy createStudyUidSearch(ArgumentParser parser) {
        String studyUid = parser.studyUid;
        if (!parser.standalone) {
            throw new IllegalArgumentException("Cannot load by Study Instance Uid from IntelePACS");
        } else if (parser.patientId != null || parser.accessionNum != null) {
            throw new IllegalArgumentException("Cannot specify Patient Id or Accession Number in load request" +
                                                       " when Study Instance Uid provided");
        } else {
            return new SearchStrategy() {
                public final void onResults(List results) {
                }

                public final Match getSearchMatch() {
                    return SeriesGrouping.matchStudy(studyUid);
                }

                public final void onNoResults(ViewerWindow window) {
                    String message = new StringBuffer().append(
                            "No data found for study instance uid ").append(studyUid).toString();
                    String warningMessage = new StringBuffer().append(
                            "Worklist-driven search failed: no studies found for Study Instance Uid: ").append(studyUid)
                            .toString();
                    DebugLog.warn(warningMessage);
                    window.messagePanel.showStatusMessage(message);
                }
            };
        }
    }

    /**
     * Searches by patient ID and then keeps only results matching the accession number. When
     * nothing remains, it shows a message with both values, logs a warning and fires an
     * EmptyOrderLoadEvent on the window.
     */
    private SearchStrategy createAccessionSearch(ArgumentParser parser) {
        String accessionNumber = parser.accessionNum;
        String patientId = parser.patientId;
        if (parser.patientId != null) {
            new IllegalArgumentException(
                    "Cannot specify Patient Id or Accession Number in load request when " +
                            "Study Instance Uid provided");
        }
        return new SearchStrategy() {
            public final void onResults(List results) {
                PatientLoadRequest.this.filterByAccessionNumber(results, accessionNumber);
            }

            public final Match getSearchMatch() {
                return SeriesGrouping.matchPatient(patientId);
            }

            public final void onNoResults(ViewerWindow window) {
                String msg = "No data found for accession number " + accessionNumber + " (patient ID " + patientId
                        + ")";
                String warningMessage = "Worklist-driven search failed: no studies found for patient ID " +
                        patientId + ", accession num " + accessionNumber;
                DebugLog.warn(warningMessage);
                window.messagePanel.showMessage(patientId, accessionNumber, msg);
                window.fireEvent(new EmptyOrderLoadEvent(window, patientId, accessionNumber));
            }
        };
    }

    /**
     * Removes, in place, each result whose accession number is set and differs from the given one;
     * results with no accession number are kept. Example: accessions A1, null and B2 filtered by
     * A1 leave the first two.
     */
    private void filterByAccessionNumber(List searchResults, String accessionNumber) {
        CollectionUtils.filter(searchResults, new Predicate() {
            public final boolean evaluate(Object target) {
                DataModel dataModel = (DataModel) target;
                // @nullable
                String accession = (String) dataModel.getProperty(DicomAttribute.AccessionNumber);
                return accession == null || accession.equals(accessionNumber);
            }
        });
    }

    /**
     * In standalone mode, uses the default data source of the global data store. Otherwise, uses
     * the session's active context only when its config is the PACS source object, compared by
     * identity. Either miss is logged at debug level and returns null.
     */
    private DataSource resolveDataSource(ViewerSession session) {
        if (this.intelePacsOnly) {
            DataSourceManager dataStore = ViewerDataModel.getInstance().getDataStore();
            // @nullable
            DataSource dataSource = dataStore.getDefaultDataSource();
            if (dataSource == null) {
                DebugLog.debug(
                        "There is no IntelePACS DataSource in the default DataSourceManager! Ignoring prefetch request."
                );
                return null;
            } else {
                return dataSource;
            }
        } else {
            // @nullable
            DataSource dataSource = session.activeContext;
            if (dataSource != null && dataSource.getConfig() == PacsSearchItemFactory.PACS_SOURCE) {
                return dataSource;
            } else {
                DebugLog.debug(
                        "Unable to load from the IntelePACS data source associated with this session because it " +
                                "doesn't exist.");
                return null;
            }
        }
    }

    /**
     * Posts the busy flag to the AWT event queue instead of setting it on the calling thread.
     */
    private void showResultsLater(ViewerWindow window) {
        EventQueue.invokeLater(new Runnable() {
            public final void run() {
                window.setBusy(true);
            }
        });
    }

    /**
     * These static accessors expose the private strategy and the private filter to other code.
     */
    public static SearchStrategy getSearchStrategy(PatientLoadRequest loadRequest) {
        return loadRequest.searchStrategy;
    }

    public static void filterResults(PatientLoadRequest loadRequest, List target, String accessionNumber) {
        loadRequest.filterByAccessionNumber(target, accessionNumber);
    }
}
