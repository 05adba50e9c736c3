/*
 * Runs the app's web-service and data requests on background threads and hands each result to a
 * WSManagerListener on the main thread. Every public request method wraps its work in a
 * RequesterRunnable and starts a new Requester, an AsyncTask. The Requester turns a non-null
 * result into onWSResponse, and a null result into onWSError or onWSConnectionError depending on
 * hasConnection. POST calls share startPostRequestAndCheckResponse, which form-encodes the
 * parameters and reduces the XML reply. getForecast also keeps a list of up to 20 recently viewed
 * locations, stored as JSON under the "Chronology" shared-preferences key.
 */
package com.calterel.android.calterel.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LocationChronology;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoAlert;
import com.calterel.android.calterel.model.MeteoAlertListHandler;
import com.calterel.android.calterel.model.MeteoData;
import com.calterel.android.calterel.thread.DBUpdateThread;
import com.calterel.android.calterel.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Element;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds the context and listener that every request created by this instance shares; a new
 * instance is needed to change either.
 */
public class WSManager {
	/**
	 * Used for system services, preferences, resources and the files directory, and passed on to
	 * MeteoData and DBUtils, including from background threads.
	 */
	private Context context;
	/**
	 * May be null, in which case requests still run but their results are dropped in
	 * onPostExecute.
	 */
	private WSManagerListener listener;
	
