package MelvaVo;

import GuiUtilities.Util.AutoFillWidget.MatchListConsumer;
import GuiUtilities.Util.AutoFillWidget.MatchListInfo;
import GuiUtilities.Util.AutoFillWidget.MatchListProducer;

import com.syrobex.datamodels.teachingfile.KeywordMatches;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class KeywordMatchProducer implements MatchListProducer {
	
	private KeywordMatches keywords;
	
	private KeywordMatchProducer( KeywordMatches keywords ) {
		this.keywords = keywords;
	}
	
	//Figure out which keywords match, bundles them up into an object,
	//  passes that along.
	public final void sendMatchString( String prefixString, MatchListConsumer consumer ) {
		String query = StringUtils.trimToNull(prefixString);
		
		// Blank or whitespace-only input yields an empty match list instead of matching every
		// keyword.
		if ( query == null ) {
			consumer.updateMatchList( MatchListInfo.EMPTY );
			return;
		}
		
		//match the user keywords and the other keywords separately
		List userMatches = matchKeywords(query, keywords.getUserKeywords());
		List otherMatches = matchKeywords(query, keywords.getOtherKeywords());    
		
		consumer.updateMatchList(
			new MatchListInfo() {
				//the user-specific keywords matching the prefix string.
				private final List firstList = userMatches;
			
				//the other keywords matching the prefix string.
				private final List secondList = otherMatches;
			
				/** @return the matching user keywords */
				public final List getFirstList() {
					return firstList;
				}
				
				/** @return the matching other keywords */
				public final List getSecondList() {
					return secondList;
				}
			} 
		);
	}
	
	//a keyword matches if it, or one of its words, starts with the query
	//  (case-insensitive).
	private static List matchKeywords( String query, List keywords ) {
		String q = query.toLowerCase();
		
		List result = new ArrayList();
		for ( Iterator iter = keywords.iterator(); iter.hasNext(); ) {
			String k = (String) iter.next();        //the current keyword
			String compare = k.toLowerCase();
			
			// A prefix match adds the keyword once and skips the word check, so it is never added
			// twice.
			if ( compare.startsWith(q) ) {
				result.add(k);
			}
			else if ( StringUtils.contains(compare, q) ) {
				// Words are split on space and the characters _-:;/() ; "left-knee" matches "kn"
				// through "knee".
				String[]	parts	=	StringUtils.split( compare, " _-:;/()" );
				for ( int i = 0; i < parts.length; ++i ) {
					if ( parts[i].startsWith( q ) ) {
						result.add( k );
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The second argument is ignored; it only gives this constructor its public signature.
	 */
	public KeywordMatchProducer( KeywordMatches keywords, AutoFillKeywordField unused ) {
		this( keywords );
	}
	
}
