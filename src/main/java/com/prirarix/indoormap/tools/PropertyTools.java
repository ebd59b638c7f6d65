/*
 * Loads netconfig.properties once, from this class's own classpath package, and caches it in a
 * static field; other code, such as the GridWide lookup, reads settings through getConfigs.
 */
package com.prirarix.indoormap.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * @category special jar for read the property file
 */
public class PropertyTools {
	private static Properties infoProperties;
	
	private static PropertyTools instance =new PropertyTools();
	
	public PropertyTools(){
	}
	
	/**
	 * Returns the cached field directly, which is null until getConfigs has loaded it.
	 */
	public Properties getPropertis(){
		return infoProperties;
	}
	
	public static PropertyTools getInstance(){
		return instance;
	}
	
	public static boolean generateOfflinePropertis(Properties p) throws IOException{
		  // Writes to a fixed path relative to the working directory, creating parent folders
		  // first.
		  File file = new File("src/com/prirarix/indoormap/tools/Offline.properties");
		  file.getParentFile().mkdirs();
		  FileWriter out = new FileWriter(file);
		  p.store(out,"Offline.properties");
		  out.flush();
		  out.close();
		return p.size()>0?true:false;
	}
	
	/**
	 * a static method to get the property file
	 * @return
	 */
	public static Properties getConfigs() {
		try{	
			if (infoProperties == null) {
						InputStream in = 
								PropertyTools.class
								.getResourceAsStream("netconfig.properties");
						Properties loaded = new Properties();
						loaded.load(in);
						in.close();
						// Assigned only after a full load, so a failed load is not cached: the
						// caller gets an empty Properties and the next call tries again.
						infoProperties = loaded;
			}
		}catch(Exception e){
			e.printStackTrace();
			return new Properties();
		}
		return infoProperties;
	}


}
