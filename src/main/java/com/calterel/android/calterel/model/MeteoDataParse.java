/*
 * Fetches weather forecasts, news, alerts, earthquakes, traffic, media lists and graph data from a
 * web service rooted at AppConfiguration's base URL, and turns the XML replies into model objects
 * through SAX content handlers. Each public method builds a signed query with generateQueryString,
 * lets createParser store the full request URL in the url field and return a fresh XMLReader, then
 * parses either a live HTTP stream from connect or a cached file. Forecast, daily multi-location
 * and earthquake replies go through file caches under path, where the checkcache methods weigh
 * file age, connectivity and a service-supplied expiry to pick between reusing the file and
 * downloading again. Downloads land in a temporary file that is copied over the cache file while
 * holding a static lock. Because url and xmlreader are instance fields that every call rewrites,
 * each request's createParser call must come before its parse on the same instance, and
 * parseGeoLoc reads the local database instead.
 */
package com.calterel.android.calterel.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.calteRelAppBase;
import com.calterel.android.calterel.manager.CrashlyticsManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MeteoDataParse {
	/**
	 * Full request URL of the current call. createParser and parseDatabaseData overwrite it, and
	 * the public methods read it right afterwards, so it always holds the URL of the most recent
	 * request built on this instance.
	 */
	private URL url;
	/**
	 * Reader of the current call, replaced by createParser on each request; its content handler is
	 * set just before parsing.
	 */
	private XMLReader xmlreader;
	private String userAgent = "";
	/**
	 * Starts false, but many public methods set it to true and nothing sets it back. Once any of
	 * them has run, the methods that log only under this flag (parseExtrasList, parseMeteoWebcam,
	 * parseSatImageList) log as well.
	 */
	private boolean DEBUG = false;
	/**
	 * Directory prefix joined to cache file names by plain string concatenation, so it has to end
	 * with a path separator for the files to land inside that directory.
	 */
	private String path = AppConfiguration.DATA_PATH;

	/**
	 * Static, so one lock covers every instance: copies of a downloaded temp file onto a cache
	 * file never overlap anywhere in the app.
	 */
	private static final Object fileLock = new Object();
	/**
	 * Expiry in minutes, used whenever calteRelAppBase.getCacheExpirationTimeWS returns -1.
	 */
	private final int CACHE_TIME_EXPIRATION_DEFAULT = 10;

	/**
	 * Returns a reader over the forecast cache file for this id, type, language, version and
	 * force3h, downloading it first through refreshdata when needed. With refresh set, an existing
	 * file is always downloaded again, and a missing file is downloaded whatever the flags. Errors
	 * from refreshdata propagate, so a failed forced refresh throws instead of falling back to the
	 * old file, and parseMeteoSituation's retry loop deals with it.
	 */
	private InputSource checkcache(URL url, int id, int type,
			boolean connect, int force3h, Context context, boolean refresh)
					throws IOException {
		InputSource inSource;
		InputStream inStream;
		InputStreamReader inStreamReader;
		String language = context.getString(R.string.languageid);
		// The cache key is built from id, type, language, web service version with dots replaced
		// by dashes, and force3h. For example, id 5, type 1, language "it", version "1.2" and
		// force3h 0 give "calterel.5.1.it.1-2.0.cache". This must stay identical to the names built
		// in refreshdata and getcache, or reads and writes will miss each other.
		String nomeFileLocale = "calterel." + String.valueOf(id) + "."
				+ String.valueOf(type) + "."
				+ language + "."
				+ AppConfiguration.getWsVersion(context).replace(".", "-") + "."
				+ String.valueOf(force3h) + ".cache";

		File f = new File(path + nomeFileLocale);
		if (f.exists()) {
			Date lastModDate = new Date(f.lastModified());
			Date actDate = new Date();
			long diff = actDate.getTime() - lastModDate.getTime();
			// Integer division truncates, so a file aged 10 minutes 59 seconds counts as 10
			// minutes. A modification time ahead of the device clock gives a negative age, which
			// passes the freshness tests below.
			long diffMinutes = (diff / 1000) / 60;
			Log.d("CalteRelCache", "Cachefile last update " + diffMinutes
					+ " minutes ago (Size = " + f.length() + " bytes).");

			// The expiry is the app-wide value that parseMeteoSituation copies from a parsed
			// reply, so one reply's setting governs every cache decision after it, including the
			// daily and earthquake caches.
			int cacheExpirationTimeWS = calteRelAppBase.getCacheExpirationTimeWS() != -1 ? calteRelAppBase.getCacheExpirationTimeWS() : CACHE_TIME_EXPIRATION_DEFAULT;
			if(refresh){
				Log.d("CalteRelCache", "Running cache refresh");
				refreshdata(url, id, type, language, force3h, context);
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			}
			else if ((diffMinutes < cacheExpirationTimeWS) && connect) {
					Log.d("CalteRelCache", "Loading data from cache");
					inStream = new FileInputStream(path + nomeFileLocale);
					inStreamReader = new InputStreamReader(inStream);
					inSource = new InputSource(inStreamReader);
			} else if ((cacheExpirationTimeWS != 0) && (diffMinutes <= cacheExpirationTimeWS) || !connect) {
				Log.d("CalteRelCache", "Loading data from cache");
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			}

			else {
				Log.d("CalteRelCache", "Running cache refresh");
				refreshdata(url, id, type, language, force3h, context);
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			}
		} else {
			// With no file there is nothing to fall back on, so a download is attempted even when
			// connect is false.
			Log.d("CalteRelCache", "Cachefile doesn't exist - Downloading!");
			refreshdata(url, id, type, language, force3h, context);
			inStream = new FileInputStream(path + nomeFileLocale);
			inStreamReader = new InputStreamReader(inStream);
			inSource = new InputSource(inStreamReader);
		}

		// The source wraps a FileInputStream that this method opens and does not close; it stays
		// open until whoever consumes the source closes it.
		return inSource;
	}

	/**
	 * This applies the same expiry rules as checkcache, without a forced-refresh flag. Its
	 * downloads are written to a temporary file and copied onto the final file, with no validation
	 * step.
	 */
	private InputSource checkcacheDailyLids(URL url, List<Integer> id, int type,
			boolean connect, Context context)
					throws IOException {
		InputSource inSource;
		InputStream inStream;
		InputStreamReader inStreamReader;
		String language = context.getString(R.string.languageid);
		String ids = "";
		// Ids are joined with no separator, so [3, 14] becomes "314".
		for(int i = 0; i < id.size(); i++)
		{
			ids += String.valueOf(id.get(i));
		}
		// Example name: ids [3, 14], type 2, language "it" and version "1.2" give
		// "calterel.lids.314.2.it.1-2.cache".
		String nomeFileLocale = "calterel.lids." + ids + "." + String.valueOf(type)
				+ "."
				+ language + "."
				+ AppConfiguration.getWsVersion(context).replace(".", "-")+ ".cache";

		File f = new File(path + nomeFileLocale);
		if (f.exists()) {
			Date lastModDate = new Date(f.lastModified());
			Date actDate = new Date();
			long diff = actDate.getTime() - lastModDate.getTime();
			long diffMinutes = (diff / 1000) / 60;
			Log.d("CalteRelCacheDailyLids", "Cachefile last update " + diffMinutes
					+ " minutes ago (Size = " + f.length() + " bytes).");
			int cacheExpirationTimeWS = calteRelAppBase.getCacheExpirationTimeWS() != -1 ? calteRelAppBase.getCacheExpirationTimeWS() : CACHE_TIME_EXPIRATION_DEFAULT;
			// The age rules are the same as checkcache's. With an expiry of 10, an online call
			// reuses files aged 0 to 10 minutes and downloads at 11 or more, and an offline call
			// reuses a file of any age.
			if ((diffMinutes < cacheExpirationTimeWS) && connect) {
				Log.d("CalteRelCacheDailyLids", "Loading data from cache");
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			} else if ((cacheExpirationTimeWS != 0) && (diffMinutes <= cacheExpirationTimeWS) || !connect) {
				Log.d("CalteRelCacheDailyLids", "Loading data from cache");
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			} else {
				Log.d("CalteRelCacheDailyLids", "Running cache refresh");
				refreshdataDailyLids(url, id, type, language, context);
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			}
		} else {
			Log.d("CalteRelCacheDailyLids", "Cachefile doesn't exist - Downloading!");
			refreshdataDailyLids(url, id, type, language, context);
			inStream = new FileInputStream(path + nomeFileLocale);
			inStreamReader = new InputStreamReader(inStream);
			inSource = new InputSource(inStreamReader);
		}

		return inSource;
	}

	/**
	 * This follows checkcache's expiry rules, keyed only on the minimum magnitude. Downloads go
	 * through refreshdataEarthquake, which writes to a temporary file copied onto the final file,
	 * with no validation.
	 */
	private InputSource checkcacheEarthquake(URL url, int magmin,
					  Context context, boolean refresh, boolean connect)
					throws IOException {
		InputSource inSource;
		InputStream inStream;
		InputStreamReader inStreamReader;
		AppConfiguration.getWsVersion(context).replace(".", "-");
		// Example: magmin 4 gives "calterel.earthquake.4.cache". Neither language nor service
		// version is part of the name, so one file serves every language.
		String nomeFileLocale = "calterel.earthquake." + String.valueOf(magmin)
				+ ".cache";

		File f = new File(path + nomeFileLocale);
		if (f.exists()) {
			Date lastModDate = new Date(f.lastModified());
			Date actDate = new Date();
			long diff = actDate.getTime() - lastModDate.getTime();
			long diffMinutes = (diff / 1000) / 60;
			Log.d("CalteRelCacheEarthquake", "Cachefile last update " + diffMinutes
					+ " minutes ago (Size = " + f.length() + " bytes).");

			int cacheExpirationTimeWS = calteRelAppBase.getCacheExpirationTimeWS() != -1 ? calteRelAppBase.getCacheExpirationTimeWS() : CACHE_TIME_EXPIRATION_DEFAULT;
			// parseMeteoEarthQuake sets refresh only on its second and third attempts, after a
			// failed one, so the file that just failed is fetched again instead of being re-read.
			if(refresh){
				Log.d("CalteRelCacheEarthquake", "Running cache refresh");
				refreshdataEarthquake(url, magmin, context);
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			}
			else if ((diffMinutes < cacheExpirationTimeWS) && connect) {
				Log.d("CalteRelCacheEarthquake", "Loading data from cache");
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			} else if ((cacheExpirationTimeWS != 0) && (diffMinutes <= cacheExpirationTimeWS) || !connect) {
				Log.d("CalteRelCacheEarthquake", "Loading data from cache");
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			} else {
				Log.d("CalteRelCacheEarthquake", "Running cache refresh");
				refreshdataEarthquake(url, magmin, context);
				inStream = new FileInputStream(path + nomeFileLocale);
				inStreamReader = new InputStreamReader(inStream);
				inSource = new InputSource(inStreamReader);
			}
		} else {
			Log.d("CalteRelCacheEarthquake", "Cachefile doesn't exist - Downloading!");
			refreshdataEarthquake(url, magmin, context);
			inStream = new FileInputStream(path + nomeFileLocale);
			inStreamReader = new InputStreamReader(inStream);
			inSource = new InputSource(inStreamReader);
		}

		return inSource;
	}

	/**
	 * Opens a connection wrapped by FirebasePerfUrlConnection.instrument, with a 5 second connect
	 * and a 15 second read timeout, and returns the response body unbuffered as a SAX input
	 * source. No cache is involved.
	 */
	private InputSource connect(URL url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		try {
			// A failure to set the header is only printed, so the request still goes out, just
			// without it.
			c.setRequestProperty("User-agent", System.getProperty("http.agent"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		InputStream responseIS = c.getInputStream();
		InputSource inSource = new InputSource(responseIS);
		return (inSource);
	}

	/**
	 * Replaces strPathDest with the full content of strPathSrc. FileOutputStream truncates an
	 * existing destination first, so the result matches the source exactly even when the old file
	 * was longer. Both channels are closed in finally, even when the transfer throws, and callers
	 * hold fileLock around the call.
	 */
	private static void copyFileUsingFileChannels(String strPathSrc,
			String strPathDest) throws IOException {
		File fileSrc = new File(strPathSrc);
		File fileDest = new File(strPathDest);
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputChannel = new FileInputStream(fileSrc).getChannel();
			outputChannel = new FileOutputStream(fileDest).getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		} finally {
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (outputChannel != null) {
				outputChannel.close();
			}
		}
	}

	/**
	 * Appends url, a query string from generateQueryString, to the service base URL and stores the
	 * result in this.url for the caller to connect to. Returns a new XMLReader with no content
	 * handler yet. A malformed URL is only reported and not thrown, so a reader is still returned
	 * and this.url keeps its earlier value. SAX setup failures are reported and rethrown as
	 * IOException carrying the localized parse-error text.
	 */
	private XMLReader createParser(String url, Context context)
			throws IOException {
		try{
			String theRet = getUrlApi(context);
			theRet = theRet + url;

			this.url = new URL(theRet);
		}catch(MalformedURLException ex){
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#createParser[832] - MalformedURLException"}, 
					new HashMap<String, Object>(){{
						put("urlApi", getUrlApi(context));
						put("url", MeteoDataParse.this.url.toString());
						put("customUrl",url);
					}}, ex);
		}
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#createParser[816] - SaxException"}, 
					new HashMap<String, Object>(){{
						put("urlApi", getUrlApi(context));
						put("customUrl",url);
					}}, e);
			throw new IOException(context.getResources()
					.getText(R.string.xmldataparse_error).toString(), e);
		}
		try {
			return sp.getXMLReader();
		} catch (SAXException e) {
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#createParser[832] - SaxException"}, 
					new HashMap<String, Object>(){{
						put("urlApi", getUrlApi(context));
						put("customUrl",url);
					}}, e);
			throw new IOException(context.getResources()
					.getText(R.string.xmldataparse_error).toString(), e);
		}
	}

	/**
	 * Builds the same kind of reader as createParser without touching this.url, so refreshdata can
	 * validate a downloaded file without changing the URL of the call in progress.
	 */
	private XMLReader createSimpleParser(Context context) throws IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = null;
		try {
			// Get a new instance of parser
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#createSimpleParser[866] - SaxException"}, 
					new HashMap<String, Object>(){{
					}}, e);
			throw new IOException(context.getResources()
					.getText(R.string.xmldataparse_error).toString(), e);
		}
		try {
			// Initialize reader
			return sp.getXMLReader();
		} catch (SAXException e) {
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#createSimpleParser[884] - SaxException"}, 
					new HashMap<String, Object>(){{
					}}, e);
			throw new IOException(context.getResources()
					.getText(R.string.xmldataparse_error).toString(), e);
		}
	}

	/**
	 * Adds method, x, v and lang to parameters, creating the map when it is null, and joins every
	 * entry as key=value pairs separated by &. The TreeMap keeps keys in natural string order, so
	 * the output order is fixed: getNews with id 7 gives "id=7&lang=…&method=getNews&v=…&x=…".
	 * Only values are URL-encoded; keys go in as they are. The caller's map is changed in place.
	 */
	private String generateQueryString(Context context, String method,
			TreeMap<String, String> parameters) {
		if (parameters == null) {
			parameters = new TreeMap<String, String>();
		}
		// These four are put last, so they overwrite any caller entry with the same name.
		parameters.put("method", method);
		parameters.put("x", xForMethod(method));
		parameters.put("v", AppConfiguration.getWsVersion(context));
		parameters.put("lang", context.getString(R.string.languageid));
		String theRet = "";
		Iterator it = parameters.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			theRet = theRet + key + "=" + Uri.encode(parameters.get(key)) + "&";
		}
		// Removes the trailing &. The string is never empty at this point because the four entries
		// above are always present.
		theRet = theRet.substring(0, theRet.length() - 1);
		return theRet;
	}

	/**
	 * Reads the whole response as text, one line at a time. readLine strips line terminators, so a
	 * body of "a;\nb;" comes back as "a;b;". InputStreamReader with no charset decodes using the
	 * platform default.
	 */
	private String get(URL url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		try {
			c.setRequestProperty("User-agent", System.getProperty("http.agent"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		InputStream responseIS = c.getInputStream();
		BufferedReader responseBR = new BufferedReader(new InputStreamReader(
				responseIS));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = responseBR.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	private String getUrlApi(Context context) {
		return AppConfiguration.getWsBaseUrl(context);
	}

	/**
	 * Returns the cached forecast file for these keys whatever its age, or null when no such file
	 * exists. parseMeteoSituation uses it as a last resort once downloads have failed.
	 */
	private InputSource getcache(int id, int type, int force3h, Context context)
			throws IOException {
		InputSource inSource = null;
		InputStream inStream;
		InputStreamReader inStreamReader;
		String nomeFileLocale = "calterel." + String.valueOf(id) + "."
				+ String.valueOf(type)
				+ "."
				+ context.getString(R.string.languageid)
				+ "."
					+ AppConfiguration.getWsVersion(context).replace(".", "-")
					+ "."
				+ String.valueOf(force3h) + ".cache";

		File f = new File(path + nomeFileLocale);
		if (f.exists()) {
			Log.d("CalteRelCache", "Loading data from cache");
			inStream = new FileInputStream(path + nomeFileLocale);
			inStreamReader = new InputStreamReader(inStream);
			inSource = new InputSource(inStreamReader);
		}
		return inSource;

	}

	/**
	 * Downloads url into the .cachetmp file, parses it with a fresh MeteoHandler and requires
	 * checkIsValid to pass before the temp file is copied over the .cache file under fileLock. Any
	 * failure throws before the copy, so the existing cache file stays untouched and a reply that
	 * fails to parse or validate never reaches it. Each failure is reported through
	 * CrashlyticsManager with id, url, type and language.
	 */
	private void refreshdata(URL url, int id, int type, String language,
			int force3h, Context context) throws IOException {
		String versione = AppConfiguration.getWsVersion(context).replace(".", "-");
		String nomeFileLocale = "calterel." + String.valueOf(id) + "."
				+ String.valueOf(type) + "." + language + "." + versione + "."
				+ String.valueOf(force3h) + ".cache";
		String nomeFileTmp = "calterel." + String.valueOf(id) + "."
				+ String.valueOf(type) + "." + language + "." + versione + "."
				+ String.valueOf(force3h) + ".cachetmp";

		HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		try {
			c.setRequestProperty("User-agent", System.getProperty("http.agent"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		InputStream is = null;
		BufferedOutputStream os = null;
		try {
			is = c.getInputStream();
			FileOutputStream fos = new FileOutputStream(path + nomeFileTmp);
			// Reads chunks of up to 100000 bytes. read returns -1 only at end of stream, so every
			// byte received is written.
			byte[] b = new byte[100000];
			int i;
			os = new BufferedOutputStream(fos);
			while ((i = is.read(b)) > -1) {
				os.write(b, 0, i);
			}
		} catch (IOException e) {
			
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#refreshData -IoException"}, 
					new HashMap<String, Object>(){{
						put("id", id);
						put("url", url.toString());
						put("type", type);
						put("language", language);
					}}, e);
			
			throw e;
		} finally {
			// Closes the input, then flushes and closes the output. If closing fails, a new
			// IOException with the localized message replaces whatever was already being thrown.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (IOException e) {
				throw new IOException(
						(String) context.getResources().getText(
								R.string.xmldataparse_error));
			}
		}
		// The downloaded file is parsed here only to check it; the caller parses the final cache
		// file again with its own handler.
		XMLReader tmpXmlReader = createSimpleParser(context);
		MeteoHandler tmpMh = new MeteoHandler(context);
		tmpXmlReader.setContentHandler(tmpMh);
		InputStream inStream = new FileInputStream(path + nomeFileTmp);
		InputStreamReader inStreamReader = new InputStreamReader(inStream);
		InputSource inSource = new InputSource(inStreamReader);

		try {
			tmpXmlReader.parse(inSource);
		} catch (SAXException e) {
			
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#refreshData - SAXException"}, 
					new HashMap<String, Object>(){{
						put("id", id);
						put("url", url.toString());
						put("type", type);
						put("language", language);
					}}, e);
			
			throw new IOException((String) context.getResources()
					.getText(R.string.xmldataparse_error), e);
		}
		// Verifico che i dati contenuti nell'xml siano validi.
		try {
			tmpMh.getParsedData().checkIsValid();
		} catch (InvalidObjectException ex) {
			
			CrashlyticsManager.nessunaConnessioneTrace(
					new String[] { "MeteoDataParse#refreshData - InvalidObjectException"}, 
					new HashMap<String, Object>(){{
						put("id", id);
						put("url", url.toString());
						put("type", type);
						put("language", language);
					}}, ex);
			
			throw new IOException((String) context.getResources()
					.getText(R.string.xmldataparse_error), ex);
		}

		// The lock keeps two refreshes from copying onto the same cache file at the same time. The
		// download and validation above run outside it.
		synchronized (fileLock) {
			try {
				Log.d("CalteRelCache", "Copying cache file in place");
				copyFileUsingFileChannels(path + nomeFileTmp, path
						+ nomeFileLocale);
			} catch (IOException e) {
				
				CrashlyticsManager.nessunaConnessioneTrace(
						new String[] { "MeteoDataParse#refreshData[932] -IoException copia tmp cache file alla destinazione"}, 
						new HashMap<String, Object>(){{
							put("id", id);
							put("url", url.toString());
							put("type", type);
							put("language", language);
						}}, e);
				
				throw e;
			}
		}

	}

	/**
	 * Downloads the multi-location reply to the cache name plus "tmp" and copies it over the cache
	 * file under fileLock, without parsing it first. Read and close errors are rethrown as
	 * IOException with the localized message and without the original exception as cause.
	 */
	private void refreshdataDailyLids(URL url, List<Integer> id, int type, String language, Context context) throws IOException
	{
		String ids = "";
		for(int i = 0; i < id.size(); i++)
		{
			ids += String.valueOf(id.get(i));
		}

		String nomeFileLocale = "calterel.lids." + ids + "."
				+ String.valueOf(type) + "." + language + "."
				+ AppConfiguration.getWsVersion(context).replace(".", "-") + ".cache";

		HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		try {
			c.setRequestProperty("User-agent", System.getProperty("http.agent"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// In this method the response is written to a temporary file, which is copied onto the
		// live cache file only after the whole download completes.
		InputStream is = c.getInputStream();
		// Example temp name: "calterel.lids.314.2.it.1-2.cachetmp", the cache name with "tmp"
		// appended.
		FileOutputStream os = new FileOutputStream(path + nomeFileLocale + "tmp");
		byte[] b = new byte[100000];
		int i;
		BufferedOutputStream outBuff = null;
		try {
			outBuff = new BufferedOutputStream(os);
			while ((i = is.read(b)) > -1) {
				outBuff.write(b, 0, i);
			}
		} catch (IOException e) {
			throw new IOException(
					(String) context.getResources().getText(
							R.string.xmldataparse_error));
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (outBuff != null) {
					outBuff.flush();
					outBuff.close();
				}
			} catch (IOException e) {
				throw new IOException(
						(String) context.getResources().getText(
								R.string.xmldataparse_error));
			}
		}
		synchronized (fileLock) {
			copyFileUsingFileChannels(path + nomeFileLocale + "tmp", path + nomeFileLocale);
		}
	}

	/**
	 * Because the reply is not parsed before it replaces the earthquake cache, a body that fails
	 * to parse only shows up in parseMeteoEarthQuake's parse, where it counts as a failed attempt.
	 */
	private void refreshdataEarthquake(URL url, int magmin,  Context context) throws IOException{

		String nomeFileLocale = "calterel.earthquake."
				+ String.valueOf(magmin)
				+ ".cache";

		HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		try {
			c.setRequestProperty("User-agent", System.getProperty("http.agent"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		InputStream is = c.getInputStream();
		FileOutputStream os = new FileOutputStream(path + nomeFileLocale + "tmp");
		byte[] b = new byte[100000];
		int i;
		BufferedOutputStream outBuff = null;
		try {
			outBuff = new BufferedOutputStream(os);
			while ((i = is.read(b)) > -1) {
				outBuff.write(b, 0, i);
			}
		} catch (IOException e) {
			throw new IOException((String) context.getResources().getText(R.string.xmldataparse_error));
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (outBuff != null) {
					outBuff.flush();
					outBuff.close();
				}
			} catch (IOException e) {
				throw new IOException((String) context.getResources().getText(R.string.xmldataparse_error));
			}
		}
		synchronized (fileLock) {
			copyFileUsingFileChannels(path + nomeFileLocale + "tmp", path + nomeFileLocale);
		}
	}

	/**
	 * Computes the x request parameter: the MD5 of method + "-mobileApp-" + the two-digit day of
	 * the month in the device's default time zone. For "listNews" on the 5th, the hashed text is
	 * "listNews-mobileApp-05". The value changes at local midnight, so a URL built with it, such
	 * as those stored by parseExtrasList, carries the value of the day it was built.
	 */
	private String xForMethod(String method) {
		TimeZone tz = TimeZone.getDefault();
		GregorianCalendar now = new GregorianCalendar(tz);
		int dayInt = now.get(Calendar.DATE);

		String dayNum = String.valueOf(dayInt);
		// Pads days 1 to 9 to two digits, so the 5th becomes "05".
		if (Integer.parseInt(dayNum) < 10) {
			dayNum = "0" + dayNum;
		}

		String theToCheck = method + "-mobileApp-" + dayNum;
		return Md5(theToCheck);
	}

	/**
	 * Returns the lowercase 32-character hex of the MD5 digest. BigInteger(1, hash) reads the
	 * bytes as a positive number, and toString(16) drops leading zeros, so the loop pads them
	 * back: a digest starting with byte 0x0a yields "0a…" rather than "a…". getBytes uses the
	 * platform default charset. Returns null when MD5 is unavailable.
	 */
	public String Md5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(in.getBytes());
			byte[] hash = digest.digest();
			BigInteger bi = new BigInteger(1, hash);
			String theRet = bi.toString(16);
			while (theRet.length() < 32) {
				theRet = "0" + theRet;
			}
			return theRet;
		} catch (NoSuchAlgorithmException e) {
		}

		return null;
	}

	/**
	 * Requests the localita table as SQL through getDB and splits the body on ';' into statements.
	 * Because get strips line breaks, each element has no newlines. String.split drops trailing
	 * empty strings, so a final ';' adds no empty element. An empty body returns null rather than
	 * an empty list.
	 */
	public List<String> parseDatabaseData(Context context) throws IOException {
		TreeMap<String, String> parsData = new TreeMap<String, String>();
		parsData.put("table", "localita");
		parsData.put("format", "sql");

		String queryString = generateQueryString(context, "getDB", parsData);
		try {
			String theRet = getUrlApi(context);
			theRet = theRet + queryString;
			this.url = new URL(theRet);
		} catch (MalformedURLException e) {
		}
		String databaseString = get(url);
		if ((databaseString != null) && (!databaseString.isEmpty())) {
			return Arrays.asList(databaseString.split(";"));
		} else {
			return null;
		}
	}

	/**
	 * Fetches the extras list live, then gives each item a loadPlus URL with "&index=" and the
	 * item id appended: item 4 gets base +
	 * "lang=…&method=loadPlus&platform=android&v=…&x=…&index=4". The index comes after the sorted
	 * parameters, and x is fixed to the day the list was fetched.
	 */
	public ArrayList<MeteoExtras> parseExtrasList(Context context)
			throws IOException {
		TreeMap<String, String> parsData = new TreeMap<String, String>();
		parsData.put("platform", "android");
		String queryString = generateQueryString(context, "listExtra", parsData);
		xmlreader = createParser(queryString, context);
		MeteoExtrasListHandler eventHandler = new MeteoExtrasListHandler();
		xmlreader.setContentHandler(eventHandler);
		try {
			if(DEBUG) Log.d("CalteRelParser", "Url: " + url);
			xmlreader.parse(connect(url));
		} catch (SAXException e) {
			throw new IOException(context.getResources()
					.getText(R.string.xmldataparse_error).toString());
		}

		TreeMap<String, String> parsDataLoadPlus = new TreeMap<String, String>();
		parsDataLoadPlus.put("platform", "android");
		String queryStringLoadPlus = generateQueryString(context, "loadPlus",
				parsDataLoadPlus);
		ArrayList<MeteoExtras> items = eventHandler.getParsedData();
		for (MeteoExtras item : items) {
			item.setUrl(getUrlApi(context) + queryStringLoadPlus + "&index="
					+ item.getId());
		}

		return items;
	}

	/**
	 * Takes locations from DBUtils.getLocationsByDistance in the order they are returned and keeps
	 * at most 10. When the remote-config exclusion list exists, matching ids are skipped and the
	 * scan continues past them: with 15 candidates and 2 excluded among the first 12, the result
	 * is the other 10 of those 12. Without the list, the first min(10, size) entries are copied,
	 * so fewer than 10 candidates are all kept. No request is made.
	 */
	public MeteoLocation parseGeoLoc(double lat, double lon,
			boolean connectivity, boolean wifiConnected, Context context)
					throws IOException {
		List<Map<String, String>> features = DBUtils.getLocationsByDistance(context, lat, lon);
		List<Map<String, String>> finalFeatures = new ArrayList<Map<String,String>>();
		List<String> ids = FirebaseRemoteConfigManager.getInstance().getGeoLocLidsExclusionMap();
		// rimuovo le neglistedLids
		if(ids!=null){
			for(int i=0; i<features.size(); i++){
				if(finalFeatures.size() == 10){
					break;
				}
				Map<String, String> location = features.get(i);
				if(!ids.contains(location.get("id"))){
					finalFeatures.add(location);
				}
			}
		}
		else{
			finalFeatures.addAll(features.subList(0, Math.min(10, features.size())));
		}

		MeteoLocation geoLoc = new MeteoLocation();
		geoLoc.setLocations(finalFeatures);

		return geoLoc;
	}

	/**
	 * Fetches a single news item live with no cache. A SAX error becomes an IOException with the
	 * localized message.
	 */
	public MeteoNews parseGetNews(Context context, String id)
			throws IOException {
		TreeMap<String, String> parsData = new TreeMap<String, String>();
		parsData.put("id", id);
		String queryString = generateQueryString(context, "getNews", parsData);
		xmlreader = createParser(queryString, context);
		MeteoNewsHandler eventHandler = new MeteoNewsHandler();
		xmlreader.setContentHandler(eventHandler);
		try {
			this.DEBUG=true;
			Log.d("CalteRelParser", "Url: " + url);
			xmlreader.parse(connect(url));
		} catch (SAXException e) {
			throw new IOException(context.getResources()
					.getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}

	/**
	 * Fetches alerts for pid live with no cache. A SAX error becomes an IOException with the
	 * localized message.
	 */
	public ArrayList<MeteoAlert> parseMeteoAlerts(String pid, Context context)
			throws IOException {
		TreeMap<String, String> parsData = new TreeMap<String, String>();
		parsData.put("pid", pid);
		String queryString = generateQueryString(context, "meteoAlert", parsData);
		xmlreader = createParser(queryString, context);
		MeteoAlertListHandler eventHandler = new MeteoAlertListHandler();
		xmlreader.setContentHandler(eventHandler);
		try {
			this.DEBUG=true;
			Log.d("CalteRelParser", "Url: " + url);
			xmlreader.parse(connect(url));
		} catch (SAXException e) {
			throw new IOException(context.getResources()
					.getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}
	
	/**
	 * Parses earthquake data through checkcacheEarthquake, with up to three attempts, and returns
	 * null rather than throwing when all three fail. The same handler and reader are reused for
	 * each attempt.
	 */
	public MeteoEarthquake parseMeteoEarthQuake(int magmin, boolean connect, Context context) throws IOException {
		TreeMap parsData = new TreeMap();
		parsData.put("magmin", magmin + "");
		String queryString = generateQueryString(context, "terremoti", parsData);
		this.xmlreader = createParser(queryString, context);
		MeteoEarthquakeHandler eventHandler = new MeteoEarthquakeHandler(); 
		this.xmlreader.setContentHandler(eventHandler);

		//tento 3 volte
		int numTentativi = 0;
		MeteoEarthquake earthquake = null;
		// Stops at the first attempt that yields data. Example: a failed first attempt, with the
		// cache read normally, leads to a second attempt with a forced refresh.
		while (numTentativi < 3 && earthquake == null) {
			try {
				this.DEBUG = true;
				Log.d("CalteRelParser", "Url: " + this.url);
				//al primo tentativo non forzo l'aggiornamento del file di cache
				boolean forzaRefreshCache = numTentativi > 0;
				this.xmlreader.parse(checkcacheEarthquake(this.url, magmin, context, forzaRefreshCache, connect));
				earthquake = eventHandler.getParsedData();
			} catch (SAXException e) {
				numTentativi++;
			} catch (IOException ex) {
				numTentativi++;
			}
		}

		return earthquake;
	}
	
	/**
	 * Fetches graph data for id live, bypassing every cache.
	 */
	public ArrayList<MeteoGraphData> parseMeteoGraphData(int id, Context context) throws IOException {
		TreeMap parsData = new TreeMap();
		parsData.put("id", id + "");
		String queryString = generateQueryString(context, "graphData", parsData);
		this.xmlreader = createParser(queryString, context);
		MeteoGraphDataHandler eventHandler = new MeteoGraphDataHandler(); 
		this.xmlreader.setContentHandler(eventHandler);
		try {
			this.DEBUG = true;
			Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
		} catch (SAXException e) {
			throw new IOException(context.getResources().getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}	

	/**
	 * Requests situationAndForecast with type fixed to 9 and parses it live with MeteoHandler,
	 * bypassing the forecast cache.
	 */
	public Meteo parseMeteoReports(int id, boolean connect, Context context) throws IOException {
		TreeMap parsData = new TreeMap();
		parsData.put("type", String.valueOf(9));
		parsData.put("id", String.valueOf(id));
		String queryString = generateQueryString(context, "situationAndForecast", parsData);
		this.xmlreader = createParser(queryString, context);
		MeteoHandler eventHandler = new MeteoHandler(context);
		this.xmlreader.setContentHandler(eventHandler);
		try {
			this.DEBUG = true;
			Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
		} catch (SAXException e) {
			throw new IOException(context.getResources().getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}

	/**
	 * Tries up to three times through checkcache: the first attempt follows the normal age rules
	 * and later ones force a download. If all three fail, it parses the last cache file of any age
	 * through getcache, and throws IOException when there is no file or it fails to parse. On
	 * success, the reply's expiry becomes the app-wide value that all the checkcache methods use.
	 */
	public Meteo parseMeteoSituation(int id, boolean connect, Context context, int type, int force3h) throws IOException {
		TreeMap parsData = new TreeMap();
		parsData.put("id", id + "");
		parsData.put("type", type + "");
		parsData.put("force_3h", force3h + "");
		String queryString = generateQueryString(context, "situationAndForecast", parsData);
		this.xmlreader = createParser(queryString, context);
		MeteoHandler eventHandler = new MeteoHandler(context);
		this.xmlreader.setContentHandler(eventHandler);

		int numTentativi = 0;
		Meteo meteo = null;
		// A failed attempt is reported and counted, then the loop retries; a null result from the
		// handler without an exception also leads to another attempt.
		while (numTentativi < 3 && meteo == null) {
			try {
				this.DEBUG = true;
				Log.d("CalteRelParser", "Url: " + this.url);
				//al primo tentativo non forzo l'aggiornamento del file di cache
				boolean forzaRefreshCache = numTentativi > 0;
				this.xmlreader.parse(checkcache(this.url, id, type, connect, force3h, context, forzaRefreshCache));
				meteo = eventHandler.getParsedData();
			} catch (SAXException e) {
				CrashlyticsManager.nessunaConnessioneTrace(
						new String[] { "MeteoDataParse#parseMeteoSituation - SaxException (136)"}, 
						new HashMap<String, Object>(){{
							put("id", id);
							put("connect", connect);
							put("type", type);
							put("url", MeteoDataParse.this.url.toString());
						}}, e);
				numTentativi++; //ritento
			} catch (IOException ex) {
				CrashlyticsManager.nessunaConnessioneTrace(
						new String[] { "MeteoDataParse#parseMeteoSituation - IOException"}, 
						new HashMap<String, Object>(){{
							put("id", id);
							put("connect", connect);
							put("type", type);
							put("url", MeteoDataParse.this.url.toString());
						}}, ex);
				numTentativi++;
			}

		}

		//se ho una eccezzione, provo a recuperare l'ultima cache, nonostante la scadenza (pure se è vecchia di mesi)
		if(meteo == null){
			try {
				InputSource cached = getcache(id, type, force3h,context);
				if (cached == null) {
					// Only SAXException is caught below, so this IOException goes straight to the
					// caller.
					throw new IOException((String) context.getResources().getText(R.string.xmldataparse_error));
				}
				this.xmlreader.parse(cached);
			} catch (SAXException e) {
				CrashlyticsManager.nessunaConnessioneTrace(
						new String[] { "MeteoDataParse#parseMeteoSituation - SaxException (167)"}, 
						new HashMap<String, Object>(){{
							put("id", id);
							put("connect", connect);
							put("type", type);
							put("url", MeteoDataParse.this.url.toString());
						}}, e);
				throw new IOException((String) context.getResources().getText(R.string.xmldataparse_error), e);
			}
			meteo = eventHandler.getParsedData();
		}
		else{
			//setto il tempo di scadenza della cache trovato sul ws
			if(meteo.getCacheTimeExpiration() != -1){
				calteRelAppBase.setCacheExpirationWS( meteo.getCacheTimeExpiration());
			}
		}

		return meteo;
	}

	/**
	 * Joins ids with commas: [3, 14, 15] gives "3,14,15", which Uri.encode sends as "3%2C14%2C15",
	 * and an empty list sends an empty id. The request is always live. Any exception while
	 * connecting or parsing is swallowed, and a missing result turns into one IOException with the
	 * localized message.
	 */
	public ArrayList<Meteo> parseMeteoSituations(List<Integer> idLids, boolean connect, Context context, int type) throws IOException {
		String lids = "";
		for(int i = 0; i < idLids.size(); i++)
		{
			lids += String.valueOf(idLids.get(i));
			if(i != (idLids.size()-1))
			{
				lids += ",";
			}
		}
		TreeMap parsData = new TreeMap();
		parsData.put("type", type + "");
		parsData.put("id", lids);
		String queryString = generateQueryString(context, "situation", parsData);
		this.xmlreader = createParser(queryString, context);
		MeteoMultipleLocationHandler eventHandler = new MeteoMultipleLocationHandler();
		this.xmlreader.setContentHandler(eventHandler);
		ArrayList<Meteo> result = null;
		try {
			this.DEBUG = true;
			Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
			result = eventHandler.getParsedData();
		} catch (Exception e) {
		}
		if (result == null) {
			throw new IOException((String)context.getResources().getText(R.string.xmldataparse_error));
		}
		return result;
	}
	
	/**
	 * Works like parseMeteoSituations with method situationDaily, but reads through
	 * checkcacheDailyLids. The cache file key joins the ids without commas even though the request
	 * uses them.
	 */
	public ArrayList<Meteo> parseMeteoSituationsDaily(List<Integer> idLids, boolean connect, Context context, int type) throws IOException {
		String lids = "";
		for(int i = 0; i < idLids.size(); i++)
		{
			lids += String.valueOf(idLids.get(i));
			if(i != (idLids.size()-1))
			{
				lids += ",";
			}
		}
		TreeMap parsData = new TreeMap();
		parsData.put("type", type + "");
		parsData.put("id", lids);
		String queryString = generateQueryString(context, "situationDaily", parsData);
		this.xmlreader = createParser(queryString, context);
		MeteoMultipleLocationHandler eventHandler = new MeteoMultipleLocationHandler();
		this.xmlreader.setContentHandler(eventHandler);
		ArrayList<Meteo> result = null;
		try {
			this.DEBUG = true;
			Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(checkcacheDailyLids(url, idLids, type, connect, context));
			result = eventHandler.getParsedData();
		} catch (Exception e) {
		}
		if (result == null) {
			throw new IOException((String)context.getResources().getText(R.string.xmldataparse_error));
		}
		return result;
	}
	
	/**
	 * Fetches traffic for sigla live with no cache. A SAX error becomes an IOException with the
	 * localized message.
	 */
	public Traffico parseMeteoTraffic(String sigla, Context context) throws IOException {
		TreeMap parsData = new TreeMap();
		parsData.put("sigla", sigla);
		String queryString = generateQueryString(context, "trafficoPerStrada", parsData);
		this.xmlreader = createParser(queryString, context);
		TrafficHandler eventHandler = new TrafficHandler(context);
		this.xmlreader.setContentHandler(eventHandler);
		try {
			this.DEBUG = true;
			Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
		} catch (SAXException e) {
			throw new IOException(context.getResources().getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}
	

	/**
	 * Requests situationAndForecast with type fixed to 8 and parses it live. The URL is logged
	 * only if an earlier call has already set DEBUG.
	 */
	public Meteo parseMeteoWebcam(int id, Context context) throws IOException {
		TreeMap parsData = new TreeMap();
		parsData.put("type", String.valueOf(8));
		parsData.put("id", String.valueOf(id));
		String queryString = generateQueryString(context, "situationAndForecast", parsData);
		this.xmlreader = createParser(queryString, context);
		MeteoHandler eventHandler = new MeteoHandler(context);
		this.xmlreader.setContentHandler(eventHandler);
		try {
			if(DEBUG) Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
		} catch (SAXException e) {
			throw new IOException(context.getResources().getText(R.string.xmldataparse_error).toString());
		}
		Meteo mtmp = eventHandler.getParsedData();
		return mtmp;
	}

	/**
	 * With null parameters, the query holds only lang, method, v and x.
	 */
	public ArrayList<MeteoNewsCategory> parseNewsList(Context context) throws IOException {			
		String queryString = generateQueryString(context, "listNews", null);
		this.xmlreader = createParser(queryString, context);
		MeteoNewsListHandler eventHandler = new MeteoNewsListHandler();
		this.xmlreader.setContentHandler(eventHandler);
		try {
			this.DEBUG=true;
			Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
		} catch (SAXException e) {
			throw new IOException(context.getResources().getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}

	
	
	/**
	 * The request is the same for every tipo; tipo goes only to MeteoSatListHandler.
	 */
	public ArrayList<MeteoImage> parseSatImageList(String tipo, Context context) throws IOException {
		String queryString = generateQueryString(context, "listImages", null);
		this.xmlreader = createParser(queryString, context);
		MeteoSatListHandler eventHandler = new MeteoSatListHandler(tipo);
		this.xmlreader.setContentHandler(eventHandler);
		try {
			if(DEBUG) Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
		} catch (SAXException e) {
			throw new IOException(context.getResources().getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}
	
	/**
	 * Makes no request: it returns the loadImage URL with type set to tipo and x fixed to the
	 * current day.
	 */
	public String parseSatImages(Context context, String tipo) {
		TreeMap parsData = new TreeMap();
		parsData.put("type", "" + tipo);
		String queryString = generateQueryString(context, "loadImage", parsData);
		return getUrlApi(context) + queryString;
	}
	
	/**
	 * Fetches the video list live with no cache. A SAX error becomes an IOException with the
	 * localized message.
	 */
	public ArrayList<MeteoVideo> parseVideoList(Context context) throws IOException {
		String queryString = generateQueryString(context, "listVideos", null);
		this.xmlreader = createParser(queryString, context);
		MeteoVideoListHandler eventHandler = new MeteoVideoListHandler();
		this.xmlreader.setContentHandler(eventHandler);
		try {
			this.DEBUG=true;
			Log.d("CalteRelParser", "Url: " + this.url);
			this.xmlreader.parse(connect(this.url));
		} catch (SAXException e) {
			throw new IOException(context.getResources().getText(R.string.xmldataparse_error).toString());
		}
		return (eventHandler.getParsedData());
	}
	
	 
}
