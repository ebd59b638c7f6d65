// Stands in for every host the app calls that can't be had here: starts the replacement servers on
// this machine and points the app's host settings at them. Used by the tests and by the start.
package stubs;

import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;

import com.calveno.readilyphoto.utils.UrlConfig;
import com.prirarix.indoormap.algorithm.FileClient;
import com.prirarix.sdkdemo.constant.Const;
import com.syledex.push.android.Constants;

import java.io.File;
import java.io.IOException;

import stubs.api.ApiServer;
import stubs.api.ConfigApi;
import stubs.api.DeviceApi;
import stubs.api.MemberApi;
import stubserver.IndoorData;
import stubserver.IndoorGisServer;
import stubserver.IndoorLocServer;

public class ReplacementServers {

	/** Seed data of the servers. */
	public static File dataDir = new File("stubs/data");

	public final ApiServer api;

	private ReplacementServers(ApiServer api) {
		this.api = api;
	}

	/** Starts every server on a free port. */
	public static ReplacementServers start() throws IOException {
		return start(0);
	}

	/** Starts the API server on apiPort (0 = a free port) and sets the app's hosts to it. */
	public static ReplacementServers start(int apiPort) throws IOException {
		ApiServer api = new ApiServer(apiPort, new File(dataDir, "api"))
				.add(new ConfigApi())
				.add(new MemberApi())
				.add(new DeviceApi());
		api.start();
		String host = "http://127.0.0.1:" + api.getPort();
		Urls.API_HOST = host;
		Urls.IMG_URL = host;
		Urls.PRIRARIX_API = host + "/wmc/open/api";
		MyhttpClient.SECOND_HOST = host;
		UrlConfig.IP = host + "/easyphoto";
		Constants.API_SCHEMA = host + "/api";
		Constants.PUSH_HOST = "127.0.0.1";
		// The location and GIS servers set their ports when they start.
		Const.lsIp = "127.0.0.1";
		Const.gisIp = "127.0.0.1";
		Const.serviceGisIp = "127.0.0.1";
		FileClient.SERVERIP = "127.0.0.1";
		com.prirarix.indoormap.common.Constants.ALIYUN_IP = "127.0.0.1";
		try {
			IndoorData indoor = new IndoorData(new File(dataDir, "indoor"));
			Const.lsPort = IndoorLocServer.start(0, indoor).getPort();
			Const.gisPort = IndoorGisServer.start(0, indoor).getPort();
		} catch (Exception e) {
			throw new IOException(e);
		}
		return new ReplacementServers(api);
	}

	public int getApiPort() {
		return api.getPort();
	}

	public void stop() {
		api.stop();
	}

	/** Starts the servers (API port from the first argument, else a free one) and keeps them running. */
	public static void main(String[] args) throws IOException {
		ReplacementServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API server: http://127.0.0.1:" + servers.getApiPort());
		System.out.println("Location server (UDP/TCP): 127.0.0.1:" + Const.lsPort + ", GIS: http://127.0.0.1:" + Const.gisPort);
	}
}
