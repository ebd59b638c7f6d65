/*
 * Declares two backend calls: the app configuration with its supported cities, and the terminal
 * map configurations.
 */
package cn.com.ixdato.travel.service;

import cn.com.ixdato.travel.model.Config;
import cn.com.ixdato.travel.model.MapConfig;

import java.util.List;

public interface ConfigService {

	/** 系统配置（支持的城市） */
	Config getConfig();

	/** 航站楼地图 */
	List<MapConfig> queryMapConfigs();
}
