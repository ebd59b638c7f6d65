/*
 * Lets the user pick a map config (shown as a terminal) and then one of its maps (shown as a
 * type), and loads the chosen map's image into a TouchView. Two drop-down ListViews drive the
 * choice. Their adapters wrap terminalNames and types directly, so changing those lists and
 * calling notifyDataSetChanged updates what is shown. currentMapConfig and currentMap hold the
 * selection that loadMap and the tile renderer read. The visibility flags mirror whether each
 * drop-down is open.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.model.MapConfig;
import cn.com.ixdato.travel.model.MapEntity;
import cn.com.ixdato.travel.model.MapLimit;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import com.calveno.readilyphoto.utils.TouchView;

import com.syledex.core.android.log.LogUtils;
import com.syledex.map.android.maps.mapgenerator.UrlMapRenderer;
import com.syledex.map.core.model.MapDefinition;
import com.syledex.map.core.model.Tile;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AirportMapActivity extends TravelBaseActivity {

	private static final String TAG = AirportMapActivity.class.getName();
	
	private TextView terminalValue;
	private TextView typeValue;
	private ListView terminalListView;
	private ListView typeListView;
	
	private List<String> terminalNames = new ArrayList<String>();
	private List<String> types = new ArrayList<String>();
	private List<MapConfig> mapConfigs;
	
	private ArrayAdapter<String> terminalAdapter;
	private ArrayAdapter<String> typeAdapter;
	
	private TouchView mapView;
	
	private LinearLayout mapActivityContainer;
	
	private MapConfig currentMapConfig;
	private MapEntity currentMap;
	
	/**
	 * Start false, matching drop-downs that onCreate never makes visible.
	 */
	private boolean isTerminalListShowing;
	private boolean isTypeListShowing;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		setContentView(R.layout.airport_map_layout);
		
		showHeaderTitle(R.string.airport_navi);
		showTopLeftButton(R.drawable.back_btn_bg);

		// onCreate expects at least one config whose map list is not empty, because the first
		// config and its first map are chosen without further checks.
		mapConfigs = helper.getMapConfigs();

		terminalValue = (TextView)findViewById(R.id.terminal_value);
		typeValue = (TextView)findViewById(R.id.type_value);
		terminalListView = (ListView)findViewById(R.id.terminal_list_view);
		terminalListView.setOnItemClickListener(onTerminalClickListener);
		
		if (mapConfigs != null && mapConfigs.size() != 0) {
			for(MapConfig mapConfig:mapConfigs) {
				terminalNames.add(mapConfig.getName());
			}
		}
		terminalAdapter = new ArrayAdapter<String>(this, R.layout.drop_down_list_item_layout, R.id.drop_item_text_value,terminalNames);
		terminalListView.setAdapter(terminalAdapter);
		// A non-empty terminalNames means mapConfigs has at least one entry, so index 0 is valid
		// here.
		if (terminalNames.size() > 0) {
			currentMapConfig = mapConfigs.get(0);
			terminalValue.setText(currentMapConfig.getName());
			refreshTypeList();
		}
		
		// The adapter wraps the same types list that refreshTypeList rewrites in place, so later
		// refreshes only need notifyDataSetChanged.
		typeAdapter = new ArrayAdapter<String>(this, R.layout.drop_down_list_item_layout, R.id.drop_item_text_value,types);
		typeListView = (ListView)findViewById(R.id.type_list_view);
		typeListView.setOnItemClickListener(onTypeClickListener);
		typeListView.setAdapter(typeAdapter);
		typeValue.setText(types.get(0));
		
		currentMap = currentMapConfig.getMaps().get(0);
		
		mapView = new TouchView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		mapActivityContainer = (LinearLayout)findViewById(R.id.map_activity_container);
		mapActivityContainer.addView(mapView, params);
		
		loadMap();
	}
	
	/**
	 * Only completion is handled: it reveals the view that loadMap hid, so a failed or cancelled
	 * load leaves the map hidden.
	 */
	ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	};
	
	
	private void loadMap() {
		// Hidden until the image arrives, so the previous map is not shown while the new one
		// loads.
		mapView.setVisibility(View.INVISIBLE);
		ImageLoadUtil.load_img_big(currentMap.getMapUrl(), mapView,mImageLoadingListener);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
	}

	public void terminalClick(View view) {
		// The flag is read before it flips, so a showing list is hidden and a hidden one is shown.
		terminalListView.setVisibility(isTerminalListShowing?View.INVISIBLE:View.VISIBLE);
		isTerminalListShowing = !isTerminalListShowing;
	}
	
	public void typeClick(View view) {
		typeListView.setVisibility(isTypeListShowing?View.INVISIBLE:View.VISIBLE);
		isTypeListShowing = !isTypeListShowing;
	}
	
	
	/**
	 * Rebuilds types in place from currentMapConfig's maps, in the same order, so a row position
	 * in the type list is also an index into getMaps().
	 */
	private void refreshTypeList() {
		types.clear();
		List<MapEntity> maps = currentMapConfig.getMaps();
		for(MapEntity map:maps) {
			types.add(map.getName());
		}
	}
	
	
	private AdapterView.OnItemClickListener onTerminalClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			terminalListView.setVisibility(View.INVISIBLE);
			isTerminalListShowing = false;
			// terminalNames was filled from mapConfigs in order, so the clicked position indexes
			// mapConfigs directly.
			currentMapConfig = mapConfigs.get(position);
			terminalValue.setText(currentMapConfig.getName());
			currentMap = currentMapConfig.getMaps().get(0);
			if (currentMap != null) {
				typeValue.setText(currentMap.getName());
				LogUtils.d("test","selected map:" + currentMap.getMapUrl());
				loadMap();
				// The type list is rebuilt before notifyDataSetChanged so the adapter redraws the
				// new config's map names.
				refreshTypeList();
				typeAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	private AdapterView.OnItemClickListener onTypeClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int positon,long id) {
			typeListView.setVisibility(View.INVISIBLE);
			terminalListView.setVisibility(View.INVISIBLE);
			isTypeListShowing = false;
			isTerminalListShowing = false;
			// Valid because types was built from this same config's maps in order.
			currentMap = currentMapConfig.getMaps().get(positon);
			if (currentMap != null) {
				typeValue.setText(currentMap.getName());
				LogUtils.d("test","selected map:" + currentMap.getMapUrl());
				loadMap();
			}
			
		}
	};

	/**
	 * Builds tile image URLs from currentMap's URL pattern and the MapDefinition registered for
	 * the tile's zoom level.
	 */
	private class AirportUrlMapRenderer extends UrlMapRenderer {

		@Override
		public String getTileImageUrl(Tile tile) {
			String url = null;
			MapDefinition mapDefinition = getMapDefinition(tile.zoomLevel);

			// Tiles past the grid's right or bottom edge, or left of column zero, get a null URL.
			if (tile.tileX < 0
					|| tile.tileX > mapDefinition.getTileXCount() - 1
					|| tile.tileY > mapDefinition.getTileYCount() - 1) {
				return url;
			}
			// Tiles are numbered row by row from 1. With 4 columns, tile (x=1, y=2) gets 2*4+1+1 =
			// 10 and tile (0,0) gets 1, formatted "%02d" as "10" and "01".
			long imageIndex = tile.tileY * mapDefinition.getTileXCount()
					+ tile.tileX + 1;
			if (imageIndex >= 1) {
				String fileName = String.format("%02d", imageIndex);
				// The map URL is a format pattern that takes the zoom level and then the two-digit
				// file name.
				url = String.format(currentMap.getMapUrl(), tile.zoomLevel,
						fileName);
				LogUtils.d(TAG, url);
			}
			return url;
		}

		@Override
		public int getMapId() {
			return (Integer) currentMap.getId();
		}

	}
	
	// 根据机场地图配置信息进行初始化
		private AirportUrlMapRenderer initMapRenderer() {
			// The start level rises to 2 only when more than one zoom level exists and the screen
			// density exceeds 1.5.
			int startZoomLevel = 1;
			int maxZoomLevel = currentMap.getMapMaxZoomLevel();
			if (maxZoomLevel > 1) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				if (metrics.density > 1.5)
					startZoomLevel = 2;
			}
			AirportUrlMapRenderer urlMapRenderer = new AirportUrlMapRenderer();
			urlMapRenderer.setStartZoomLevel(startZoomLevel);
			urlMapRenderer.setMaxZoomLevel(maxZoomLevel);
			List<MapLimit> mapLimits = currentMap.getLimits();
			// Limit i sets the size for zoom level i+1. With a max level of 3, limits 0 to 2
			// define levels 1 to 3, so getLimits() needs at least maxZoomLevel entries.
			for (int i = 0; i < maxZoomLevel; i++) {
				int mapWidth = mapLimits.get(i).getWidth();
				int mapHeight = mapLimits.get(i).getHeight();

				MapDefinition mapDefinition = new MapDefinition();
				mapDefinition.setWidth(mapWidth);
				mapDefinition.setHeight(mapHeight);
				urlMapRenderer.putMapDefinition(i + 1, mapDefinition);
			}

			return urlMapRenderer;
		}
}
