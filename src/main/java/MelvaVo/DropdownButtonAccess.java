/*
 * Empty type that appears only as an extra argument, passed as null, to the public constructors of
 * FixedMenuSupplier and PressListener.
 */
package MelvaVo;

public final class DropdownButtonAccess {}
