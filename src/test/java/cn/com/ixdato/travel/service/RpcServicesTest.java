/*
 * Checks the service classes' results for the app config, map configs, login, weather and followed
 * flights, and checks that posts through MyhttpClient share the login session with those services.
 * The TravelApplicationHelper singleton carries the application, city id and online mode between
 * the test and the services. setUp binds it before each test, and tearDown turns online mode back
 * on so an offline test does not carry into the next one. Asynchronous MyhttpClient calls are
 * awaited with waitFor, which polls a one-element array that the response handler writes.
 */
package cn.com.ixdato.travel.service;

import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.model.MapConfig;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.service.FlightServiceImpl;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.modules.weather.Weather;
import cn.com.ixdato.travel.modules.weather.service.WeatherServiceImpl;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syledex.core.android.rpc.RpcException;
import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;
import com.syledex.core.android.rpc.v2.RpcBaseServiceImpl.ReadCacheStrategy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// The cache reads the time through the sandbox clock, which ShadowSystemClock moves on.
@Config(instrumentedPackages = "com.syledex.core.android.rpc.v2")
public class RpcServicesTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * The singleton outlives each test, so anything set on it (city id, online mode) stays unless
	 * a test resets it.
	 */
	private TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Robolectric gives each test a fresh application, while the helper keeps the one from an
		// earlier test unless it is set again here.
		helper.setApplication(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// cachedQueriesFollowStrategyAndLifetime ends offline, and restoring online mode keeps
		// later tests going to the server.
		helper.setOnlineMode(true);
	}

	@Test
	public void configAndMapsComeFromServer() {
		ConfigServiceImpl service = new ConfigServiceImpl();
		// The codes are compared as one list string, so both the order and the count matter: four
		// codes in this order.
		assertEquals("[XMN, FOC, WUS, LCX]", codes(service));
		List<MapConfig> maps = service.queryMapConfigs();
		assertEquals("T3航站楼", maps.get(0).getName());
		// The first config's first map carries exactly two limits.
		assertEquals(2, maps.get(0).getMaps().get(0).getLimits().size());
		assertEquals("[T3航站楼, T4航站楼]", names(maps));
	}

	@Test
	public void mapConfigsAreThoseOfTheCitySent() throws Exception {
		// A one-element array lets the anonymous handler set a flag that the waitFor lambda reads,
		// because both can capture only effectively final locals.
		final boolean[] sent = new boolean[1];
		RequestParams params = new RequestParams();
		params.put("cityid", "2");
		// As the home screen sends a city switch before it fetches the map configs again.
		MyhttpClient.post(context, "/api/sendCurrentCity.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				sent[0] = true;
			}
		});
		// This blocks until onSuccess has run. Without it, the next query could race the city
		// switch and return the earlier city's configs.
		waitFor(() -> sent[0]);
		// After the switch to city 2, a single terminal comes back, against the two in
		// configAndMapsComeFromServer.
		assertEquals("[T1航站楼]", names(new ConfigServiceImpl().queryMapConfigs()));
	}

	/**
	 * Joins the names in list order in List.toString form, e.g. [T3航站楼, T4航站楼]. An empty list
	 * gives [].
	 */
	private static String names(List<MapConfig> maps) {
		List<String> names = new ArrayList<String>();
		for (MapConfig map : maps) {
			names.add(map.getName());
		}
		return names.toString();
	}

	@Test
	public void loginReturnsMemberOrServerException() {
		MemberServiceImpl service = new MemberServiceImpl();
		// With the right password, the service returns a filled Member: id, name, phone and gender
		// are all checked in one string.
		Member member = service.login(member("zhangsan", "123456"), context);
		assertEquals("1001 张三 13800000001 1", member.getId() + " " + member.getName() + " "
				+ member.getTel() + " " + member.getGender());
		// A wrong password and an unknown user both come back as RpcException, and only the
		// message tells them apart.
		assertEquals("InvalidPasswordException", assertThrows(RpcException.class,
				() -> service.login(member("zhangsan", "x"), context)).getMessage());
		assertEquals("InvalidUsernameException", assertThrows(RpcException.class,
				() -> service.login(member("nobody", "x"), context)).getMessage());
	}

	@Test
	public void weatherOfCurrentCityTodayFirst() {
		// queryWeather takes no city argument, so the city it reports on is the one set on the
		// helper here.
		helper.setCityId(2);
		List<Weather> weathers = new WeatherServiceImpl(context).queryWeather();
		// There are four entries. The first carries a current temperature, and the next one
		// carries a max/min range.
		assertEquals(4, weathers.size());
		assertEquals("21 多云", weathers.get(0).getCurrentTemp() + " " + weathers.get(0).getWeatherName());
		assertEquals("阴 23/16", weathers.get(1).getWeatherName() + " " + weathers.get(1).getMaxTemp()
				+ "/" + weathers.get(1).getMinTemp());
	}

	@Test
	public void cachedQueriesFollowStrategyAndLifetime() {
		helper.setCityId(1);
		FlightServiceImpl flights = new FlightServiceImpl();
		// This has a cache entry with a ten-minute lifetime, next to the service's own follow
		// query.
		CacheFirstFollows cacheFirst = new CacheFirstFollows();
		follow(flights, 101, true);
		// The first cache-first read fills the cache with [101].
		assertEquals("[101]", ids(cacheFirst.query()));
		follow(flights, 102, true);
		// 102 is followed now, but READ_CACHE_FIRST still answers with the cached [101].
		assertEquals("[101]", ids(cacheFirst.query()));
		// 11 minutes is past the 10-minute lifetime, so the next query goes to the server and sees
		// both flights.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
		assertEquals("[101, 102]", ids(cacheFirst.query()));

		// queryFollowedFlights shows each follow and unfollow at once, unlike the cache-first
		// query.
		assertEquals("[101, 102]", ids(flights.queryFollowedFlights()));
		follow(flights, 101, false);
		assertEquals("[102]", ids(flights.queryFollowedFlights()));
		follow(flights, 102, false);
		// When offline, the query answers [102], the last result it returned, although 102 was
		// unfollowed just before.
		helper.setOnlineMode(false);
		assertEquals("[102]", ids(flights.queryFollowedFlights()));
	}

	@Test
	public void myhttpClientSharesTheRpcSession() throws Exception {
		// The login goes only through the RPC service. The raw MyhttpClient post below still
		// returns followed flight 101, so the session reaches that client.
		new MemberServiceImpl().login(member("zhangsan", "123456"), context);
		final String[] reply = new String[1];
		RequestParams params = new RequestParams();
		params.put("cityId", "1");
		MyhttpClient.post(context, "/api/follow/query.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				reply[0] = new String(body);
			}
		});
		waitFor(() -> reply[0] != null);
		// Reads recordset[0].id straight from the raw JSON reply.
		assertEquals(101, new JSONObject(reply[0]).getJSONArray("recordset").getJSONObject(0).getInt("id"));
	}

	/** The followed flights through READ_CACHE_FIRST with a 10 minute lifetime. */
	private static class CacheFirstFollows extends TravelBaseService {
		/**
		 * The empty map sends no params. The trailing 10 is the ten-minute lifetime, and the
		 * 11-minute clock advance in the test is chosen to pass it.
		 */
		List<Flight> query() {
			return query("/api/follow/query.shtml", new HashMap<String, String>(),
					new IntegerEntityJsonResponseHandler<Flight>() {
						@Override
						protected Flight parse(JSONObject json) {
							// Nothing is read from json here; the test compares only getId of the
							// results.
							return new Flight();
						}
					}, ReadCacheStrategy.READ_CACHE_FIRST, 10);
		}
	}

	private static Member member(String username, String password) {
		Member member = new Member();
		member.setUsername(username);
		member.setPassword(password);
		return member;
	}

	private static String codes(ConfigServiceImpl service) {
		List<String> codes = new ArrayList<String>();
		service.getConfig().getCities().forEach(c -> codes.add(c.getAirportCode()));
		return codes.toString();
	}

	private static String ids(List<Flight> flights) {
		List<Integer> ids = new ArrayList<Integer>();
		flights.forEach(f -> ids.add(f.getId()));
		return ids.toString();
	}

	/**
	 * Builds a param that carries only the flight id, then follows or unfollows according to the
	 * flag.
	 */
	private static void follow(FlightServiceImpl service, int flightId, boolean follow) {
		FlightQueryParam param = new FlightQueryParam();
		param.setFlightId(flightId);
		if (follow) {
			service.followFlight(param);
		} else {
			service.unfollowFlight(param);
		}
	}
}
