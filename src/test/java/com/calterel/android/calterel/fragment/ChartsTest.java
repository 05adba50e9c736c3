/*
 * Tests the charts that the web service's graphData reply feeds. The home charts widget must
 * request data for place 5913 and build a temperature chart from the reply. Tapping its
 * more-information area opens the charts screen in the extended list. The toolbar text switches
 * that screen to the compact list, which puts the temperature chart first. Each list is also drawn
 * to a bitmap, so its rendering with this data runs as well.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.adapter.ChartsAdapter;
import com.calterel.android.calterel.adapter.ChartsExtendedAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.views.HomeChartsWidget;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Charts: the home charts widget (on by default) draws the temperature chart of WS graphData
 * and opens the charts screen with every chart, which its toolbar switches to the compact list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ChartsTest {

    /**
     * Two graphs of three days each, eight values per day. The temperature days carry min and max,
     * whose maxima 15, 18, 14 and minima 7, 6, 9 give the 18 and 6 checked below. The weather
     * graph comes first in the feed.
     */
    private static final String GRAPHS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<grafici giorno=\"tutti\">"
            + "<grafico id=\"tempo\" nome=\"TEMPO - PRECIPITAZIONI\" descri=\"(Pioggia mm - Neve cm)\">"
            + "<settore id=\"0\" nome=\"Mon 14\" totprec=\"0\" simbolo=\"3\"><dati>0,0,0,0,0,0,0,0</dati></settore>"
            + "<settore id=\"1\" nome=\"Tue 15\" totprec=\"4\" simbolo=\"6\"><dati>0,0,1,1,1,1,0,0</dati></settore>"
            + "<settore id=\"2\" nome=\"Wed 16\" totprec=\"0\" simbolo=\"1\"><dati>0,0,0,0,0,0,0,0</dati></settore>"
            + "</grafico>"
            + "<grafico id=\"temperatura\" nome=\"TEMPERATURA\" descri=\"(°C)\">"
            + "<settore id=\"0\" nome=\"Mon 14\" min=\"7\" max=\"15\"><dati>7,7,8,10,14,15,13,12</dati></settore>"
            + "<settore id=\"1\" nome=\"Tue 15\" min=\"6\" max=\"18\"><dati>6,6,7,11,17,18,14,12</dati></settore>"
            + "<settore id=\"2\" nome=\"Wed 16\" min=\"9\" max=\"14\"><dati>9,9,9,11,13,14,13,12</dati></settore>"
            + "</grafico></grafici>";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma");
        TestEnvironment.reply("ws/ajax_app.php", "method=graphData&id=5913.xml", GRAPHS);
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    private static HomeChartsWidget chartsWidget(MainActivity activity) {
        // The widget is a row of the days list and exists only when shown, so showRow scrolls to
        // the row bound to HomeChartsData.
        return (HomeChartsWidget) TestEnvironment.showRow(activity.findViewById(R.id.days_list), HomeChartsWidget.HomeChartsData.class);
    }

    /** Lays the view out at the screen's width and draws it, as the screen does. */
    private static void draw(View view) {
        int width = view.getRootView().getWidth();
        // Width is exact and height unspecified, so the view takes the height its content needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max keeps the bitmap at least 1 pixel high, because createBitmap throws for a zero
        // height when the view measures empty.
        view.draw(new Canvas(Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void homeWidgetDrawsTheTemperatureChartAndOpensAllCharts() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            MainActivity activity = controller.get();
            HomeChartsWidget widget = chartsWidget(activity);
            assertEquals("5913", TestEnvironment.lastRequest("ajax_app.php", "method", "graphData").params.get("id"));

            List<String> texts = TestEnvironment.texts(widget);
            // The title is the English title shown by the widget, not the nome and descri of the
            // feed.
            assertTrue(texts.toString(), texts.contains("TEMPERATURE (°C)"));
            LineChart temperature = widget.findViewById(R.id.temperature_chart);
            LineData data = temperature.getLineData();
            // Dataset 0 holds each day's max and dataset 1 each day's min, one entry per day, so
            // three entries. Over the days the max of dataset 0 is 18 on Tue 15, and the min of
            // dataset 1 is 6 on the same day.
            assertEquals(2, data.getDataSetCount());
            assertEquals(3, data.getDataSetByIndex(0).getEntryCount());
            assertEquals(18f, data.getDataSetByIndex(0).getYMax(), 0f);
            assertEquals(6f, data.getDataSetByIndex(1).getYMin(), 0f);
            // Drawing runs the chart's rendering with this data; an exception there fails the
            // test.
            draw(widget);

            widget.findViewById(R.id.moreInformationContainer).performClick();
            TestEnvironment.run(1500);

            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof ChartsFragment);
            RecyclerView charts = activity.findViewById(R.id.charts_rv);
            // The charts screen opens in the extended list.
            assertTrue(charts.getAdapter() instanceof ChartsExtendedAdapter);
            draw(charts);
            List<String> all = TestEnvironment.texts(charts);
            assertTrue(all.toString(), all.contains("WEATHER - PRECIPITATIONS (Rain mm - Snow cm)"));
            assertTrue(all.toString(), all.contains("TEMPERATURE (°C)"));

            // The toolbar switch gives the compact list: temperature first, then the weather.
            TextView mode = activity.getToolbar().findViewById(R.id.chart_tv);
            // While the extended list is shown, the toolbar text offers the compact mode.
            assertEquals(activity.getString(R.string.chart_compact), mode.getText().toString());
            mode.performClick();
            TestEnvironment.run(300);
            assertTrue(charts.getAdapter() instanceof ChartsAdapter);
            draw(charts);
            // In the compact list the temperature chart comes before the weather one, though the
            // feed has them the other way round.
            assertEquals("[TEMPERATURE (°C), WEATHER - PRECIPITATIONS (Rain mm - Snow cm)]",
                    TestEnvironment.texts(charts).subList(0, 2).toString());
        }
    }
}
