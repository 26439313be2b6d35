package MelvaVo;

import java.util.List;

import org.apache.commons.lang.enums.Enum;

/**
 * The direction in which spine labels are given: NEXT counts down the spine (C1, C2, ...),
 * PREVIOUS counts up, AUTO goes down from a first label and up from any other. ORDER, the
 * direction that follows the order of the labels, is AUTO.
 */
public final class SchemeOrder extends Enum
{
	public static final SchemeOrder AUTO = new SchemeOrder("Auto");
	public static final SchemeOrder NEXT = new SchemeOrder("Next");
	public static final SchemeOrder PREVIOUS = new SchemeOrder("Previous");
	/**
	 * An alias, not a fourth constant: getAll lists only Auto, Next and Previous.
	 */
	public static final SchemeOrder ORDER = AUTO;

	private SchemeOrder(String name)
	{
		super(name);
	}

	/**
	 * All the orders, in the order they were declared.
	 */
	public static List getAll()
	{
		return getEnumList(SchemeOrder.class);
	}

	public final String toString()
	{
		return getName();
	}
}
