/*
 * Reads and writes one item of a DICOM annotation sequence through private elements: markup type,
 * text lines, anchor and vector points, calibration doubles and polygons. A point is three
 * consecutive doubles (x, y, z) in one element. Polygons are stored as a count, a list of
 * per-polygon point counts and one flat point list. A read that yields Double.MAX_VALUE counts as
 * missing, which gives a default for doubles and null for points. Every numeric access builds a
 * PrivateElement with the stored byte order and the number of values it covers.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;
import StringUtilities.StringSplit;

import com.archimed.dicom.DDictEntry;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.syrobex.lib.dicomtools.PrivateElement;

import java.util.ArrayList;
import java.util.List;

public final class GraphicAnnotation {
	private static final double DEFAULT_MIN_LENGTH = 0.001;
	private static final String LINE_SEPARATOR = "\n";
	/**
	 * Public and mutable, but sequence is fixed at construction, so changing this later does not
	 * change which item is read or written.
	 */
	public int index;
	/**
	 * The item every accessor reads from and writes to.
	 */
	private final DicomObject sequence;
	/**
	 * Passed to each PrivateElement so values are encoded in the dataset's byte order.
	 */
	private final int byteOrder;

	public GraphicAnnotation(DicomObject dicomobject, int index, int byteOrder) throws DicomException {
		this.index = index;
		// Picks the index-th item of element 1381. A null result means there is no such item, so
		// construction fails here instead of accessors failing later.
		sequence = (DicomObject)dicomobject.get(1381, index);
		if (sequence == null) {
			throw new DicomException("Missing GraphicAnnotationSequence");
		}
		this.byteOrder = byteOrder;
	}

	public final int getIndex() {
		return index;
	}

	public final void setMarkup(String type, Annotation model) throws DicomException {
		PrivateElement.setPrivateString(sequence, PrivateElement.IMS_IV_MARKUP_TYPE, type, true);
		// The anchor is written for every annotation; only a MeasurementAnnotation also gets text
		// lines and a text offset.
		writePoint(PrivateElement.IMS_IV_MARKUP_POSITION, model.anchor);
		if (model instanceof MeasurementAnnotation) {
			MeasurementAnnotation measurementModel = (MeasurementAnnotation)model;
			setMarkupText(measurementModel.getTags());
			setTextOffset(measurementModel.getTextOffsetCopy());
		}
	}

	public final String getMarkupType() throws DicomException {
		return PrivateElement.getPrivateString(sequence, PrivateElement.IMS_IV_MARKUP_TYPE);
	}

	public final Coordinate4D getMarkupPosition() throws DicomException {
		return readPoint(PrivateElement.IMS_IV_MARKUP_POSITION);
	}

	public final void setMarkupText(String[] lines) throws DicomException {
		// Null leaves any stored text as it is instead of clearing it.
		if (lines == null) {
			return;
		}
		// Lines are joined with "\n" and getMarkupText splits on the same separator, so a line
		// that itself contains "\n" comes back as two lines.
		PrivateElement.setPrivateString(sequence, PrivateElement.IMS_IV_MARKUP_TEXT, StringJoin.arrayJoin(lines, LINE_SEPARATOR), true);
	}

	public final String[] getMarkupText() throws DicomException {
		String text = PrivateElement.getPrivateString(sequence, PrivateElement.IMS_IV_MARKUP_TEXT);
		List list = StringSplit.split(text, LINE_SEPARATOR);
		return (String[])list.toArray(new String[list.size()]);
	}

	public final void setTextOffset(Coordinate4D offset) throws DicomException {
		// Null leaves any stored offset as it is.
		if (offset == null) {
			return;
		}
		writePoint(PrivateElement.IMS_IV_MARKUP_TEXT_OFFSET, offset);
	}

	public final Coordinate4D getTextOffset() throws DicomException {
		return readPoint(PrivateElement.IMS_IV_MARKUP_TEXT_OFFSET);
	}

	public final void setHalfVector(Coordinate4D halfVector) throws DicomException {
		writePoint(PrivateElement.IMS_IV_MARKUP_HALF_VECTOR, halfVector);
	}

	public final Coordinate4D getHalfVector() throws DicomException {
		return readPoint(PrivateElement.IMS_IV_MARKUP_HALF_VECTOR);
	}

	public final void setOrthogonalPosition(Coordinate4D position) throws DicomException {
		writePoint(PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_POSITION, position);
	}

	public final Coordinate4D getOrthogonalPosition() throws DicomException {
		return readPoint(PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_POSITION);
	}

	public final void setOrthogonalHalfVector(Coordinate4D halfVector) throws DicomException {
		writePoint(PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_HALF_VECTOR, halfVector);
	}

	public final Coordinate4D getOrthogonalHalfVector() throws DicomException {
		return readPoint(PrivateElement.IMS_IV_MARKUP_ORTHOGONAL_HALF_VECTOR);
	}

	public final void setVector1(Coordinate4D vector) throws DicomException {
		writePoint(PrivateElement.IMS_IV_MARKUP_VECTOR1, vector);
	}

	public final Coordinate4D getVector1() throws DicomException {
		return readPoint(PrivateElement.IMS_IV_MARKUP_VECTOR1);
	}

	public final void setVector2(Coordinate4D vector) throws DicomException {
		writePoint(PrivateElement.IMS_IV_MARKUP_VECTOR2, vector);
	}

	public final Coordinate4D getVector2() throws DicomException {
		return readPoint(PrivateElement.IMS_IV_MARKUP_VECTOR2);
	}

	public final void setToolId(String id) throws DicomException {
		PrivateElement.setPrivateString(sequence, PrivateElement.IMS_IV_MARKUP_DATASET_TOOL_ID, id, true);
	}

	public final String getToolId() throws DicomException {
		return PrivateElement.getPrivateString(sequence, PrivateElement.IMS_IV_MARKUP_DATASET_TOOL_ID);
	}

	public final void setDistanceCalibration(double calibration) throws DicomException {
		writeDouble(PrivateElement.IMS_IV_MARKUP_DISTANCE_CALIBRATION, calibration);
	}

	public final double getDistanceCalibration() throws DicomException {
		// Returns -1.0 when no calibration is stored.
		return readDouble(PrivateElement.IMS_IV_MARKUP_DISTANCE_CALIBRATION, -1.0);
	}

	public final void setMinimumLength(double length) throws DicomException {
		writeDouble(PrivateElement.IMS_IV_MARKUP_MINIMUM_LENGTH, length);
	}

	/**
	 * Defaults to DEFAULT_MIN_LENGTH when nothing is stored.
	 */
	public final double getMinimumLength() throws DicomException {
		return readDouble(PrivateElement.IMS_IV_MARKUP_MINIMUM_LENGTH, DEFAULT_MIN_LENGTH);
	}

	public final void setPolygons(List polygons) throws DicomException {
		// Writes in this order: the polygon count, then each polygon's point count, then all
		// points. For polygons of 3 and 2 points, that is count 2, lengths {3,2}, then 5 points as
		// 15 doubles.
		writeSignedInt(PrivateElement.IMS_IV_MARKUP_NUMBER_OF_POLYGONS, polygons.size());
		writePolygonLengths(polygons);
		// All polygons' points share one element, so getPolygons splits them apart again using the
		// stored lengths.
		writePolygonPoints(CollectionUtilities.flatten(polygons));
	}

	private void writePolygonLengths(List polygons) throws DicomException {
		// One element sized for one integer per polygon; slot i holds the point count of polygon
		// i.
		PrivateElement element = new PrivateElement(byteOrder, polygons.size());
		for (int i = 0; i < polygons.size(); ++i) {
			int polygonLength = ((List)polygons.get(i)).size();
			element.setPrivateSignedInteger(sequence, PrivateElement.IMS_IV_MARKUP_POLYGON_LENGTH, polygonLength, i);
		}
	}

	private void writePolygonPoints(List allPoints) throws DicomException {
		// Three doubles per point: point i fills slots 3i to 3i+2, so point 2 uses slots 6, 7 and
		// 8.
		PrivateElement element = new PrivateElement(byteOrder, allPoints.size() * 3);
		for (int i = 0; i < allPoints.size(); ++i) {
			Coordinate4D point = (Coordinate4D)allPoints.get(i);
			writePointAt(PrivateElement.IMS_IV_MARKUP_POINTS, point, element, i * 3);
		}
	}

	public final List getPolygons() throws DicomException {
		// The polygon count decides how many lengths are read, and the lengths summed give how
		// many points to read; lengths {3,2} read 5 points.
		List polygonLengths = readPolygonLengths(readSignedInt(PrivateElement.IMS_IV_MARKUP_NUMBER_OF_POLYGONS));
		int totalPoints = 0;
		for (Integer polygonLength : (List<Integer>)polygonLengths) {
			totalPoints += polygonLength;
		}
		List points = readPolygonPoints(totalPoints);
		return CollectionUtilities.unflatten(polygonLengths, points);
	}

	private List readPolygonLengths(int count) throws DicomException {
		PrivateElement element = new PrivateElement(byteOrder, count);
		List polygonLengths = new ArrayList(count);
		for (int i = 0; i < count; ++i) {
			int polygonLength = element.getPrivateSignedInteger(sequence, PrivateElement.IMS_IV_MARKUP_POLYGON_LENGTH, i);
			polygonLengths.add(new Integer(polygonLength));
		}
		return polygonLengths;
	}

	private List readPolygonPoints(int count) throws DicomException {
		List points = new ArrayList(count);
		PrivateElement element = new PrivateElement(byteOrder, count * 3);
		for (int i = 0; i < count; ++i) {
			// A point with any missing coordinate comes back as null, so the list may contain
			// nulls.
			points.add(readPointAt(PrivateElement.IMS_IV_MARKUP_POINTS, element, i * 3));
		}
		return points;
	}

	public final void setSliceSeparation(double separation) throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		element.setPrivateDouble(sequence, PrivateElement.IMS_IV_MARKUP_SLICE_SEPARATION, separation, 0);
	}

	public final double getSliceSeparation() throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		// Unlike readDouble, this returns the raw stored value with no default put in its place.
		return element.getPrivateDouble(sequence, PrivateElement.IMS_IV_MARKUP_SLICE_SEPARATION, 0);
	}

	public final void setVolumeOfInterest(int volumeIndex) throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		// An unsigned short holds 0 to 65535.
		element.setPrivateUnsignedShort(sequence, PrivateElement.IMS_IV_MARKUP_VOLUME_OF_INTEREST, volumeIndex, 0);
	}

	public final int getVolumeOfInterest() throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		return element.getPrivateUnsignedShort(sequence, PrivateElement.IMS_IV_MARKUP_VOLUME_OF_INTEREST, 0);
	}

	private void writeSignedInt(DDictEntry entry, int value) throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		element.setPrivateSignedInteger(sequence, entry, value, 0);
	}

	private int readSignedInt(DDictEntry entry) throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		return element.getPrivateSignedInteger(sequence, entry, 0);
	}

	private void writeDouble(DDictEntry entry, double value) throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		element.setPrivateDouble(sequence, entry, value, 0);
	}

	private double readDouble(DDictEntry entry, double defaultValue) throws DicomException {
		PrivateElement element;
		element = new PrivateElement(byteOrder, 1);
		double value = element.getPrivateDouble(sequence, entry, 0);
		// Any read of Double.MAX_VALUE is replaced by the caller's default, so a stored
		// Double.MAX_VALUE cannot be told apart from a missing value.
		if (value == Double.MAX_VALUE) {
			return defaultValue;
		}
		return value;
	}

	private void writePoint(DDictEntry entry, Coordinate4D point) throws DicomException {
		// A single point fills a three-value element from slot 0.
		writePointAt(entry, point, new PrivateElement(byteOrder, 3), 0);
	}

	private void writePointAt(DDictEntry entry, Coordinate4D point, PrivateElement element, int startIndex) throws DicomException {
		element.setPrivateDouble(sequence, entry, point.getX(), startIndex);
		element.setPrivateDouble(sequence, entry, point.getY(), startIndex + 1);
		element.setPrivateDouble(sequence, entry, point.getZ(), startIndex + 2);
	}

	private Coordinate4D readPoint(DDictEntry entry) throws DicomException {
		return readPointAt(entry, new PrivateElement(byteOrder, 3), 0);
	}

	private Coordinate4D readPointAt(DDictEntry entry, PrivateElement element, int startIndex) throws DicomException {
		double x = element.getPrivateDouble(sequence, entry, startIndex);
		double y = element.getPrivateDouble(sequence, entry, startIndex + 1);
		double z = element.getPrivateDouble(sequence, entry, startIndex + 2);
		// One missing coordinate makes the whole point null; no partial point is returned.
		if (x == Double.MAX_VALUE || y == Double.MAX_VALUE || z == Double.MAX_VALUE) {
			return null;
		}
		return new Coordinate4D(x, y, z);
	}
}
