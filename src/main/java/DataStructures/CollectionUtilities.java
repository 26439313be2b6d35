package DataStructures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.iterators.IteratorChain;

/**
 * These utilities ease the use of the apache collection libraries making their use terser.
 */
public final class CollectionUtilities {
    /**
     * Identity transformer, returning each item unchanged, including null.
     */
    public static final Transformer NULL_TRANSFORMER =
            new Transformer() {
                @Override
                public Object transform(Object item) {
                    return item;
                }
            };

    /**
     * Returns the inverse of the map given.  Thus, if the given map has keys {a, b, c} and values {x, y, z} and the
     * mapping from a -> x, b -> y, c -> z, then this method will return the mapping from x -> a, y -> b, z -> c.
     *
     * @param map the map to inverse
     * @return the inverse of the given map
     * @throws IllegalArgumentException if the map has a duplicate value, the map cannot be inverted.
     */
    public static Map inverseMap(Map map)
    {
        Map inverse = new HashMap(map.size());
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Duplicate check runs before the put, so the first key seen for a value stays until
            // the exception ends the call; a null value counts too, since HashMap allows one null
            // key.
            if (inverse.containsKey(entry.getValue())) {
                throw new IllegalArgumentException (
                        new StringBuffer().append(
                                "Non-invertible map, contains duplicate value: ").append(entry.getValue()).toString());
            }
            // Each original value becomes a key, so values must have usable equals and hashCode.
            inverse.put(entry.getValue(), entry.getKey());
        }
        return inverse;
    }

    /**
     * Returns a map created by composing the two maps given.  Thus, given two maps, map1 and map2, which have keys that
     * match and values that match, map1's value for each key is iterated over and replaced with map2's value to create
     * a new mapping.  Thus, map1 contains mappings from unit -> student, and map2 contains mappings from student -> name,
     * then this method returns a mapping for unit -> student name.
     * @param map1 the mapping with the keys used in the returned map
     * @param map2 the mapping with the values used in the returned map
     * @return the composition of the two mappings
     */
    public static Map composeMaps(Map map1, Map map2)
    {
        //noinspection unchecked
        Map composition = new HashMap(map1.size());
        // Iteration is over map1, so keys whose value has no entry in map2 are left out rather
        // than mapped to null.
        for (Iterator iterator=map1.entrySet().iterator();iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // containsKey rather than a null check from get, so a map2 entry whose value is null
            // still gives a mapping to null.
            if (map2.containsKey(entry.getValue())) {
                composition.put(entry.getKey(), map2.get(entry.getValue()));
            }
        }
        return composition;
    }

    /**
     * Executes the transformer for each item in the given collection and adds the output to a List that it returns.
     * This is a convenence method that saves the programmer from casting the result of the apache call
     * @param collection the collection to collect
     * @param transformer the transformer to use to transform the objects
     * @return the result of the transformations
     */
    public static List collect(Collection collection, Transformer transformer)
    {
        //noinspection unchecked
        return (List) CollectionUtils.collect(collection, transformer);
    }

    /**
     * Executes the transformer for each item in the given collection and adds the output of the transformer to a List.
     * If null is returned by the transformer for a given item, then that output is skipped completely and nothing is
     * added to the List to represent this.
     *
     * @param collection the collection to collect
     * @param transformer the transformer to use to transform the objects
     * @return the result of the transformations
     */
    public static List collectIgnoreNull(Collection collection, Transformer transformer)
    {
        //noinspection unchecked
        ArrayList result = new ArrayList(collection.size());
        // The result is sized for the whole input and trimmed afterwards, since skipped nulls may
        // leave it shorter.
        for (Iterator iterator=collection.iterator();iterator.hasNext();) {
            Object object = iterator.next();

            // The transformer is called exactly once per item, in iteration order, so side effects
            // in it happen once each.
            object = transformer.transform(object);
            if (object == null) {
                continue;
            }

            //noinspection unchecked
            result.add(object);
        }
        // trimToSize drops the spare capacity left by skipped null outputs.
        result.trimToSize();
        return result;
    }

    /**
     * Filters the given collection executing the predicate for each item in the collection and returning the subset of
     * objects for which the predicate evaluates to true.
     * This is a convenence method that saves the programmer from having to cast the result of the apache call
     *
     * DO NOT MODIFY THE RETURN LIST AND EXPECT THE OBJECTS TO BE MODIFIED. THE OBJECTS INSIDE THE RETURN LIST MAY NOT
     * BE THE SAME AS THOSE INSIDE THE ONES IN THE ORIGINAL COLLECTION!!!
     *
     * @param collection the collection to filter
     * @param predicate the predicate to filter by
     * @return objects from the given filter that pass the predicate
     */
    public static List filter(Collection collection, Predicate predicate)
    {
        // We need to dissociate from the given collection so we make a new one and filter that
        //noinspection unchecked
        ArrayList result = new ArrayList(collection);
        //noinspection unchecked
        CollectionUtils.filter(result, predicate);
        // The predicate filtered a copy, so the caller's collection keeps all its items; trimming
        // frees slots removed by the filter.
        result.trimToSize();
        return result;
    }

    /**
     * Filters the given map evaluating the predicate for each item in the map and returning the subset of mappings for
     * which the predicate evaluates to true.
     * This is a convenence method that saves the programmer from having to cast the result of the apache call
     * @param map the collection to filter
     * @param predicate the predicate to filter by
     * @return objects from the given filter that pass the predicate
     */
    public static Map filter(Map map, Predicate predicate)
    {
        //noinspection unchecked
        Map result = new HashMap(map.size());
        for (Iterator iterator=map.entrySet().iterator();iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // The predicate receives the Map.Entry, not the key or value; wrap key or value
            // predicates in EntryKeyPredicate or EntryValuePredicate.
            if (predicate.evaluate(entry)) {
                //noinspection unchecked
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Returns an iterator for a collection of collections.  Useful for looping through data sets that are collections
     * of collections.
     * @param collections a Collection of collections to iterate through
     * @return an instance of Iterator that iterates through each of the collections in the collections
     */
    public static Iterator getIteratorChain(Collection collections)
    {
        // Each element must be a Collection, or the cast throws ClassCastException when collect
        // runs.
        Transformer transformer =
                new Transformer() {
                    public Object transform(Object o) {
                        // Iterators are created eagerly for every inner collection here, before
                        // the chain is used.
                        return ((Collection)o).iterator();
                    }
                };
        //noinspection unchecked
        return new IteratorChain(collect(collections, transformer));
    }

    /**
     * Moves the values in the given list of collections into a new ArrayList and returns that
     * @param collectionList the list of collections to flatten
     * @return the new ArrayList with all the objects in the Collection
     */
    public static List flatten(Collection collectionList) {

        //noinspection unchecked
        List flat = new LinkedList();

        // Each element must be a Collection; order follows the outer then inner iteration, and
        // duplicates are kept.
        for (Iterator iterator=collectionList.iterator();iterator.hasNext();) {
            Collection collection = (Collection)iterator.next();
            //noinspection unchecked
            flat.addAll(collection);
        }
        // Copied into an ArrayList so callers get indexed access instead of the LinkedList used
        // for appending.
        return new ArrayList(flat);
    }

    /**
     * Unflattens the given list according to the lengths provided in the given tallyList.  Thus, if flat had objects
     * {a, b, c, d, e} and the tallylist had {2, 2, 1}, then the mapping list would be {{a, b}, {c, d}, {e}}
     * Warning!  This is a shallow copy operation, so changes to the entries inside the unflattened lists will effect
     * the objects in the flat list.
     * @param tallyList a List containing Integers describing the lengths of the lists in the resulting object
     * @param flat the list containing all of the entries
     * @return a recreation of the flattened List
     */
    public static List unflatten(List tallyList, List flat) {
        //noinspection unchecked
        List unflatList = new ArrayList(tallyList.size());

        // Position in flat carries across groups; with tallies {2, 2, 1} the groups take indices
        // 0-1, 2-3 and 4.
        int indexInFlat=0;
        for (Iterator iterator=tallyList.iterator();iterator.hasNext();) {
            Integer length = (Integer)iterator.next();
            //noinspection unchecked
            List listSubset = new ArrayList(length.intValue());
            // If the tallies sum past flat.size(), flat.get throws IndexOutOfBoundsException;
            // items past the sum are ignored, and a tally of 0 gives an empty group.
            for (int j = 0; j < length.intValue(); j++) {
                listSubset.add(flat.get(indexInFlat++));
            }
            unflatList.add(listSubset);
        }
        return unflatList;
    }

    /**
     * Creates a HashMap by applying the given transformers to the items in the given List.  keyTransformer will
     * be used to transform the List items to the hash keys while valueTransformer will be used to transform the
     * List items to the HashMap values.  NOTE, if multiple items map to the same key, then the value that is added
     * to the map is undefined.
     * @param collection a List to use as the source objects
     * @param keyTransformer a Transformer used to convert the List items to the hash keys
     * @param valueTransformer a Transformer used to convert the List items to the values in the HashMap
     * @return a HashMap
     */
    public static Map createMap(List collection, Transformer keyTransformer,
            Transformer valueTransformer)
    {
        // Later items overwrite earlier ones with the same key, as HashMap.put replaces.
        Map map = new HashMap();
        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            Object item = iterator.next();
            //noinspection unchecked
            map.put(
                    keyTransformer.transform(item),
                    valueTransformer.transform(item));
        }
        return map;
    }

    /**
     * Converts the given list of values to a Map of keys to Lists of related values.  For each mapping, the key
     * will be the List item transformed with keyTransformer and the values will be all of the elements in the
     * List that get transformed to the same key when transformed with keyTransformer.  The values added to the
     * Lists are created by transforming the elements in the List with elementTransformer.
     * Thus, suppose the List contains {a, b, c, d} then this method will create a Map with possibly
     * the mapping: e -> {b, c}, g -> {a}, f -> {d}
     * @param collection the List to transform into related components
     * @param keyTransformer the Transformer used to transform the List elements into the hash keys
     * @param elementTransformer the Transformer used to transform the List elements into the values
     * @return a Map of key to Lists of values
     */
    public static Map groupRelated(List collection, Transformer keyTransformer, Transformer elementTransformer)
    {
        Map map = new HashMap();
        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            Object item = iterator.next();
            // Items sharing a key keep their list order within that key's list.
            Object key = keyTransformer.transform(item);
            List related = (List)map.get(key);
            // The list is made lazily, so every key in the result has at least one element.
            if (related == null) {
                related = new ArrayList();
                //noinspection unchecked
                map.put(key, related);
            }
            //noinspection unchecked
            related.add(elementTransformer.transform(item));
        }
        return map;
    }

    /**
     * Sorts the given List of objects with the given Comparator and returns a new List containing the sorted list.
     * Unlike Collections.sort, this operation will create a new unsorted array and will not sort the given collection
     * in place.
     * @param list the List to sort
     * @param comparator the comparator used to evaluate if two items in the List are shifted
     * @return a new List containing the sorted items in the List
     */
    public static List sort(List list, Comparator comparator) {
        // toArray copies the elements, so sorting leaves the given list untouched.
        Object[] listArray = list.toArray();
        Arrays.sort(listArray, comparator);
        // Arrays.asList gives a fixed-size list over the array; set works but add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(listArray);
    }

    /**
     * Evaluates an object based on its class.  If the class of the object to evaluate matches that which this predicate
     * was created for, then this entry evaluates to true.
     */
    public static class InstanceOfPredicate
            implements Predicate
    {
        private final Class mClass;

        public InstanceOfPredicate(Class clazz)
        {
            mClass = clazz;
        }

        public boolean evaluate(Object object) {
            // isInstance returns false for null and true for subclasses of the given class.
            return mClass.isInstance(object);
        }
    }

    /**
     * Returns the opposite of the predicate given.  So, if the predicate evaluates an object to true, this
     * evaluates it to false.
     */
    public static class NotPredicate
            implements Predicate
    {
        private final Predicate mPredicate;
        public NotPredicate(Predicate predicate) {
            mPredicate = predicate;
        }

        public boolean evaluate(Object object)
        {
            return !mPredicate.evaluate(object);
        }
    }

    /**
     * Wraps a predicate allowing that predicate to be used to evaluate mapping entries.  The predicate passed is given
     * the key of the mapping entry.
     */
    public static class EntryKeyPredicate
            implements Predicate
    {
        private final Predicate mKeyPredicate;

        public EntryKeyPredicate(Predicate keyPredicate)
        {
            mKeyPredicate = keyPredicate;
        }

        public boolean evaluate(Object object) {
            // Null entries evaluate to false without calling the wrapped predicate; non-entries
            // throw ClassCastException.
            return (object != null) && mKeyPredicate.evaluate(((Map.Entry)object).getKey());
        }
    }

    /**
     * Wraps a predicate allowing that predicate to be used to evaluate mapping entries.  The predicate passed is given
     * the value of the mapping entry.
     */
    public static class EntryValuePredicate
            implements Predicate
    {
        private final Predicate mValuePredicate;

        public EntryValuePredicate(Predicate valuePredicate)
        {
            mValuePredicate = valuePredicate;
        }

        public boolean evaluate(Object object) {
            // Null entries evaluate to false without calling the wrapped predicate; a null value
            // is still passed on.
            return (object != null) && mValuePredicate.evaluate(((Map.Entry)object).getValue());
        }
    }
}
