// Stand-in of the Bukkit API (not the real thing): hands events to the registered @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> handlers = new ArrayList<Method>();

	/**
	 * The plugin argument, priority and ignoreCancelled are ignored, unlike Bukkit.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin){
		for(Method m : listener.getClass().getMethods()){
			if(m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1){
				listeners.add(listener);
				handlers.add(m);
			}
		}
	}

	/** Calls every handler that takes this kind of event. */
	public void callEvent(Object event) throws ReflectiveOperationException{
		for(int i = 0; i < handlers.size(); i++){
			// Handler exceptions propagate wrapped; Bukkit logs them.
			if(handlers.get(i).getParameterTypes()[0].isInstance(event)){ handlers.get(i).invoke(listeners.get(i), event); }
		}
	}
}
