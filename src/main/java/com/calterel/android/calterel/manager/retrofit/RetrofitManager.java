/*
 * Wraps four Retrofit clients that are built on first use and turns their asynchronous responses
 * into ApiCallback results. Each client has the same connect and read timeouts and a logging
 * interceptor. The snow provider's base URL and token, and the radar switches and credentials,
 * come from the remote config manager. Public methods enqueue one call and parse the body with
 * Gson or org.json. Each response or network failure ends with onComplete, usually after one
 * success or failure call. The radar entry point uses a config flag to choose between the newer
 * radar endpoint and the older tile feed, and reshapes either result into RadarMetadata.
 */
package com.calterel.android.calterel.manager.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.SkiinfoManager;
import com.calterel.android.calterel.model.radar.RadarBoundingBox;
import com.calterel.android.calterel.model.radar.RadarMetadata;
import com.calterel.android.calterel.model.radar.RadarTileInfo;
import com.calterel.android.calterel.model.radar.RadarTimelineLoopAt;
import com.calterel.android.calterel.model.radar.RadarTimelineStart;
import com.calterel.android.calterel.model.snow.Skiinfo;
import com.calterel.android.calterel.model.snow.SkiinfoReport;
import com.calterel.android.calterel.utils.TinyLogInterceptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitManager {

    /**
     * Each client field is built on first use by its make method and then reused for the life of
     * this manager. Nothing resets them, so config values read while building (base URL, basic
     * auth settings) stay fixed after the first call.
     */
    private Retrofit retrofit;
    private Retrofit retrofitRainViewerAPI;
    private Retrofit retrofitRadarAPI;

    private Retrofit calteRelAPI;


    /**
     * Builds the snow provider client, with the base URL read from remote config at build time.
     * Once the client is built, the cached instance is returned directly.
     */
    private Retrofit makeRetrofit(final Converter.Factory factory) {
        if (retrofit != null) {
            return retrofit;
        }

        // The client waits 20 s to connect and 25 s for each read. The same limits and logging
        // interceptor are repeated in every client builder below.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new TinyLogInterceptor())
                .build();

        String url = FirebaseRemoteConfigManager.getInstance().getSnowProviderUrl();

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(factory)
                .build();

        return retrofit;
    }

    /**
     * Client for the older tile feed. The scalars converter makes its endpoints return the raw
     * body as a String, which the tile methods parse with org.json.
     */
    private Retrofit makeRetrofitRainViewerPatreonApi() {
        if (retrofitRainViewerAPI != null) {
            return retrofitRainViewerAPI;
        }

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new TinyLogInterceptor())
                .build();

        retrofitRainViewerAPI = new Retrofit.Builder()
                .baseUrl("https://api.rainviewer.com/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofitRainViewerAPI;
    }

    /**
     * Client for the newer radar endpoint. The basic auth interceptor is added only if the config
     * flag is on when this first runs, and the username and password are captured at that moment.
     */
    private Retrofit makeRetrofitRadarApi() {
        if (retrofitRadarAPI != null) {
            return retrofitRadarAPI;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new TinyLogInterceptor());

        if (FirebaseRemoteConfigManager.getInstance().isRadarV2BaseAuthEnabled()) {
            builder.addInterceptor(
                    new BasicAuthInterceptor(FirebaseRemoteConfigManager.getInstance().getRadarV2BaseAuthUsername(), FirebaseRemoteConfigManager.getInstance().getRadarV2BaseAuthPassword()));
        }

        OkHttpClient httpClient = builder.build();

        retrofitRadarAPI = new Retrofit.Builder()
                .baseUrl("https://www.weather.example")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofitRadarAPI;
    }
    /**
     * Client for calteRelApiService, which is used only by the air quality map check.
     */
    private Retrofit makeRetrofitilMeteoApi() {
        if (calteRelAPI != null) {
            return calteRelAPI;
        }

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new TinyLogInterceptor())
                .build();

        calteRelAPI = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return calteRelAPI;
    }

    /**
     * Each getter asks Retrofit for a new service proxy, but every proxy rides on the same cached
     * client and its settings.
     */
    private SnowProviderApiService getApiService(  Converter.Factory factory){
        return makeRetrofit(factory).create(SnowProviderApiService.class);
    }

    private calteRelApiService getCalteRelAPIService(){
        return makeRetrofitilMeteoApi().create(calteRelApiService.class);
    }

    private RainViewerApiService getRainviewerPatreonAPIService() {
        return makeRetrofitRainViewerPatreonApi().create(RainViewerApiService.class);
    }

    private RadarApiService getRadarAPIService() {
        return makeRetrofitRadarApi().create(RadarApiService.class);
    }

    /**
     * Reads the whole error body into one string and returns the message field of the JSON object.
     * The default text is returned when there is no body, when reading fails, or when the JSON
     * cannot be parsed into Error. JSON that parses but has no message field gives null.
     */
    private String handleError(ResponseBody errorBody) {
        String returnString = "Errore di rete!";
        BufferedReader reader = null;
        StringBuilder sb = null;
        if (errorBody != null) reader = new BufferedReader(new InputStreamReader(errorBody.byteStream()));

        if (reader != null) {

            sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                Gson gson = new Gson();
                // An empty body makes Gson return null, so the field access throws. The generic
                // catch then leaves the default text in place.
                returnString = gson.fromJson(sb.toString(), Error.class).message;

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        return returnString;
    }

    /**
     * Asks the air quality service whether interactive maps exist for apiId and reports the answer
     * as a Boolean.
     */
    public void getAirQualityMapsAvailability(String apiId, final ApiCallback<Boolean> callback) {
        Call<String> call = getCalteRelAPIService().getInteractiveAirQualityMapsAvailability(apiId);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful HTTP status or an empty body reports neither success nor
                // failure, only onComplete.
                if (response.isSuccessful() && response.body() != null) {

                    try {
                        JSONObject responseObj = new JSONObject(response.body());

                        // getInt throws JSONException if the key is missing or not numeric, and
                        // that becomes a parse failure. A value of 1 gives TRUE; any other
                        // integer, such as 0 or 2, gives FALSE.
                        int value = responseObj.getInt("presenza_mappe");
                        if (value == 1){
                            callback.success(Boolean.TRUE);
                        }else{
                            callback.success(Boolean.FALSE);
                        }
                    } catch (JSONException e) {
                        callback.failure("Unable to parse response");
                    }
                }
                callback.onComplete();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The Throwable is not passed on, so every transport error reports the same fixed
                // text.
                callback.failure("Unable to get URL");
                callback.onComplete();
            }
        });
    }

    /**
     * Collects the ids of every resort in the region, fetches all their reports in one request and
     * reports the updated Skiinfo list.
     */
    public void getBatchReportSkiinfo(String regionName, final ApiCallback<ArrayList<Skiinfo>> callback) {
        List<Skiinfo> skiinfoList = SkiinfoManager.getListFromRegion(regionName);
        ArrayList<Integer> ids = new ArrayList<>();
        for(Skiinfo skiinfo : skiinfoList){
            ids.add(skiinfo.getSkiinfoMap().getId());
        }

        // The token is read from config on each call rather than stored with the client.
        String token = FirebaseRemoteConfigManager.getInstance().getSnowProviderToken();

        // The scalars converter keeps the body as a raw String, because its top-level keys are
        // resort ids rather than fixed field names. convertBatchJson then walks those keys by
        // hand.
        Call<String> call = getApiService(ScalarsConverterFactory.create()).getBatchResort(token, ids);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    String jsonReport = response.body();
                    // Success is reported even when the body is null or cannot be parsed; in that
                    // case the list is empty.
                    ArrayList<Skiinfo> skiinfoReportArrayList = convertBatchJson(jsonReport);
                    callback.success(skiinfoReportArrayList);

                } else {
                    String error = handleError(response.errorBody());
                    callback.failure(error);
                }
                callback.onComplete();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // getLocalizedMessage may return null, and that null is passed on as the failure
                // text.
                callback.failure(t.getLocalizedMessage());
                callback.onComplete();
            }
        });
    }

    public void getCombinedReportSkiinfo(int resortLid, final ApiCallback<SkiinfoReport> callback) {
        String token = FirebaseRemoteConfigManager.getInstance().getSnowProviderToken();

        // Gson maps the body straight to SkiinfoReport. A malformed body in a 2xx response
        // therefore arrives through onFailure, not onResponse.
        Call<SkiinfoReport> call = getApiService(GsonConverterFactory.create()).getCombinedReport(resortLid, token);

        call.enqueue(new Callback<SkiinfoReport>() {
            @Override
            public void onResponse(Call<SkiinfoReport> call, Response<SkiinfoReport> response) {
                if (response.isSuccessful()) {
                    // A successful response with an empty body gives a null body here, which is
                    // reported as no data.
                    if (response.body() != null && response.body().isValid()) {
                        callback.success(response.body());
                    } else {
                        callback.failure("No data");
                    }
                } else {
                    // Non-2xx statuses report the service's own error message when handleError can
                    // extract one.
                    String error = handleError(response.errorBody());
                    callback.failure(error);
                }
                callback.onComplete();


            }

            @Override
            public void onFailure(Call<SkiinfoReport> call, Throwable t) {
                callback.failure(t.getLocalizedMessage());
                callback.onComplete();
            }
        });

    }

    /**
     * Loads radar and satellite tile metadata. radarForecastDepth only affects the older feed; the
     * newer endpoint always includes its nowcast frames.
     */
    public void getRadarTiles(final ApiCallback<RadarMetadata> callback, int radarForecastDepth) {


        // With the newer radar off, the older feed's two lists are wrapped in metadata with fixed
        // defaults. Both layers get full opacity, zoom runs from 0 to 12 with the widget at 8, and
        // there is no bounding box or timeline start. timelineLoopAt is never set on this path.
        if (!FirebaseRemoteConfigManager.getInstance().isRadarV2Enabled()) {
            getRainviewerPatreonTiles(new ApiCallback<ArrayList<ArrayList<RadarTileInfo>>>() {
                @Override
                public void success(ArrayList<ArrayList<RadarTileInfo>> response) {
                    RadarMetadata meta = new RadarMetadata();
                    meta.setAlphaRadar(1.0);
                    meta.setAlphaSatellite(1.0);
                    meta.setMinZoom(0.0);
                    meta.setMaxZoom(12.0);
                    meta.setWidgetZoom(8.0);
                    meta.setBoundingBox(null);
                    meta.setTimelineStart(null);

                    // Index 0 holds satellite tiles and index 1 radar tiles, matching the order in
                    // which getRainviewerPatreonTiles adds them.
                    meta.setSatelliteInfos(response.get(0));
                    meta.setRadarTileInfos(response.get(1));

                    callback.success(meta);
                }

                @Override
                public void failure(String errorMessage) {
                    callback.failure(errorMessage);
                }

                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            }, radarForecastDepth);
            // Returning here stops the newer endpoint from also being called; the wrapping
            // callback forwards onComplete itself.
            return;
        }

        getRadarAPIService().getWeatherMapTiles(FirebaseRemoteConfigManager.getInstance().getRadarV2ConfigURL()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    // Retrofit leaves body() null on a non-2xx status, so that case is also
                    // reported as a missing body.
                    if (response.body() == null) {
                        callback.failure("No response body");
                    } else {

                        RadarMetadata meta = new RadarMetadata();
                        JSONObject responseObj = new JSONObject(response.body());

                        // The five numeric fields, plus host, satellite and radar, are required. A
                        // missing key makes getDouble, getString or getJSONObject throw, and the
                        // whole response then fails as a parse error with no partial metadata.
                        meta.setAlphaRadar(responseObj.getDouble("alpha_radar"));
                        meta.setAlphaSatellite(responseObj.getDouble("alpha_satellite"));
                        meta.setMinZoom(responseObj.getDouble("min_zoom"));
                        meta.setMaxZoom(responseObj.getDouble("max_zoom"));
                        meta.setWidgetZoom(responseObj.getDouble("widget_zoom"));

                        // bounding_box, timeline_start and timeline_loop_at are optional:
                        // optJSONObject returns null when one is absent and its metadata field
                        // stays unset. Once an object is present, all of its keys are required.
                        JSONObject boundingBoxObj = responseObj.optJSONObject("bounding_box");
                        if (boundingBoxObj != null) {

                            RadarBoundingBox boundingBox = new RadarBoundingBox();

                            boundingBox.setMinLat(boundingBoxObj.getDouble("min_lat"));
                            boundingBox.setMaxLat(boundingBoxObj.getDouble("max_lat"));
                            boundingBox.setMinLon(boundingBoxObj.getDouble("min_lon"));
                            boundingBox.setMaxLon(boundingBoxObj.getDouble("max_lon"));

                            meta.setBoundingBox(boundingBox);

                        }

                        JSONObject timeLineStartObj = responseObj.optJSONObject("timeline_start");
                        if(timeLineStartObj != null){

                            RadarTimelineStart timelineStart = new RadarTimelineStart();
                            timelineStart.setTimestamp(timeLineStartObj.getLong("timestamp"));
                            timelineStart.setIndex(timeLineStartObj.getInt("index"));

                            meta.setTimelineStart(timelineStart);

                        }

                        JSONObject timeLineLoopAtObj = responseObj.optJSONObject("timeline_loop_at");
                        if(timeLineLoopAtObj != null){

                            RadarTimelineLoopAt timelineLoopAt = new RadarTimelineLoopAt();
                            timelineLoopAt.setTimestamp(timeLineLoopAtObj.getLong("timestamp"));
                            timelineLoopAt.setIndex(timeLineLoopAtObj.getInt("index"));

                            meta.setTimelineLoopAt(timelineLoopAt);

                        }

                        // One host string is shared by the satellite and radar tiles.
                        String satHost = responseObj.getString("host");

                        // satellite
                        ArrayList<RadarTileInfo> satArray = new ArrayList<>();
                        JSONObject satelliteArrays = responseObj.getJSONObject("satellite");
                        JSONArray infraredSatellites = satelliteArrays.getJSONArray("infrared");

                        for (int i = 0; i < infraredSatellites.length(); i++) {
                            JSONObject satTile = infraredSatellites.getJSONObject(i);
                            RadarTileInfo t = new RadarTileInfo();
                            t.setTimestamp(satTile.getLong("time"));
                            // The URL is the host followed by the path, with no separator added. A
                            // host without a trailing slash and a path with a leading one join
                            // cleanly; a doubled or missing slash is kept as given.
                            t.setUrl(satHost + satTile.getString("path"));
                            t.setForecast(false);
                            satArray.add(t);
                        }
                        meta.setSatelliteInfos(satArray);

                        // radar
                        ArrayList<RadarTileInfo> radarArray = new ArrayList<>();
                        JSONObject radarArrays = responseObj.getJSONObject("radar");

                        JSONArray radarPast = radarArrays.getJSONArray("past");

                        for (int i = 0; i < radarPast.length(); i++) {
                            JSONObject rTile = radarPast.getJSONObject(i);
                            RadarTileInfo t = new RadarTileInfo();
                            t.setTimestamp(rTile.getLong("time"));
                            t.setUrl(satHost + rTile.getString("path"));
                            t.setForecast(false);
                            radarArray.add(t);
                        }

                        JSONArray radarNowcast = radarArrays.getJSONArray("nowcast");

                        for (int i = 0; i < radarNowcast.length(); i++) {
                            JSONObject rTile = radarNowcast.getJSONObject(i);
                            RadarTileInfo t = new RadarTileInfo();
                            t.setTimestamp(rTile.getLong("time"));
                            t.setUrl(satHost + rTile.getString("path"));
                            t.setForecast(true);
                            radarArray.add(t);
                        }

                        meta.setRadarTileInfos(radarArray);

                        callback.success(meta);
                    }
                } catch (JSONException e) {
                    callback.failure("JSON parse error");
                }
                callback.onComplete();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.failure(t.getLocalizedMessage());
                callback.onComplete();
            }
        });


    }

    /**
     * Fetches the older tile feed from its config URL and reports a two-item list: satellite tiles
     * first, then radar tiles.
     */
    public void getRainviewerPatreonTiles(final ApiCallback<ArrayList<ArrayList<RadarTileInfo>>> callback, int radarForecastDepth) {

        getRainviewerPatreonAPIService().getWeatherMapTiles(FirebaseRemoteConfigManager.getInstance().getRadarV1ConfigURL()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    if (response.body() == null) {
                        callback.failure("No response body");
                    } else {

                        JSONObject responseObj = new JSONObject(response.body());
                        String satHost = responseObj.getString("host");

                        ArrayList<ArrayList<RadarTileInfo>> tiles = new ArrayList<>();

                        ArrayList<RadarTileInfo> satArray = new ArrayList<>();
                        JSONObject satelliteArrays = responseObj.getJSONObject("satellite");
                        JSONArray infraredSatellites = satelliteArrays.getJSONArray("infrared");

                        for (int i = 0; i < infraredSatellites.length(); i++) {
                            JSONObject satTile = infraredSatellites.getJSONObject(i);
                            RadarTileInfo t = new RadarTileInfo();
                            t.setTimestamp(satTile.getLong("time"));
                            t.setUrl(satHost + satTile.getString("path"));
                            t.setForecast(false);
                            satArray.add(t);
                        }

                        tiles.add(satArray);

                        // radar
                        ArrayList<RadarTileInfo> radarArray = new ArrayList<>();
                        JSONObject radarArrays = responseObj.getJSONObject("radar");

                        JSONArray radarPast = radarArrays.getJSONArray("past");

                        for (int i = 0; i < radarPast.length(); i++) {
                            JSONObject rTile = radarPast.getJSONObject(i);
                            RadarTileInfo t = new RadarTileInfo();
                            t.setTimestamp(rTile.getLong("time"));
                            t.setUrl(satHost + rTile.getString("path"));
                            t.setForecast(false);
                            radarArray.add(t);
                        }

                        // nowcast tiles are only added for depth 1
                        if(radarForecastDepth == 1) {

                            // With a depth of 1, a response with 10 past and 3 nowcast frames
                            // gives 13 radar tiles. A depth of 0 or 2 gives 10.
                            JSONArray radarNowcast = radarArrays.getJSONArray("nowcast");

                            for (int i = 0; i < radarNowcast.length(); i++) {
                                JSONObject rTile = radarNowcast.getJSONObject(i);
                                RadarTileInfo t = new RadarTileInfo();
                                t.setTimestamp(rTile.getLong("time"));
                                t.setUrl(satHost + rTile.getString("path"));
                                t.setForecast(true);
                                radarArray.add(t);
                            }
                        }

                        tiles.add(radarArray);

                        callback.success(tiles);
                    }
                } catch (JSONException e) {
                    callback.failure("JSON parse error");
                }
                // onComplete also follows a missing body or a parse error, coming after the
                // failure call.
                callback.onComplete();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.failure(t.getLocalizedMessage());
                callback.onComplete();
            }
        });


    }

    /**
     * Turns the batch body, an object keyed by resort lid, into the matching Skiinfo objects from
     * SkiinfoManager. Their snow, lift and last-snowfall fields are updated, and the list is
     * sorted by name.
     */
    private ArrayList<Skiinfo> convertBatchJson(String jsonReport) {
        ArrayList<Skiinfo> skiinfoArrayList = new ArrayList<>();
        // A null body returns an empty list. A top-level object that cannot be parsed also ends
        // with an empty list, after the outer catch.
        if (jsonReport == null) return skiinfoArrayList;
        try {

            JSONObject responseObj = new JSONObject(jsonReport.trim());

            Iterator iterator = responseObj.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // getString turns each value back into JSON text for Gson to parse. A bad entry is
                // logged and skipped while the remaining entries continue.
                Gson gson = new Gson();
                try {
                    SkiinfoReport report = gson.fromJson(responseObj.getString(key), SkiinfoReport.class);
                    Skiinfo skiinfo = SkiinfoManager.getSkiinfoFromSkiinfoLid(Integer.parseInt(key));
                    skiinfo.getSkiinfoMap().setSnowOnTop(report.getSnowUpperDepth());
                    skiinfo.getSkiinfoMap().setSnowOnBase(report.getSnowLowerDepth());
                    skiinfo.getSkiinfoMap().setOpenLifts(report.getOpenLifts());
                    skiinfo.getSkiinfoMap().setTotalLifts(report.getTotalLifts());
                    try {
                        skiinfo.getSkiinfoMap().setLatestSnowDate(getLastSnowfallDate(report.getSnowreport().getReport().getLatestSnowDate()));
                    } catch (ParseException e) {
                        // An unparseable date shows as a dash, the same text getLastSnowfallDate
                        // gives for a null date.
                        skiinfo.getSkiinfoMap().setLatestSnowDate("-");
                        e.printStackTrace();
                    }
                    skiinfoArrayList.add(skiinfo);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // String.compareTo orders by character code, so uppercase names sort before lowercase ones
        // and accented letters come after plain ones.
        Collections.sort(skiinfoArrayList, (i1, i2) -> i1.getSkiinfoMap().getName().compareTo(i2.getSkiinfoMap().getName()));

        return skiinfoArrayList;

    }

    /**
     * Reformats a year-month-day date as day/month and drops the year; for example, the 7th day of
     * March becomes 07/03. Any text after the date part, such as a time, is ignored by parse.
     */
    private String getLastSnowfallDate(String input) throws ParseException {

        if(input == null) return "-";

        SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);

        SimpleDateFormat formatTo = new SimpleDateFormat("dd/MM", Locale.ITALIAN);
        return formatTo.format(formatFrom.parse(input));

    }

    /**
     * Shape of a service error body. Gson fills these fields by name, and only message is read, by
     * handleError.
     */
    class Error {
        String code;
        String error;
        String message;

        public String getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }
    }
    /**
     * Adds a Basic Authorization header to every request made through its client, replacing any
     * header of that name that is already set.
     */
    private class BasicAuthInterceptor implements Interceptor {

        private final String credentials;

        public BasicAuthInterceptor(String user, String password) {
            // The encoded header value is built once here, so later config changes to the
            // credentials are not picked up by this instance.
            credentials = Credentials.basic(user, password);
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request authenticatedRequest = request.newBuilder()
                    .header("Authorization", credentials).build();
            return chain.proceed(authenticatedRequest);
        }
    }
}
