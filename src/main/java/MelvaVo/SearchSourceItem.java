/*
 * Builds a fixed list of nine search sources of PACS, DICOM and local-database types, each holding
 * one OrganizationFilter child per sub-location given.
 */
package MelvaVo;

import SoldeRo.Search.SeriesSearcher;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class SearchSourceItem extends AbstractSeriesEntry {

	private List children2 = new ArrayList();

	private SearchSourceItem(DisplayName name, String location) {
		// No sub-locations, so no children.
		this(name, "", location, null, new String[0]);
	}

	private SearchSourceItem(DisplayName name, String location, String[] subLocations) {
		this(name, "", location, null, subLocations);
	}

	private SearchSourceItem(DisplayName name, String description, String location, SeriesSearcher searcher,
			String[] subLocations) {
		super(name, description, location, searcher);
		for (int i = 0; i < subLocations.length; i++) {
			children2.add(new OrganizationFilter(subLocations[i]));
		}
	}

	public final boolean equals(Object other) {
		// Equality is identity; every item hashes to 0, which agrees with that but puts all items
		// in one hash bucket.
		return this == other;
	}

	public final int hashCode() {
		return 0;
	}

	public final List getChildren() {
		return children2;
	}

	/**
	 * Order of the result: a long-named PACS source with three sub-locations, two DICOM sources
	 * around the local database source, four randomly named foreign DICOM sources, then a PACS
	 * source with six sub-locations.
	 */
	public static List createDefaultSources() {
		List result = new ArrayList();
	
		String longName = "R&D IntelePACS Server - very long name to test the limit of the GUI";
		DataSource s1 = createSource(longName, new String[] {"All", "SITE-A", "SITE-B"});
		result.add(s1);
		
		DataSource s2 = createDicomSource("External Dicom 2");
		result.add(s2);

		DataSource s3 = new SearchSourceItem(DataSourceManager.LOCAL_DATABASE, "Local");
		result.add(s3);

		DataSource s4 = createDicomSource("External Dicom 1");
		result.add(s4);
		
		List foreignSources = createForeignSources(4);
		result.addAll(foreignSources);
		
		DataSource s6 = createSource("Northwind PACS Server 4", new String[] {"All", "SITE-C", "SITE-D", "SITE-E", "SITE-F", "ABCD"});
		result.add(s6);
		
		return result;
	}

	public static DataSource createDicomSource(String location) {	
		return new SearchSourceItem(QueryFactory.DICOM_SOURCE, location);
	}

	public static DataSource createSource(String location, String[] subLocations) {	
		return new SearchSourceItem(PacsSearchItemFactory.PACS_SOURCE, location, subLocations);
	}

	private static List createForeignSources(int count) {
		List result = new ArrayList();
		Random random = new Random();
		DecimalFormat format = new DecimalFormat("0000");
		
		for(int i = 0; i < count; i++) {
			// nextInt(1000) gives 0 to 999 and the format pads to four digits, so 42 becomes
			// Foreign Dicom 0042; names can repeat.
			String location = "Foreign Dicom " + format.format(random.nextInt(1000));			
			DataSource source = createDicomSource(location);
			result.add(source);
		}
		
		return result;		
	}
}
