/*
 * Fixed set of two teaching-file search kinds built on the commons-lang Enum class, each pairing a
 * name with a search path and an access level. The private constructor keeps the two constants as
 * the only instances.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.AccessLevel;

public final class TeachingFileSearchType extends org.apache.commons.lang.enums.Enum {

	public static final TeachingFileSearchType COLLECTION_SEARCH = new TeachingFileSearchType("teaching collection", "/TeachingFile/CollectionSearch", AccessLevel.PUBLIC);
	public static final TeachingFileSearchType CASE_SEARCH = new TeachingFileSearchType("teaching case", "/TeachingFile/CaseSearch", AccessLevel.READONLY);
	public final String searchPath;
	public final AccessLevel accessLevel;

	private TeachingFileSearchType(String name, String searchPath, AccessLevel accessLevel) {
		super(name);
		this.searchPath = searchPath;
		this.accessLevel = accessLevel;
	}

	public final String getSearchPath() {
		return searchPath;
	}

	public final AccessLevel getAccessLevel() {
		return accessLevel;
	}
}
