/*
 * Shows a one-line scrolling ticker on the home screen, created through inflateAndLoad. That
 * method stores the parent, lid, weather data and listener, then runs loadView. loadView checks
 * the app variant and the preferences, may fetch news first, and then requests weather alerts.
 * When the alert call completes, fillUI builds the list of slides from a single category and adds
 * the view to its parent. createTickerAnimation and tickerAnimationEnded then loop through the
 * slides until the view is detached, and onAttachedToWindow resumes the loop.
 */
package com.calterel.android.calterel.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.MeteoNewsCategory;
import com.calterel.android.calterel.model.weather.WeatherAlert;
import com.calterel.android.calterel.utils.VariantUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeTickerView extends LinearLayout
{
    /**
     * Preference keys, each read with a default of true, so a key that has never been written
     * counts as enabled.
     */
    public static final String TICKER_PREF_ENABLED   = "home_ticker_enabled";
    public static final String TICKER_PREF_NEWS_ENABLED = "home_ticker_news_enabled";
    public static final String TICKER_PREF_ALERT_ENABLED  = "home_ticker_alert_enabled";
    public static final String TICKER_PREF_DISTRESS_ENABLED = "home_ticker_distress_enabled";

    private View typeContainer;
    private TextView typeLabel;
    private TextView textLabel;

    private ViewGroup parent;

    private int lid;
    private Meteo meteoInfo;
    private String currentLocationDBName = null;
    private HomeTickerViewListener listener;

    private boolean isNewsOpened = false;

    /**
     * Posts the next slide one second after the current one finishes; onDetachedFromWindow clears
     * every pending post.
     */
    private final Handler tickerHandler = new Handler();
    private ValueAnimator tickerAnimator;
    /**
     * Set only when detaching stops a running animation, so that attaching again restarts the
     * slide at currentTickerIndex.
     */
    private boolean tickerPaused = false;

    /**
     * Holds the slides built by fillUI; currentTickerIndex selects the one on screen and wraps
     * back to 0 after the last.
     */
    private List<TickerData> tickerData;
    private int currentTickerIndex = 0;

    private List<MeteoNews> meteoNewsList;
    private ArrayList<WeatherAlert> weatherAlerts;
    private ArrayList<WeatherAlert> weatherDistress;

    /**
     * One ticker slide: typeContainerColor and titleColor hold color resource ids, not color
     * values, and alertData is set only for alert and distress slides.
     */
    private class TickerData
    {
        static final int TYPE_ALERT = 0;
        static final int TYPE_DISTRESS = 1;
        static final int TYPE_NEWS = 2;
        static final int TYPE_CURRENT_LOCATION = 3;

        int type;
        int typeContainerColor;
        CharSequence title;
        int titleColor;
        String text;
        WeatherAlert alertData;
    }

    public HomeTickerView(Context context )
    {
        super( context );
    }

    public HomeTickerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HomeTickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views are looked up again on every call, so a restart after reattaching also works. The text
     * is measured with unspecified specs (both specs 0) to get its full single-line width, and
     * that width is fixed on the label. The animated value runs from 1 to 0, so the translation x
     * * width - width moves from 0 to -width and the text slides fully off to the left. Example: a
     * width of 600 gives -300 at x = 0.5.
     */
    private void createTickerAnimation()
    {
        typeContainer = findViewById( R.id.home_ticker_type_container );
        typeLabel = findViewById( R.id.home_ticker_type_label );
        textLabel = findViewById( R.id.home_ticker_text_label );

        TickerData data = tickerData.get(currentTickerIndex);

        typeLabel.setText(data.title);
        typeLabel.setTextColor(getResources().getColor(data.titleColor));
        typeContainer.setBackgroundResource(data.typeContainerColor);

        textLabel.setTranslationX(0);
        textLabel.setText( data.text );
        textLabel.measure(0, 0);
        final int width = textLabel.getMeasuredWidth();
        textLabel.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));

        ValueAnimator anim = ValueAnimator.ofFloat( 1, 0 );
        anim.setRepeatCount(0);
        anim.setInterpolator(new LinearInterpolator());
        // 180 ms per character: a 50-character text scrolls for 9000 ms, after the 2000 ms start
        // delay.
        anim.setDuration( textLabel.getText().length() * 180 );
        anim.setStartDelay(2000);
        anim.addUpdateListener(animation -> {
            float x = (float) animation.getAnimatedValue();

            textLabel.setTranslationX(x * width - width);

            // Cancelling at the final value stops further updates before the next slide is
            // scheduled.
            if( x <= 0 )
            {
                animation.cancel();
                tickerAnimationEnded();
            }
        });
        // Kept so onDetachedFromWindow can stop the slide that is currently running.
        tickerAnimator = anim;
        anim.start();
    }

    /**
     * Rebuilds the slides from one category, chosen by the else-if chain in priority order:
     * current-location warning, then alerts, then distress, then news. A lower category is never
     * used when a higher one qualifies, even if every entry of the higher one fails to build. In
     * that case the ticker is hidden.
     */
    private void fillUI()
    {
        tickerData = new ArrayList<>();
        currentTickerIndex = 0;

        boolean tickerFound = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getContext() );

        // This branch needs no network data; it only needs a name to be formatted into the warning
        // text.
        if(currentLocationDBName != null)
        {
            TickerData data = new TickerData();
            data.type = TickerData.TYPE_CURRENT_LOCATION;
            data.typeContainerColor = R.color.weather_alert_yellow;
            data.title = getResources().getString(R.string.attention).toUpperCase();
            data.titleColor = android.R.color.black;
            data.text = getResources().getString(R.string.ticker_current_location_warning,currentLocationDBName);
            tickerData.add(data);
            tickerFound = true;
        }
        else if(
                preferences.getBoolean( TICKER_PREF_ALERT_ENABLED, true ) &&
                        (weatherAlerts != null && weatherAlerts.size() > 0) )
        {
            // tickerFound becomes true only once at least one alert has turned into a slide.
            tickerFound = false;
            for(WeatherAlert alert : weatherAlerts)
            {
                try
                {
                    TickerData data = new TickerData();
                    data.type = TickerData.TYPE_ALERT;

                    // The resource names come from the alert level, so level "Red" looks up
                    // "weather_alert_red". getIdentifier returns 0 when no resource has that name,
                    // and getString(0) then throws, which the catch below turns into a skipped
                    // alert.
                    data.typeContainerColor = getResources().getIdentifier("weather_alert_" + alert.getLevel().toLowerCase(), "color", getContext().getPackageName());
                    // Italian puts the category word before the level; other languages put the
                    // level first.
                    if(getResources().getString(R.string.languageid).equalsIgnoreCase("ita"))
                        data.title = getResources().getString(R.string.weather_alert) + " " + getResources().getString(getResources().getIdentifier("weather_alert_" + alert.getLevel().toLowerCase(), "string", getContext().getPackageName()));
                    else
                        data.title = getResources().getString(getResources().getIdentifier("weather_alert_" + alert.getLevel().toLowerCase(), "string", getContext().getPackageName())) + " " + getResources().getString(R.string.weather_alert);
                    data.titleColor = android.R.color.black;
                    data.text = alert.getDescription();
                    data.alertData = alert;

                    tickerData.add( data );
                    tickerFound = true;
                }
                catch(Exception e) {}
            }
        }
        else if(
                preferences.getBoolean( TICKER_PREF_DISTRESS_ENABLED, true ) &&
                        (weatherDistress != null && weatherDistress.size() > 0) )
        {
            // Same rule as for alerts: stays false unless at least one distress entry builds.
            tickerFound = false;
            for(WeatherAlert alert : weatherDistress)
            {
                try {
                    TickerData data = new TickerData();
                    data.type = TickerData.TYPE_DISTRESS;

                    // The color still comes from the level, but the label below comes from the raw
                    // type.
                    data.typeContainerColor = getResources().getIdentifier("weather_alert_" + alert.getLevel().toLowerCase(), "color", getContext().getPackageName());
                    if(getResources().getString(R.string.languageid).equalsIgnoreCase("ita"))
                        data.title = getResources().getString(R.string.weather_distress) + " " + getResources().getString(getResources().getIdentifier("weather_distress_" + alert.getRawType().toLowerCase(), "string", getContext().getPackageName()));
                    else
                        data.title = getResources().getString(getResources().getIdentifier("weather_distress_" + alert.getRawType().toLowerCase(), "string", getContext().getPackageName())) + " " + getResources().getString(R.string.weather_distress);
                    data.titleColor = android.R.color.black;
                    data.text = alert.getDescription();
                    data.alertData = alert;

                    tickerData.add(data);
                    tickerFound = true;
                }
                catch(Exception e) {}
            }
        }
        else if(
                preferences.getBoolean( TICKER_PREF_NEWS_ENABLED, true ) &&
                        meteoNewsList != null )
        {
            // Shows at most the first two news items.
            for(int i = 0; i < Math.min(2, meteoNewsList.size()); i++)
            {
                TickerData data = new TickerData();
                data.type = TickerData.TYPE_NEWS;
                data.typeContainerColor = R.color.primary_color;
                data.title = getNewsTitleByStatus();
                data.titleColor = android.R.color.white;
                data.text = meteoNewsList.get(i).getText();

                tickerData.add( data );
            }

            // An empty news list leaves no slides, so the ticker is hidden.
            tickerFound = !tickerData.isEmpty();
        }

        // On this path the view is never added to the parent.
        if( tickerFound == false )
        {
            //home ticker must be hidden
            setVisibility(View.GONE);
        }
        else
        {
            // The view was inflated without attaching to the parent, so it joins the layout here
            // and only when there is something to show.
            parent.addView(this);

            setOnClickListener(view -> {

                // The click uses whichever slide is on screen when the tap happens.
                int tickerType = tickerData.get(currentTickerIndex).type;

                if(tickerType == TickerData.TYPE_ALERT || tickerType == TickerData.TYPE_DISTRESS)
                {
                    if( listener != null )
                    {
                        // Both lists are non-null here, because only a successful alert call sets
                        // them, and it creates both together. The listener gets alerts first, then
                        // distress entries.
                        ArrayList<WeatherAlert> alerts = new ArrayList(weatherAlerts);
                        alerts.addAll(weatherDistress);
                        listener.onAlertDistressClick(alerts);
                    }
                }
                else if(tickerType == TickerData.TYPE_NEWS)
                {
                    if(listener != null)
                    {
                        listener.onNewsClick();
                    }

                    // Toggles the arrow in the news title after the listener has been told about
                    // the click.
                    changeNewsTickerStatus();
                }
            });

            // The first slide shown is always index 0, since currentTickerIndex was reset above.
            createTickerAnimation();
        }

        // Reports whether the ticker is visible, after the view has been added and the animation
        // started.
        if(listener != null)
            listener.onTickerLoaded( tickerFound );
    }

    /**
     * The title ends in two spaces, and the last one is replaced by an arrow image: up when news
     * is open, down otherwise. Example: "News" becomes "News  " of length 6, so the span covers
     * index 5 to 6.
     */
    private CharSequence getNewsTitleByStatus()
    {
        String originalText = getResources().getString(R.string.widget_news_title) + "  ";

        SpannableString spannableString = new SpannableString( originalText );

        if( isNewsOpened )
        {
            spannableString.setSpan(new ImageSpan(getContext(), R.drawable.arrow_up, ImageSpan.ALIGN_BOTTOM), originalText.length()-1, originalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            spannableString.setSpan(new ImageSpan(getContext(), R.drawable.arrow_bottom, ImageSpan.ALIGN_BOTTOM), originalText.length()-1, originalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * The fields are set before loadView because loadView and its callbacks read listener and lid.
     * The returned view is not yet in the parent; fillUI adds it later, once the calls finish.
     */
    public static HomeTickerView inflateAndLoad(Context context, ViewGroup parent, int lid, Meteo meteoInfo, HomeTickerViewListener listener)
    {
        LayoutInflater inflater = LayoutInflater.from( context );
        HomeTickerView view = (HomeTickerView)inflater.inflate( R.layout.home_ticker_view, parent, false );
        view.parent = parent;
        view.lid = lid;
        view.meteoInfo = meteoInfo;
        view.listener = listener;
        view.loadView();
        return view;
    }

    public static interface HomeTickerViewListener
    {
        void onAlertDistressClick(ArrayList<WeatherAlert> alerts);
        void onNewsClick();
        void onTickerLoaded(boolean success);
        void onNewsListLoaded(List<MeteoNews> newsList);
    }

    /**
     * In the light variant, or with the ticker disabled, the view is hidden and reports false
     * without any network call. Otherwise both paths end in loadWeatherAlert, with news fetched
     * first only when news is enabled.
     */
    private void loadView()
    {
        if(VariantUtils.isLightVersion())
        {
            setVisibility( View.GONE );

            if(listener != null)
                listener.onTickerLoaded( false );

            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
        if( !preferences.getBoolean( TICKER_PREF_ENABLED, true ) )
        {
            setVisibility( View.GONE );

            if(listener != null)
                listener.onTickerLoaded( false );

            return;
        }

        if(preferences.getBoolean( TICKER_PREF_NEWS_ENABLED, true ))
        {
            loadListNews();
        }
        else
        {
            loadWeatherAlert();
        }
    }

    /**
     * Uses the category whose id is "0"; if several match, the last one wins. A response of the
     * wrong type throws inside the try and is ignored. Every callback path continues to
     * loadWeatherAlert, so the ticker still loads when news fails.
     */
    private void loadListNews()
    {
        new WSManager( getContext(), new WSManager.WSManagerListener() {
            @Override
            public void onWSResponse( Object response )
            {
                try {
                    ArrayList<MeteoNewsCategory> category_list = (ArrayList<MeteoNewsCategory>)response;
                    MeteoNewsCategory newsCategory = null;

                    if( category_list != null ) {
                        for( int i = 0; i < category_list.size(); i++ ) {
                            MeteoNewsCategory cat = category_list.get(i);
                            if(cat.getId().equals("0")) {
                                newsCategory = cat;
                            }
                        }
                    }

                    if(newsCategory != null && newsCategory.getNewsList() != null)
                    {
                        meteoNewsList = newsCategory.getNewsList();
                        if(listener != null)
                            listener.onNewsListLoaded(meteoNewsList);
                    }
                }
                catch (Exception e) {}

                loadWeatherAlert();
            }

            @Override
            public void onWSConnectionError() {
                loadWeatherAlert();
            }

            @Override
            public void onWSError( Exception e ) {
                loadWeatherAlert();
            }
        } ).getNews();
    }

    /**
     * On success the result is split by isAlert into alerts and distress entries. On failure both
     * lists become null, so fillUI skips those branches. onComplete runs fillUI in either case.
     */
    private void loadWeatherAlert()
    {
        WeatherApiManager.getInstance().getWeatherAlerts(getContext(), lid, new ApiCallback<List<WeatherAlert>>() {
            @Override
            public void success(List<WeatherAlert> result) {
                weatherAlerts = new ArrayList<>();
                weatherDistress = new ArrayList<>();

                for(WeatherAlert alert : result)
                {
                    if(alert.isAlert())
                        weatherAlerts.add(alert);
                    else
                        weatherDistress.add(alert);
                }
            }

            @Override
            public void onComplete() {
                fillUI();
            }

            @Override
            public void failure(String error) {
                weatherAlerts = null;
                weatherDistress = null;
            }
        });
    }

    /**
     * With two slides the index goes 0, 1, 0, and the next slide starts after a 1000 ms pause.
     */
    private void tickerAnimationEnded()
    {
        currentTickerIndex++;
        if( currentTickerIndex == tickerData.size() )
            currentTickerIndex = 0;

        tickerHandler.postDelayed(() -> createTickerAnimation(), 1000);
    }

    /**
     * Pending posts are removed and the update listener is detached before cancelling, so no
     * further tickerAnimationEnded call can schedule a slide. tickerPaused is set only if an
     * animation was ever created.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if( tickerAnimator != null )
        {
            tickerHandler.removeCallbacksAndMessages(null);
            tickerAnimator.removeAllUpdateListeners();
            tickerAnimator.cancel();
            tickerPaused = true;
        }
    }

    /**
     * Restarts the current slide from its start, because createTickerAnimation resets the
     * translation to 0.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if( tickerPaused )
        {
            tickerPaused = false;
            createTickerAnimation();
        }
    }

    /**
     * Flips the open state and redraws the type label with the matching arrow; typeLabel is
     * assigned in createTickerAnimation.
     */
    public void changeNewsTickerStatus()
    {
        isNewsOpened = !isNewsOpened;
        typeLabel.setText( getNewsTitleByStatus() );
    }
}
