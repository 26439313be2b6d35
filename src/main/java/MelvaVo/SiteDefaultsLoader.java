/*
 * Fetches a control file from the session's desktop URL, accepts it only if it has the site
 * preferences section, and stores it on the ViewerSession before asking the session to load its
 * search site configuration. For a PacsSearchSession two further sections are copied into
 * ViewerPreferences. A null URL, read errors and files without the section are logged or ignored,
 * and the session is left unchanged.
 */
package MelvaVo;

import SoldeRo.Gui.PacsSearchSession;

import LandeNor.ControlFile;
import LandeNor.ControlFileException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

/**
 * @Purpose: Utility class for reading the MelvaVo.cfg control file
 *   from the session's site URL and saving the settings in the ViewerSession.
 * 
 * @Dependencies: ViewerSession, ControlFile.
 */
public final class SiteDefaultsLoader {
	
	/**
	 * The presence of this section is the only test for whether a fetched file counts as a site
	 * control file.
	 */
	private static final String SITE_PREFERENCES_SECTION = "CLINICAL_VIEWER_SITE_PREFERENCES";
	
	private static void resetSettings( ViewerSession settings ) {
		settings.loadUserInfo();
	}
	
	private static void saveSystemPreferences( ControlFile controlFile ) {
		// Exceptions are caught here because the file has already been stored on the session; a
		// failed copy into preferences is logged rather than undoing that.
		try {
			ViewerPreferences.getInstance().setSearchFormSection( 
				controlFile.GetSectionOrdered("SEARCH_FORM_ENGLISH") );
			ViewerPreferences.getInstance().setModalityQuerySection( 
				controlFile.GetSectionOrdered("MODALITY_QUERY") );
		} catch ( Exception ex ) {
			DebugLog.exception( "Error saving IntelePACS config in system preferences.", ex );
		}
	}
	
	private static URL getSiteUrl( ViewerSession srcSystem ) {
		return srcSystem.desktopUrl;
	}
	
	private static boolean hasSiteSection( ControlFile controlFile ) {
		if ( controlFile == null ) return false;
		return (controlFile.GetSectionOrdered(SITE_PREFERENCES_SECTION) != null);
	}
	
	public static void loadSiteDefaults( ViewerSession settings ) {
		URL webPrefsUrl = getSiteUrl( settings );
		DebugLog.trace( "Loading site defaults with URL " + webPrefsUrl );
		
		// With no site URL there is nothing to fetch, so the session keeps its current settings.
		if ( webPrefsUrl == null )	return;
		
		ControlFile siteFile = readControlFile( webPrefsUrl );
		// This check also covers a null result from readControlFile, so read failures and files
		// without the section take the same early return.
		if ( !hasSiteSection(siteFile) ) {
			DebugLog.trace( "MelvaVo.cfg not found" );
			return;
		}
		
		DebugLog.trace( "MelvaVo Control file = " + siteFile.toString() );
		applyControlFile( settings, siteFile );
	}
	
	public static void applyControlFile(ViewerSession settings, ControlFile siteFile) 
	{
		// The session holds the new file before loadSearchSiteConfiguration runs.
		settings.controlFile = siteFile;
		settings.loadSearchSiteConfiguration();
		// Only PACS search sessions get SEARCH_FORM_ENGLISH and MODALITY_QUERY copied into
		// ViewerPreferences.
		if( settings.searchSession instanceof PacsSearchSession)
			saveSystemPreferences( siteFile );
	}
	
	private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<(html|head|body|!doctype)[^>]*?>", Pattern.CASE_INSENSITIVE);
	
	//read the control file from the URL; returns null on any read error or
	//  when an HTML page is returned instead of a control file.
	private static ControlFile readControlFile( URL url ) {
		ControlFile controlFile = null;
		
		try {
			URLConnection conn = url.openConnection();
			final int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len;
			
			InputStream input = conn.getInputStream();
			
			ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
			while ((len = input.read(buffer)) != -1)
				out.write( buffer, 0, len );
			
			byte[] rawData = out.toByteArray();
			// The decoded text is used only for the HTML check; ControlFile parses the original
			// bytes.
			String str = new String(rawData);
			
			// Any opening html, head, body or doctype tag, in any case and anywhere in the text,
			// marks the response as a web page.
			if( HTML_TAG_PATTERN.matcher(str).find() ) {
				// Newlines become a literal backslash-n so the message stays on one line.
				String flatStr = str.replaceAll( "\n", "\\\\n" );
				
				// A 200-character page is cut to its first 45 characters plus " ...", 49 in all;
				// text of up to 50 characters is kept whole.
				if( flatStr.length() > 50 )
					flatStr = flatStr.substring(0, 45) + " ...";
				
				throw new UrlFetchException( url, "expected Syrobex control file, but got HTML: \"" + flatStr + "\"" );
			}
			
			controlFile = new ControlFile(new ByteArrayInputStream(rawData), url.toExternalForm());
			controlFile.Read();
			
		} catch( IOException | ControlFileException e ) {
			// This is reset to null so a file that was built but failed in Read is not returned.
			controlFile = null;
			
			DebugLog.exception( "Error loading site default control file " + url, e );
		}
		return controlFile;
	}
}
