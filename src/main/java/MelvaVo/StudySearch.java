package MelvaVo;

import java.util.List;

/**
 * View images from a sequence of headers, sorted according to paths.
 */
public final class StudySearch extends PrioritySortedSeries {
   /**
    * Create a list of images and headers, sorted according to the given paths.
    * 
    * @param dataManager data manager
    * @param paths paths in priority order
    */
   public StudySearch(StudyDataManager dataManager, List paths) {
      super(dataManager, paths);
   }

   /**
    * Get the list of headers for the given study. Looks up the list in the header cache.
    * 
    * @param studyUid study whose header list is required
    * @return study's header list
    */
   public final List lookupList(String studyUid) {
      // The cached series list is sorted by data source priority; the labels "study" and the uid
      // are passed along with it.
      List list = seriesCache.getSeriesForStudyUid(studyUid);
      return sortByPriority(list, dataSourcePriority, "study", studyUid);
   }
}
