/*
 * Wraps one Series as a table row, reading the patient name, study and series date-times and
 * series number once in the constructor and serving them by column code from getElementValue.
 * Other columns are read from the series or its study on each request. Date-time strings are split
 * at the first whitespace run into a date part and a time part.
 */
package MelvaVo;

import SoldeRo.Data.Series;

import StringUtilities.StringJoin;

import com.archimed.dicom.Person;

public final class SeriesRow extends DicomTagTableModel {
    public Series series;
    private final Person person;
    private final String studyDate;
    private final String seriesDate;
    private final Integer seriesNumber;

    public SeriesRow(Series series) {
        this.series = series;
        person = parsePatientName((String)series.getValue("PName"));
        studyDate = (String)series.getStudy().getValue("StuDate");
        seriesDate = (String)series.getValue("SerDate");
        // The series number is converted to an Integer once, so column 428 returns it directly.
        seriesNumber = convertStringToInteger((String)this.series.getValue("SerNum"));
    }

    /**
     * Column codes not listed return null; the row argument is not used.
     */
    public final Object getElementValue(int row, int col){
        switch(col) {
        case 64:
            return createDDate(getDatePart(studyDate));
        case 65:
            return createDDate(getDatePart(seriesDate));
        case 70:
            return getTimePart(studyDate);
        case 71:
            return getTimePart(seriesDate);
        case 77:
            return series.getStudy().getValue("AccNum");
        case 81:
            return series.getValue("Mod");
        case 95:
            return series.getStudy().getValue("StuDes");
        case 97:
            return series.getValue("SerDes");
        case 147:
            return person;
        case 148:
            return series.getValue("PatID");
        case 425:
            return series.getStudy().getValue("StuInsUID");
        case 426:
            return series.getValue("SerInsUID");
        case 428:
            return seriesNumber;
        default:
            return null;
        }
    }

    public final Series getSeries() {
        return series;
    }

    /**
     * Build a Person from a name string, joining the last name and the
     * remaining name parts with "^".
     * @param name a string in the format "Last, First", or just "Last".
     * @return a Person object containing the name.
     */
    private static Person parsePatientName(String name) {
        // Example: "Doe, John Q" becomes "Doe^John^Q", while "Doe" alone yields "Doe" unchanged.
        String[] parts = name.split(",", 2);
        String lastName = parts[0].trim();

        if (parts.length < 2)
            return new Person(lastName);

        String firstName = parts[1].trim();
        // Whitespace between given-name parts becomes the "^" separator.
        parts = firstName.split("\\s+");
        StringBuffer formattedName = new StringBuffer();
        formattedName
            .append(lastName)
            .append("^")
            .append(StringJoin.arrayJoin(parts, "^"));
        return new Person(formattedName.toString());
    }


    /**
     * Select the date portion of a "DateTime" string.
     */
    private static String getDatePart(String dateTime) {
        // Example: "D T" yields date "D"; with no whitespace the whole string is the date.
        String[] parts = dateTime.split("\\s+", 2);
        return parts[0];
    }

    private static String getTimePart(String dateTime) {
        String[] parts = dateTime.split("\\s+", 2);
        // A value with no time part yields an empty string rather than null.
        if (parts.length < 2)
            return "";
        return parts[1];
    }

    public final int getNumberOfImages() {
        return series.getImageCount();
    }

}
