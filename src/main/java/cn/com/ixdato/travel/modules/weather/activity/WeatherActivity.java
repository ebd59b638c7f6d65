/*
 * Shows current weather and a forecast list inside a slideout panel that opens as soon as the
 * activity is created and closes on a rightward fling. onCreate binds the views, writes today's
 * date and the current city, and attaches WeatherAdapter to forcastList. It then shows weather
 * cached on helper, or starts queryWeatherWorker when nothing is cached. The worker's callback
 * fills the same views and list, caching the results on helper. Touches on the cover, the
 * placeholder and the activity itself all feed one GestureDetector, whose onFling does the
 * closing.
 */
package cn.com.ixdato.travel.modules.weather.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.weather.Weather;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;
import com.korovyansk.android.slideout.SlideoutHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeatherActivity extends TravelBaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener  {

    private static final String TAG = WeatherActivity.class.getName();

    private ListView forcastListView;

    private View sideView;

    private View holderView;

    private SlideoutHelper slideOutHelper;

    private GestureDetector gestureDetector;

    private WeatherAdapter adapter;

    private ImageView currentWeatherImage;

    private TextView minTempValue, maxTempValue, currentTempValue, weatherValue,
            cityNameValue, dateValue;

    /**
     * Large icons indexed by Weather.getType(): type 0 uses sun_l, 3 uses rain_l and 7 uses fog_l.
     * WeatherAdapter keeps small icons in the same order.
     */
    private final int[] weatherResourceIds = {  R.drawable.sun_l,
                                                R.drawable.cloud_l,
                                                R.drawable.overcast_l,
                                                R.drawable.rain_l,
                                                R.drawable.thunder_rain_l,
                                                R.drawable.wind_l,
                                                R.drawable.snow_l,
                                                R.drawable.fog_l
                                              };

    /**
     * The adapter holds this list, so rows change by mutating it and then calling
     * notifyDataSetChanged.
     */
    private List<Weather> forcastList = new ArrayList<Weather>();

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.weather_slideout);
        // The activity is its own gesture listener, so the detector calls the onDown and onFling
        // methods below.
        this.gestureDetector = new GestureDetector(this);
        this.sideView = this.findViewById(R.id.slidedout_cover);
        this.holderView = this.findViewById(R.id.slideout_placeholder);
        // Both views forward their touches to the detector through onTouch, so a fling on either
        // can close the slideout.
        this.sideView.setOnTouchListener(this);
        this.holderView.setOnTouchListener(this);
        // The slideout is activated and opened straight away, so the weather panel shows as soon
        // as the screen starts.
        slideOutHelper = new SlideoutHelper(this, true);
        slideOutHelper.activate();
        slideOutHelper.open();
        this.currentWeatherImage = (ImageView) findViewById(R.id.current_weather_icon);
        this.weatherValue = (TextView) findViewById(R.id.weather_name_value);
        this.minTempValue = (TextView) findViewById(R.id.min_temp_value);
        this.maxTempValue = (TextView) findViewById(R.id.max_temp_value);
        this.currentTempValue = (TextView) findViewById(R.id.current_temp_value);
        this.cityNameValue = (TextView) findViewById(R.id.city_name_value);
        this.cityNameValue.setText(this.helper.getCurrentCityName());
        this.dateValue = (TextView) findViewById(R.id.date_value);
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so one is added; for example, January gives 0 + 1 = "1".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        this.dateValue.setText(this.getString(R.string.date_value_text, year, month, day));
        this.adapter = new WeatherAdapter(this, R.layout.weather_list_item_layout, this.forcastList);
        this.forcastListView = (ListView) findViewById(R.id.forcast_list);
        this.forcastListView.setAdapter(this.adapter);
        // Weather cached on helper avoids a query. The worker runs only when nothing is cached.
        this.currentWeather = this.helper.getCurrentWeather();
        if(currentWeather != null){
            this.fillCurrentWeather(currentWeather);
            this.forcastList.addAll(this.helper.getForcastWeatherList());
            this.adapter.notifyDataSetChanged();
        }else{
            this.executeTask(this.queryWeatherWorker, false);
        }
    }

    @Override
    protected void onCityChange() {
        // A city change always refetches, passing true where onCreate passes false.
        this.executeTask(this.queryWeatherWorker, true);
    }

    @Override
    public void fillTopWeather(Weather weather) {

    }

    private void fillCurrentWeather(Weather weather) {
        int type = weather.getType();
        // Types 0 to 7 pick an icon. Any higher type skips setImageResource and leaves the current
        // image in place.
        if(type < this.weatherResourceIds.length){
            this.currentWeatherImage.setImageResource(this.weatherResourceIds[type]);
        }
        this.currentTempValue.setText(weather.getCurrentTemp());
        this.minTempValue.setText(weather.getMinTemp());
        this.maxTempValue.setText(weather.getMaxTemp());
        this.weatherValue.setText(weather.getWeatherName());
    }

    private AsyncWorker<List<Weather>> queryWeatherWorker = new AsyncWorker<List<Weather>>(){

        @Override
        public List<Weather> execute() throws Exception {
            return weatherService.queryWeather();
        }

        @Override
        public void callback(List<Weather> weathers) throws Exception {
            // A null or empty reply leaves the screen unchanged. For example, a 5-entry reply
            // gives one current weather and 4 forecast rows.
            if( weathers != null && weathers.size() != 0){
                Weather weather = weathers.get(0);
                // Caching the current weather and forecast on helper lets the next onCreate skip
                // the query.
                helper.setCurrentWeather(weather);
                fillCurrentWeather(weather);
                // Cleared first so a refetch after a city change replaces the old rows instead of
                // appending to them.
                forcastList.clear();
                // the first entry is today's weather, the rest is the forecast
                forcastList.addAll(weathers.subList(1, weathers.size()));
                adapter.notifyDataSetChanged();
                helper.setForcastWeatherList(forcastList);
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        LogUtils.d(TAG, "on touch");
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 is the down event and e2 the up event. A swipe from x=100 to x=300 gives 100 - 300 =
        // -200, a rightward fling, which closes the slideout. Leftward flings also return true but
        // do nothing.
        if (e1.getX() - e2.getX() < 0.0F){
            slideOutHelper.close();
        }
        return true;
    }
    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        LogUtils.d(TAG, "Scroll");
        return false;
    }
    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        LogUtils.d(TAG, "singletapup");
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        LogUtils.d(TAG, "on touch event");
        return gestureDetector.onTouchEvent(evt);
    }
}
