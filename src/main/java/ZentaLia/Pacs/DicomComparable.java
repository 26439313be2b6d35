package ZentaLia.Pacs;

/**
 * Turns a search operand into the value that a DICOM query matches with (a wildcard pattern, a
 * range, the value itself).
 */
public interface DicomComparable
{
	/**
	 * Returns Object, since a pattern, a range and a plain value need not share one type.
	 */
	public Object getDicomValue(Object value);
}
