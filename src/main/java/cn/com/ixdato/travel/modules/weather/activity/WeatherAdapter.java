/*
 * Binds forecast Weather items to list rows, showing max and min temperature, the date and a small
 * icon picked by weather type. initViewHolder finds a row's four views once, and fillViewHolder
 * writes the item at a position into them.
 */
package cn.com.ixdato.travel.modules.weather.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.weather.Weather;

import com.syledex.android.widgets.ViewHolderArrayAdapter;

import java.util.List;

public class WeatherAdapter extends ViewHolderArrayAdapter<WeatherAdapter.WeatherViewHolder, Weather> {

    /**
     * Small icons indexed by Weather.getType(), in the same order as the large icons in
     * WeatherActivity; for example, type 4 uses thunder_rain_s.
     */
    private final int[] weatherIconResource = { R.drawable.sun_s,
                                                R.drawable.cloud_s,
                                                R.drawable.overcast_s,
                                                R.drawable.rain_s,
                                                R.drawable.thunder_rain_s,
                                                R.drawable.wind_s,
                                                R.drawable.snow_s,
                                                R.drawable.fog_s
                                              };

    public WeatherAdapter(Context context, int resourceId, List<Weather> data) {
        super(context, resourceId, data);
    }

    @Override
    protected void fillViewHolder(WeatherViewHolder holder, int position) {
        Weather weather = this.getItem(position);
        holder.maxTempValue.setText(weather.getMaxTemp());
        holder.minTempValue.setText(weather.getMinTemp());
        // The date string fills the view named for the weekday.
        holder.weekDayValue.setText(weather.getDate());
        int type = weather.getType();
        // Types at or beyond 8 skip setImageResource, leaving whatever icon the row's view already
        // shows.
        if(type < this.weatherIconResource.length){
            holder.weatherImage.setImageResource(this.weatherIconResource[type]);
        }
    }

    @Override
    protected WeatherViewHolder initViewHolder(View itemView) {
        WeatherViewHolder holder = new WeatherViewHolder();
        holder.maxTempValue = (TextView) itemView.findViewById(R.id.forcast_max_temp_value);
        holder.minTempValue = (TextView) itemView.findViewById(R.id.forcast_min_temp_value);
        holder.weekDayValue = (TextView) itemView.findViewById(R.id.weekday_value);
        holder.weatherImage = (ImageView) itemView.findViewById(R.id.forcast_weather_icon);
        return holder;
    }

    public class WeatherViewHolder extends ViewHolderArrayAdapter.ViewHolder {
        TextView minTempValue, maxTempValue, weekDayValue;
        ImageView weatherImage;
    }

}
