/*
 * A named commons-lang enum value whose string form is its name; RESPONSE is the one predefined
 * constant.
 */
package MelvaVo;

import org.apache.commons.lang.enums.Enum;

/**
 * Response type enumeration
 *
 */
public class ResponseType extends Enum {
	
	public static final ResponseType RESPONSE = new ResponseType("response");
	
	public ResponseType(String name) {
		super(name);
	}
	
	public String toString() {
		return getName();
	}
	
	
}
