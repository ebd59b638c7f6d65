package cn.com.ixdato.travel_second_phase.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.prirarix.webservice.gis.service.gis;
import com.prirarix.webservice.gis.serviceimpl.GisImpl;

/**
 * Logs in to the GIS server (and its location server) off the UI thread, then hands the GIS
 * client to dealwithResponse, or calls dealwithResposeNull when there is none.
 */
public abstract class AbstractAsyncSender extends AsyncTask<GisImpl, Void, gis> {

	protected Context mContext;
	private String locServerIP;
	private int locServerPort;
	private String gisServerIP;
	private int gisServerPort;
	private String userName;
	private String pwd;

	public AbstractAsyncSender(Context context, String locServerIP, int locServerPort,
			String gisServerIP, int gisServerPort, String userName, String pwd) {
		this.mContext = context;
		this.locServerIP = locServerIP;
		this.locServerPort = locServerPort;
		this.gisServerIP = gisServerIP;
		this.gisServerPort = gisServerPort;
		this.userName = userName;
		this.pwd = pwd;
	}

	@Override
	protected gis doInBackground(GisImpl... params) {
		return GisImpl.getGis(locServerIP, locServerPort, gisServerIP, gisServerPort, userName, pwd);
	}

	@Override
	protected void onPostExecute(gis result) {
		if (result == null) {
			dealwithResposeNull();
		} else {
			dealwithResponse(result);
		}
	}

	protected abstract void dealwithResponse(gis response);

	protected abstract void dealwithResposeNull();
}
