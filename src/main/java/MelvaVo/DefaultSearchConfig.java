package MelvaVo;

/**
 * @Purpose: Provide a singleton "empty" image source that is not loadable.
 * 
 * @Dependencies: NoMatchSeriesFilter class.
 */
public final class DefaultSearchConfig extends AbstractEmptyImageSource
{
	/**
	 * Created eagerly when the class loads; every caller shares this one instance.
	 */
	private static DefaultSearchConfig INSTANCE = new DefaultSearchConfig();
	
	private static NoMatchSeriesFilter createSettings() {
		return new NoMatchSeriesFilter( new EmptySeriesStack() );
	}
	
	private DefaultSearchConfig() {
		super( createSettings() );
	}
	
	public static DefaultSearchConfig getInstance() {
		return INSTANCE;
	}
	
	public final boolean isLoadable() {
		return false;
	}
}
