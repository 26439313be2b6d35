/*
 * Ties a series UID to a list of files; the list is copied on construction and exposed read-only,
 * so neither side's later edits change the other.
 */
package SoldeRo.Data;

import DataModels.SearchFramework.SeriesLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

  public class DicomDirSeriesLocation
    extends SeriesLocation
  {
      private final List mFileList;

      public DicomDirSeriesLocation(String seriesUid, List fileList)
      {
          super(seriesUid);

          mFileList = new ArrayList(fileList);
      }

      public List getFileList()
      {
          return Collections.unmodifiableList(mFileList);
      }

      public String toString()
      {
          String text = "DicomDirSeriesLocation for " + getSeriesUid() + ": ";

          if (mFileList.size() < 1)
              text += "(no files)";
          else {
              File firstFile = (File) mFileList.get(0);

              // Three files give the first file's path and "2 others"; the list must hold File
              // objects or the cast fails.
              text += firstFile.toString() + " and " + (mFileList.size() -1 ) + " others";
          }

          return text;
      }
  }