	public WSManager(final Context context, final WSManagerListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Returns false only when there is no active network or it is neither connected nor
	 * connecting. Background tasks call it to choose cached or live data, and onPostExecute calls
	 * it to pick which error callback to fire.
	 */
	private boolean hasConnection() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = true;
		try {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
				isConnected = false;
			}
		} catch (Exception e) {
			// the connection is assumed available when its state cannot be read
		}
		return isConnected;
	}
	
	/**
	 * Sends postData as a URL-encoded form and reduces the XML reply to a string; any failure in
	 * sending, reading or parsing returns null. For a reply whose root op is neither "add" nor
	 * "edit", the root's return attribute is returned; for add or edit the whole body is returned
	 * so the caller can parse it.
	 */
	private String startPostRequestAndCheckResponse(final DefaultHttpClient client, final HttpPost post, final TreeMap<String, String> postData) {
		try {
			// Pairs are added in TreeMap key order, so the form fields always go out sorted by
			// name (app, id, method, op, pid), whatever order the caller put them in.
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(postData.keySet().size());
			for (final String postDataKey : postData.keySet()) {
				nameValuePairs.add(new BasicNameValuePair(postDataKey, postData.get(postDataKey)));
			}
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			try {
				// Sends the platform's default user agent; if it cannot be set, the request still
				// goes ahead without it.
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
		    } catch (final Exception e) {
		        e.printStackTrace();
		    }
		    
			// The Firebase wrapper executes the request as the client would while recording
			// network performance.
			final HttpResponse execute = FirebasePerfHttpClient.execute(client, post);
		    final InputStream input = execute.getEntity().getContent();

		    final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		    final StringBuilder sb = new StringBuilder();
		    String line = null;
		    // readLine drops line breaks, so each line gets "\n" back; the body therefore always
		    // ends with a newline, which the XML parser ignores.
		    while ((line = reader.readLine()) != null) {
		        sb.append(line + "\n");
		    }
		    input.close();
		    final String serverResponse = sb.toString();
		    
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Turns off external entity resolution so the parser does not load outside
				// entities named in the reply.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (final ParserConfigurationException e) {
				// not every platform parser supports these features
			}
			final DocumentBuilder db = dbf.newDocumentBuilder();
			final InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(serverResponse));
			final Element docRoot = db.parse(is).getDocumentElement();
			 
			// Example: a delete reply whose root has op="del" and return="1" yields "1", the value
			// that deleteMeteoAlertItem and saveFavourites check for. A root without a return
			// attribute yields an empty string, which those checks treat as failure.
			if (!docRoot.getAttribute("op").equals("add") && !docRoot.getAttribute("op").equals("edit")) {
				return docRoot.getAttribute("return");
			} else {
				return serverResponse;
			}
		} catch (final Exception e) {
			return null;
		}
	}
	
	/**
	 * Runs on the caller's thread rather than through a Requester, and passes true for the
	 * connection flag without checking. It returns the first location map found near the point,
	 * and null on any exception, including an empty location list.
	 */
	public static Map<String, String> getNearestLocation(final Context context, final Location location) {
		Map<String, String> result = null;
		final MeteoData query = new MeteoData();
		try {
			result = (Map<String, String>) query.getCity(location.getLatitude(), location.getLongitude(), true, true, context).getLocations().get(0);
		} catch (final Exception e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * For each request that finishes with a listener set, exactly one of these is called, on the
	 * main thread.
	 */
	public interface WSManagerListener {
		public void onWSResponse(Object data);
		public void onWSError(Exception ex);
		public void onWSConnectionError();
	}
	
	/**
	 * One-shot task: an AsyncTask can be executed only once, so every request builds a new
	 * Requester.
	 */
	private class Requester extends AsyncTask<RequesterRunnable, Void, Object> {
		/**
		 * Carries the exception thrown in doInBackground over to onPostExecute; it stays null when
		 * the runnable simply returned null.
		 */
		private Exception exc = null;
		
		/**
		 * Uses the shared thread pool so these requests run in parallel; methods that call
		 * execute() instead go through AsyncTask's default executor.
		 */
		public AsyncTask<RequesterRunnable, Void, Object> executeCustom(final RequesterRunnable run) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, run);
		}
		
		@Override
		protected void onPostExecute(final Object result) {
			if (listener == null) return;
			
			// Null is the only failure signal, so a runnable that finishes without a value is
			// reported as an error. updateDatabase always returns null, so it ends in onWSError
			// with a null exception, or in onWSConnectionError when offline.
			if (result == null) {
				if (hasConnection()) listener.onWSError(exc);
				else listener.onWSConnectionError();
			} else {
				listener.onWSResponse(result);
			}
		}
		@Override
		protected Object doInBackground(final RequesterRunnable... params) {
			Object data = null;
			try {
				// Only the first runnable is run; each request passes exactly one.
				data = params[0].run();
			} catch (Exception e) {
				exc = e;
			}
			
			return data;
		}
	}
	/**
	 * Work body run on the background thread; anything it throws is kept in Requester.exc and
	 * passed to onWSError.
	 */
	private interface RequesterRunnable {
		public Object run() throws Exception;
	}
	
	/**
	 * Returns whatever MeteoData.getTraffic gives for sigla, unchanged.
	 */
	public void getTrafficList(final String sigla) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object situation = query.getTraffic(sigla, context);
				return situation;
			}
		});
	}
	
	public void getNewsDetail(final String id) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object news = query.getNewsDetail(context, id);
				return news;
			}
		});
	}
	
	/**
	 * When the stored lid maps to a different real lid, the data of the real lid is fetched, and
	 * the stored name and coordinates of the lid asked for are kept to relabel the result.
	 * Otherwise requestedLid becomes -1, meaning no relabelling. Example: lid 500 mapping to 120
	 * fetches 120 and tags the result with requestedLid "500" and 500's lat/lon.
	 */
	public void getForecast(final int lid, final int querytype) {
		final int realLid = DBUtils.getRealLidByLID(lid, context, true);
		int requestedLid = lid;
		String locName = null;
		String lat = null;
		String lon = null;
		if (realLid != lid) {
			// If the city row is missing, all three overrides stay null and the result keeps the
			// fetched name and coordinates.
			final Map<String, String> city = DBUtils.getCity(context, String.valueOf(lid));
			if (city != null) {
				locName = city.get("citta");
				lat = city.get("lat");
				lon = city.get("lon");
			}
		} else {
			requestedLid = -1;
		}
		getForecast(realLid, querytype, true, false, locName, requestedLid, lat, lon);
	}
	
	/**
	 * Fetches the forecast of lid, applies the overrides, records the location in the history when
	 * asked, and returns the Meteo, or null so the listener gets an error callback.
	 */
	private void getForecast(final int lid, final int querytype, final boolean saveChronology, final boolean refresh, final String locName, final int requestedLid, final String lat, final String lon) {
		new Requester().executeCustom(() -> {
            // Looper.prepare throws if the thread already has a Looper, and pool threads keep
            // theirs across tasks, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            final Meteo localita = new MeteoData().getSituazione(lid, hasConnection(), context, querytype, refresh);

            // Coordinates are replaced only when both are known and the result has a location map.
            if (lat != null && lon != null)
                if (localita != null && localita.getLocalita() != null) {
                    localita.getLocalita().put("lat", lat);
                    localita.getLocalita().put("lon", lon);
            }

            if (requestedLid != -1)
                if (localita != null && localita.getLocalita() != null) {
                    localita.getLocalita().put("requestedLid", String.valueOf(requestedLid));
            }

            // History is kept only when saveChronology is set and querytype is 0–5, 7, 8 or 10;
            // other types, such as 6 and 9, are never recorded.
            if (saveChronology
					&& (querytype == 0 || querytype == 1 || querytype == 2 || querytype == 3 || querytype == 4 || querytype == 5
							|| querytype == 7 || querytype == 8 || querytype == 10)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                Gson gson = new Gson();

                Type localiaChronologyType = new TypeToken<ArrayList<LocationChronology>>() {
                }.getType();
                // Gson returns null for the empty default string, which the next check turns into
                // an empty list.
                ArrayList<LocationChronology> chronology = gson.fromJson(prefs.getString("Chronology", ""), localiaChronologyType);

                if (chronology == null) {
                    chronology = new ArrayList<>();
                }

				// The lid asked for is recorded in preference to the real one, so the history
				// points back to the entry the user chose. localita is used here without a null
				// check, so a null forecast ends the task with an exception, which Requester
				// passes to onWSError.
				String lidAux = (requestedLid != -1) ? String.valueOf(requestedLid) : localita.getLocalita().get("lid");

				LocationChronology localitaCronologia = new LocationChronology(lidAux, localita.getLocalita().get("nome"), localita.getLocalita().get("type"));

                if (!chronology.isEmpty()) {
                    boolean inserted = false;
                    int i = 0;
                    // An entry matches on both lid and type; the first match is removed and the
                    // loop stops, so at most one older copy is dropped.
                    while (i < chronology.size() && !inserted) {
                        String idAux = chronology.get(i).getLid();
                        String typeAux = chronology.get(i).getType();
						if (idAux.equals(lidAux) && typeAux.equals(localita.getLocalita().get("type"))) {
                            inserted = true;
                            chronology.remove(i);
                        }
                        i++;
                    }

                    // Keeps the list at no more than 20 entries. Example: with 20 entries and a
                    // new location, the oldest (last) is dropped and the new one goes to index 0.
                    // When the location was already present at index 5, it is simply moved to the
                    // front.
                    if (!inserted && chronology.size() >= 20) {
                        chronology.remove(chronology.size() - 1);
                    }

                    chronology.add(0, localitaCronologia);
                } else {
                    chronology.add(0, localitaCronologia);
                }

                SharedPreferences.Editor editor;
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("Chronology", new Gson().toJson(chronology));
                // apply writes the preferences asynchronously; the list is already up to date in
                // memory when the task returns.
                editor.apply();
            }
			// Runs after the history is saved, so the history keeps the name from getSituazione,
			// while the returned result may carry a stored or translated name.
			if (localita != null && localita.getLocalita() != null) {
				if (locName != null) {
					localita.getLocalita().put("nome", locName);
				} else {
					String languageid_sql = context.getString(R.string.languageid_sql);
					// For languages other than IT and EN, the name is looked up in the local
					// database by lid and type; if no translation is found, the fetched name
					// stays.
					if (!languageid_sql.equalsIgnoreCase("IT") && !languageid_sql.equalsIgnoreCase("EN")) {
						String lidLoc = localita.getLocalita().get("lid");
						String typeLoc = localita.getLocalita().get("type");
						if (lidLoc != null && typeLoc != null) {
							String loc_name_translated = DBUtils.getLocName(lidLoc, typeLoc, context);
							if (loc_name_translated != null) {
								localita.getLocalita().put("nome", loc_name_translated);
							}
						}
					}
				}
			}

            return localita;
        });
	}
	/**
	 * No relabelling: requestedLid is -1 and the name and coordinates are null.
	 */
	public void getForecast(final int lid, final int querytype, final boolean saveChronology, final boolean refresh) {
		getForecast(lid, querytype, saveChronology, refresh, null, -1, null, null);
	}
	public void getForecast(final int lid, final int querytype, final boolean saveChronology) {
		getForecast(lid, querytype, saveChronology, false);
	}
	
	/**
	 * Same call as getSatellite, differing only in the "radar" list key.
	 */
	public void getRadar() {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object radar = query.getSatImageList("radar", context);
				return radar;
			}
		});
	}
	
	public void getSatellite() {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object satellite = query.getSatImageList("satellite", context);
				return satellite;
			}
		});
	}
	
	/**
	 * Only events of at least magMin are requested, using cached data when there is no connection.
	 */
	public void getEarthquake(final int magMin) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				if (Looper.myLooper() == null) Looper.prepare();
				final MeteoData query = new MeteoData();
				final Object earthquakeList = query.getEarthquakes(magMin, hasConnection(), context);
				return earthquakeList;
			}
		});
	}
	
	/**
	 * Resolves on the background thread to a Meteo holding reports for lid.
	 */
	public void getReports(final int lid) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Meteo localita = query.getMeteoReports(lid, hasConnection(), context);
				return localita;
			}
		});
	}
	
	public void getMeteoGraphs(final int lid) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object graphData = query.getGraphData(lid, context);
				return graphData;
			}
		});
	}
	
	public void getWebcams(final int lid) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object webcamList = query.getWebcams(lid, context);
				return webcamList;
			}
		});
	}
	
	public void getExtrasList() {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object extras = query.getExtrasList(context);
				return extras;
			}
		});
	}
	
	public void getVideos() {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object videos = query.getVideosList(context);
				return videos;
			}
		});
	}
	
	public void getNews() {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object news = query.getNewsList(context);
				return news;
			}
		});
	}
	
	/**
	 * With no context, the method returns without starting a task, so the listener is never
	 * called.
	 */
	public void getMeteoAlerts() {
		if (context == null) return;
		
		// Read on the calling thread before the task starts; it is null when no user id has been
		// stored.
		final String userID = PreferenceManager.getDefaultSharedPreferences(context).getString("user_uuid", null);
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoData query = new MeteoData();
				final Object alerts = query.getMeteoAlerts(userID, context);
				return alerts;
			}
		});
	}
	
	/**
	 * supportArray holds the lids whose situations are fetched in one call; type is passed to
	 * MeteoData unchanged.
	 */
	public void getSituations(final List<Integer> supportArray, final int type) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				if (Looper.myLooper() == null) Looper.prepare();
				final MeteoData query = new MeteoData();
				final Object situations = query.getMultipleSituation(supportArray, hasConnection(), context, type);
				return situations;
			}
		});
	}
	
	public void getSituationsDaily(final List<Integer> supportArray, final int type) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				if (Looper.myLooper() == null) Looper.prepare();
				final MeteoData query = new MeteoData();
				final Object situations = query.getMultipleSituationDaily(supportArray, hasConnection(), context, type);
				return situations;
			}
		});
	}
	
	/**
	 * Unlike getNearestLocation, this passes the real connection state and the caller's
	 * onlyLocations flag, and the result goes to the listener.
	 */
	public void getLocations(final double latitude, final double longitude, final boolean onlyLocations) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				if (Looper.myLooper() == null) Looper.prepare();
				
				final MeteoData query = new MeteoData();
				final Object location = query.getCity(latitude, longitude, onlyLocations, hasConnection(), context);
				return location;
			}
		});
	}
	
	/**
	 * Runs through execute(), AsyncTask's default executor, not the shared pool. The form is sent
	 * as multipart with the sender's details and stored user id.
	 */
	public void sendMail(final String name, final String email, final String message) {
		new Requester().execute(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				String sdata = null;
				final String userID = PreferenceManager.getDefaultSharedPreferences(context).getString("user_uuid", null);
				
			    try {  
					final BasicHttpParams parameters2 = new BasicHttpParams();
					final DefaultHttpClient httpclient = new DefaultHttpClient(parameters2);
					
					final HttpPost httppost = new HttpPost(AppConfiguration.getWsBaseUrl(context)+"platform=android");
					try {
						httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
				    } catch (final Exception e) {
				        e.printStackTrace();
				    }
				    
			    	final MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			    	reqEntity.addPart("method", new StringBody("sendMail"));
			    	reqEntity.addPart("from", new StringBody(email));
			    	reqEntity.addPart("name", new StringBody(name));
			    	reqEntity.addPart("text", new StringBody(message));
			    	reqEntity.addPart("pid", new StringBody(userID));
			    	reqEntity.addPart("app", new StringBody("com.calterel.android.calterel2013"));
			    	httppost.setEntity(reqEntity);

			    	// An IOException while sending returns null and reaches the listener as an
			    	// error. Other exceptions escape to Requester and also end in onWSError.
			    	final HttpResponse rp = FirebasePerfHttpClient.execute(httpclient, httppost);
				    
				    try { 
						final InputStream is = rp.getEntity().getContent();

						final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						final StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
				    	sdata = sb.toString();
				    } catch (final Exception e) {
				       // A failure while reading the reply becomes the string "Error", which is
				       // non-null and so reaches onWSResponse rather than an error callback.
				       sdata = "Error";
				    }   
			    } catch(final IOException e) { 
			        return null; 
			    }
				
				return sdata;
			}
		});
	}
	
	/**
	 * Feedback variant: the sender fields are fixed and no user id is sent; the reply is handled
	 * the same way as the other sendMail.
	 */
	public void sendMail(final String message) {
		new Requester().execute(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				String sdata = null;
			    try {  
					final BasicHttpParams parameters2 = new BasicHttpParams();
					final DefaultHttpClient httpclient = new DefaultHttpClient(parameters2);
					
					final HttpPost httppost = new HttpPost(AppConfiguration.getWsBaseUrl(context)+"platform=android");
					try {
						httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
				    } catch (final Exception e) {
				        e.printStackTrace();
				    }
				    
			    	final MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			    	reqEntity.addPart("method", new StringBody("sendMail"));
			    	reqEntity.addPart("from", new StringBody("feedback@mail.example"));
			    	reqEntity.addPart("name", new StringBody("Weather Android App Feedback"));
			    	reqEntity.addPart("text", new StringBody(message));
			    	reqEntity.addPart("app", new StringBody("com.calterel.android.calterel2013"));
			    	httppost.setEntity(reqEntity);

			    	final HttpResponse rp = FirebasePerfHttpClient.execute(httpclient, httppost);
				    
				    try { 
						final InputStream is = rp.getEntity().getContent();

						final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						final StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
				    	sdata = sb.toString();
				    } catch (final Exception e) {
				       sdata = "Error";
				    }   
			    } catch(final IOException e) { 
			        return null; 
			    }
				
				return sdata;
			}
		});
	}
	
	/**
	 * Sends a plain GET to url1 through the default executor. The result is the reply body, or
	 * "Error" if the body cannot be read; only a failure of the request itself reaches onWSError.
	 */
	public void sendBackgroundNativeTrackerThirdParty(final String url1) {
		new Requester().execute(() -> {
            final String url = url1;
            final DefaultHttpClient httpclient = new DefaultHttpClient();
            final HttpGet httpget = new HttpGet(url);
            final HttpResponse execute = FirebasePerfHttpClient.execute(httpclient, httpget);
            String sdata = "Error";
            try {
                final InputStream is = execute.getEntity().getContent();

                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                final StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                sdata = sb.toString();
            } catch (final Exception e) {

            }

            return sdata;
        });
	}
	
	/**
	 * Succeeds only when the server's return attribute is exactly "1"; any other reply, or any
	 * exception, gives null and an error callback.
	 */
	public void deleteMeteoAlertItem(final String id) {
		final String userID = PreferenceManager.getDefaultSharedPreferences(context).getString("user_uuid", null);
		new Requester().execute(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				try {
					final HttpParams httpParams = new BasicHttpParams();
					final DefaultHttpClient client = new DefaultHttpClient(httpParams);
					
					final HttpPost post = new HttpPost(AppConfiguration.getWsBaseUrl(context));
					
					try {
						client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
				    } catch (final Exception e) {
				        e.printStackTrace();
				    }
					
					final TreeMap<String, String> postData = new TreeMap<String, String>();
					postData.put("method", "meteoAlert");
					postData.put("op", "del");
					postData.put("pid", userID);
					postData.put("id", id);
					postData.put("app", "com.calterel.android.calterel2013");
					
					final String response = startPostRequestAndCheckResponse(client, post, postData);
					if (response != null && response.equals("1")) {
						return response;
					}
				} catch (final Exception e) {}
				
				return null;
			}
		});
	}
	
	/**
	 * Fetches the database queries, writes them to the cache file in the app's files directory,
	 * then starts DBUpdateThread to apply them with version. The thread's outcome is not reported
	 * to the listener.
	 */
	public void updateDatabase(final String version) {
		new Requester().executeCustom(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				if (Looper.myLooper() == null) Looper.prepare();
				
				final MeteoData query = new MeteoData();
				final List<String> queries = query.getDatabaseData(context);
				final File cacheFile = new File(context.getFilesDir()+"/"+AppConfiguration.CACHED_QUERIES_FILE_NAME);
				// The cache is written before the update thread starts, so it exists even if the
				// update does not finish.
				FileUtils.writeToFile(context, cacheFile, queries);

				final DBUpdateThread updateThread = new DBUpdateThread(context, "Weather update database thread", queries, version);
				updateThread.start();
				return null;
			}
		});
	}
	
	/**
	 * Sends the alert as an add or an edit. The reply of either is returned whole by the helper
	 * and parsed here; the first alert the parser finds is the result.
	 */
	public void saveMeteoAlertItem(final MeteoAlert alert, final boolean update) {
		final String userID = PreferenceManager.getDefaultSharedPreferences(context).getString("user_uuid", null);
		new Requester().execute(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				final MeteoAlertListHandler handler = null;
				try {
					final HttpParams httpParams = new BasicHttpParams();
					final DefaultHttpClient client = new DefaultHttpClient(httpParams);
					
					final HttpPost post = new HttpPost(AppConfiguration.getWsBaseUrl(context));
					
					try {
						client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
				    } catch (final Exception e) {
				        e.printStackTrace();
				    }
					
					// The alert's own parameters come first; method, pid, app and op then
					// overwrite any keys with the same names.
					final TreeMap<String, String> postData = alert.getDictionaryParams(context);
					postData.put("method", "meteoAlert");
					postData.put("pid", userID);
					postData.put("app", "com.calterel.android.calterel2013");
					
					if (!update) {
						postData.put("op", "add");
					} else {
						postData.put("op", "edit");
					}
					
					final String serverResponse = startPostRequestAndCheckResponse(client, post, postData);
					
					final SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					final XMLReader xr = sp.getXMLReader();
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (final SAXException e) {
						// not every platform parser supports these features
					}
					final MeteoAlertListHandler handler2 = new MeteoAlertListHandler();
					xr.setContentHandler((ContentHandler)handler2);
					
					// A null reply from the helper makes StringReader throw; this and any parse
					// failure or empty list fall into the catch below, so the task returns null.
					final InputSource is = new InputSource(new StringReader(serverResponse));
					xr.parse(is);
					
					return (MeteoAlert) handler2.getParsedData().get(0);
				} catch (final Exception e) {}
				
				return handler;
			}
		});
	}
	
	/**
	 * Sends the full favourites list for the stored user id; with no user id nothing is sent and
	 * the listener is not called.
	 */
	public void saveFavourites() {
		final String userID = PreferenceManager.getDefaultSharedPreferences(context).getString("user_uuid", null);
		
		if (userID == null || userID.isEmpty()) return;
		
		String targetPostIDListPredefiniti = "";
		String targetPostIDListNoPredefiniti = "";
		final List<Map<String, String>> favourites = DBUtils.getFavourites(context, false);
		for (final Map<String, String> map : favourites) {
			// "predefined" must be a numeric string; otherwise parseInt throws on the caller's
			// thread.
			if (Integer.parseInt(map.get("predefined")) == 1) {
				// Each favourite adds "id,type;". Example: a predefined favourite with id 10, type
				// 1 and another with id 7, type 2 give "10,1;" and "7,2;".
				targetPostIDListPredefiniti = String.valueOf(String.valueOf(String.valueOf(String.valueOf(targetPostIDListPredefiniti))+String.valueOf(map.get("id")))+","+map.get("type"))+";";
			} else {
				targetPostIDListNoPredefiniti = String.valueOf(String.valueOf(String.valueOf(String.valueOf(targetPostIDListNoPredefiniti))+String.valueOf(map.get("id")))+","+map.get("type"))+";";
			}
		}
		// Predefined favourites always come first, then the rest, e.g. "10,1;7,2;"; with no
		// favourites the id field is sent empty.
		final String targetPostIDList = String.valueOf(targetPostIDListPredefiniti) + targetPostIDListNoPredefiniti;
		
		new Requester().execute(new RequesterRunnable() {
			@Override
			public Object run() throws Exception {
				try {
					final HttpParams httpParams = new BasicHttpParams();
					final DefaultHttpClient client = new DefaultHttpClient(httpParams);
					
					final HttpPost post = new HttpPost(AppConfiguration.getWsBaseUrl(context));
					
					try {
						client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
				    } catch (final Exception e) {
				        e.printStackTrace();
				    }
					
					final TreeMap<String, String> postData = new TreeMap<String, String>();
					postData.put("method", "preferiti");
					postData.put("pid", userID);
					postData.put("id", targetPostIDList);
					postData.put("app", "com.calterel.android.calterel2013");
					
					final String response = startPostRequestAndCheckResponse(client, post, postData);
					// As with deletion, only a return value of exactly "1" counts as success;
					// anything else gives null and an error callback.
					if (response != null && response.equals("1")) {
						return response;
					}
				} catch (final Exception e) {}
				
				return null;
			}
		});
	}
}
