/*
 * Picks the Guice module class by reflection from a server info string: text containing "Google
 * App Engine" selects the GAE module, anything else the default one.
 */
package be.tallenex.server;

import be.tallenex.common.util.ClassUtility;

import com.google.inject.Module;

public class ServerModuleFactory {

	public static Module createServerModule(String serverInfo) {
		if(serverInfo.contains("Google App Engine")) {
			return (Module) ClassUtility.createInstance("be.tallenex.server.GAEServerModule");
		} else {
			return (Module) ClassUtility.createInstance("be.tallenex.server.DefaultServerModule");
		}
	}

}
