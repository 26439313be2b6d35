/*
 * Answers a search by loading data models from one file through the subclass's readModels and
 * converting the match's single clause through convertClause. It then keeps each model whose
 * properties equal the value of every term. Each call to search reads the file again. create wraps
 * search in a callable whose cancel does nothing, so a search that has started runs to its end.
 */
package MelvaVo;

import DataModels.DataModel;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchFactory;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ClauseSearchFactory implements SearchFactory
{
	private final File file;

	public final String[] attributes;

	public ClauseSearchFactory(File dicomDir, String[] attributes)
	{
		this.file = dicomDir;
		this.attributes = attributes;
	}

	public final List<?> search(Match match, int maximumResultSize) throws Exception
	{
		List<?> list = readModels(file);
		if (match.getNumberOfClauses() != 1)
		{
			throw new IllegalArgumentException("Don't know how to read match expressions at with more than 1 clause.");
		}

		Clause clause = convertClause(match.getClause(0));
		Map<String, String> map = clauseToMap(clause);
		List<Object> results = new ArrayList<Object>();
		for (Iterator<?> iterator = list.iterator(); iterator.hasNext();)
		{
			DataModel model = (DataModel) iterator.next();
			if (matches(map, model))
			{
				results.add(model);
			}
			// The limit is checked after each model, so the loop stops as soon as the result list
			// reaches maximumResultSize.
			if (results.size() == maximumResultSize)
			{
				break;
			}
		}
		return results;
	}

	public abstract List<?> readModels(File file) throws Exception;

	private static boolean matches(Map<String, String> map, DataModel dataModel)
	{
		for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();)
		{
			String attributeName = iterator.next();
			String value = map.get(attributeName);
			// Attribute names are resolved to DicomAttribute keys, and a model matches only if
			// every term's value equals the property string exactly; e.g. a term StudyInstanceUID
			// "1.2" matches only models whose StudyInstanceUID property is "1.2".
			String propertyValue = (String) dataModel.getProperty(DicomAttribute.getAttributeFromName(attributeName));
			if (!propertyValue.equals(value))
			{
				return false;
			}
		}
		return true;
	}

	public abstract Clause convertClause(Clause clause);

	private static Map<String, String> clauseToMap(Clause clause)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < clause.getNumberOfTerms(); i++)
		{
			// Terms become attribute-to-value pairs, so a later term on the same attribute
			// overwrites an earlier one.
			map.put(clause.getTerm(i).getAttribute(), clause.getTerm(i).getValue());
		}
		return map;
	}

	public CancellableCallable create(final Match match, final int maximumResultSize)
	{
		return new CancellableCallable()
		{
			public void cancel()
			{
			}

			public Object call() throws Exception
			{
				return search(match, maximumResultSize);
			}

		};
	}

}
