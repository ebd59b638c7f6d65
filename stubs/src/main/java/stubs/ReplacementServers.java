// Stands in for every host the app calls that can't be had here: starts the replacement servers on
// this machine and points the app's host settings at them. Used by the tests and by the start.
package stubs;

import cn.com.ixdato.travel.modules.flight.activity.FlightStateListFragment;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.ServiceActivity;
import cn.com.ixdato.travel_second_phase.a_key_wifi.ConnectWifiActivity;
import cn.com.ixdato.travel_second_phase.lost_found.LostAdapter;
import cn.com.ixdato.travel_second_phase.lost_found.LostListActivity;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;

import com.calveno.readilyphoto.utils.UrlConfig;
import com.prirarix.indoormap.algorithm.FileClient;
import com.prirarix.sdkdemo.constant.Const;
import com.prirarix.webservice.gis.test.GisServiceTest;
import com.syledex.push.android.Constants;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import stubs.api.ApiServer;
import stubs.api.CommunityApi;
import stubs.api.ConfigApi;
import stubs.api.DeviceApi;
import stubs.api.ExternalApi;
import stubs.api.FlightApi;
import stubs.api.HomeApi;
import stubs.api.MemberApi;
import stubs.api.ModulesApi;
import stubs.api.SecondApi;
import stubs.api.ServiceApi;
import stubs.api.TravelApi;
import stubs.indoor.GisApi;
import stubs.indoor.IndoorData;
import stubs.indoor.IndoorLocServer;
import stubs.push.XmppServer;

public class ReplacementServers {

	/** Seed data of the servers. */
	public static File dataDir = new File("stubs/data");

	/** The one HTTP server: every HTTP host of the app. */
	public final ApiServer api;
	/** The location server (LSA over UDP and TCP). */
	public final IndoorLocServer ls;
	/** The MQTT broker of the flight-status push (Moquette). */
	public final Server mqtt;
	/** The XMPP server of the push host (prosody). */
	public final XmppServer xmpp;

	private ReplacementServers(ApiServer api, IndoorLocServer ls, Server mqtt, XmppServer xmpp) {
		this.api = api;
		this.ls = ls;
		this.mqtt = mqtt;
		this.xmpp = xmpp;
	}

	/** Starts every server on a free port. */
	public static ReplacementServers start() throws IOException {
		return start(0);
	}

	/**
	 * Starts the HTTP server on apiPort (0 = a free port) and the location server on a free port, and
	 * sets the app's HTTP hosts to the one and its location server to the other.
	 */
	public static ReplacementServers start(int apiPort) throws IOException {
		IndoorData indoor;
		IndoorLocServer ls;
		try {
			indoor = new IndoorData(new File(dataDir, "indoor"));
			ls = IndoorLocServer.start(0, indoor);
		} catch (Exception e) {
			throw new IOException(e);
		}
		MemberApi members = new MemberApi();
		ApiServer api = new ApiServer(apiPort, new File(dataDir, "api"))
				.add(new ConfigApi())
				.add(members)
				.add(new DeviceApi())
				.add(new HomeApi())
				.add(new FlightApi())
				.add(new GisApi(indoor))
				.add(new ExternalApi())
				.add(new ServiceApi())
				.add(new ModulesApi())
				.add(new SecondApi(members))
				.add(new TravelApi(members))
				.add(new CommunityApi());
		api.start();
		Properties broker = new Properties();
		broker.setProperty("host", "127.0.0.1");
		broker.setProperty("port", "0");
		broker.setProperty("persistence_enabled", "false");
		broker.setProperty("telemetry_enabled", "false");
		Server mqtt = new Server();
		mqtt.startServer(new MemoryConfig(broker));
		XmppServer xmpp = XmppServer.start("127.0.0.1");
		String host = "http://127.0.0.1:" + api.getPort();
		Urls.API_HOST = host;
		Urls.IMG_URL = host;
		Urls.PRIRARIX_API = host + "/wmc/open/api";
		MyhttpClient.SECOND_HOST = host;
		UrlConfig.IP = host + ExternalApi.REPORTS;
		ConnectWifiActivity.PORTAL = host;
		ServiceActivity.GUIDE_HOST = host;
		FlightStateListFragment.WEATHER_API = host;
		LostAdapter.IMG_HOST = host;
		LostListActivity.IMG_HOST = host;
		Constants.API_SCHEMA = host + "/api";
		Constants.PUSH_HOST = "127.0.0.1";
		Constants.PUSH_PORT = xmpp.getPort();
		Urls.MQTT_HOST = "127.0.0.1";
		Urls.MQTT_PORT = mqtt.getPort();
		Const.gisIp = "127.0.0.1";
		Const.serviceGisIp = "127.0.0.1";
		Const.gisPort = api.getPort();
		GisServiceTest.gisIPback = "127.0.0.1";
		GisServiceTest.portback = api.getPort();
		Const.lsIp = "127.0.0.1";
		Const.lsPort = ls.getPort();
		GisServiceTest.gisIP = "127.0.0.1";
		GisServiceTest.port = ls.getPort();
		FileClient.SERVERIP = "127.0.0.1";
		com.prirarix.indoormap.common.Constants.ALIYUN_IP = "127.0.0.1";
		return new ReplacementServers(api, ls, mqtt, xmpp);
	}

	public int getApiPort() {
		return api.getPort();
	}

	public void stop() {
		api.stop();
		mqtt.stopServer();
		xmpp.stop();
	}

	/** Starts the servers (API port from the first argument, else a free one) and keeps them running. */
	public static void main(String[] args) throws IOException {
		ReplacementServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("HTTP server (API, GIS): http://127.0.0.1:" + servers.getApiPort());
		System.out.println("Location server (UDP/TCP): 127.0.0.1:" + servers.ls.getPort());
		System.out.println("MQTT broker: 127.0.0.1:" + servers.mqtt.getPort());
		System.out.println("XMPP server: 127.0.0.1:" + servers.xmpp.getPort());
	}
}
