package MelvaVo;

import java.util.regex.Pattern;

/**
 * This class is a KeyMatcher that is backed by a Regular Expresion filter.
 */
public final class RegexFilter implements KeyMatcher {
	private final Pattern pattern;
	private String name;

	/**
	 * The regex must match the whole key, not just part of it.
	 */
	public RegexFilter(String regex) {
		super();
		this.pattern = Pattern.compile(regex);
	}

	public final boolean supportsKey(String test) {
		return pattern.matcher(test).matches();
	}

}
