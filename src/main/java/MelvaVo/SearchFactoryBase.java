/*
 * Abstract SearchFactory with no members of its own.
 */
package MelvaVo;

import DataModels.SearchFramework.SearchFactory;

public abstract class SearchFactoryBase implements SearchFactory {
}
