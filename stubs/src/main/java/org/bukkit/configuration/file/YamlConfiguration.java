// Stand-in of the Bukkit API (not the real thing): dotted paths over nested maps, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private Map<String, Object> root = new LinkedHashMap<String, Object>();
	private YamlConfiguration defaults;

	/** Empty when the file is missing. */
	public static YamlConfiguration loadConfiguration(File file){
		YamlConfiguration c = new YamlConfiguration();
		if(file.exists()){
			try(InputStream in = new FileInputStream(file)){
				c.load(in);
			}catch(IOException e){
				throw new UncheckedIOException(e);
			}
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	public void load(InputStream in){
		Object o = convert(new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8)), false);
		root = o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	/** Paths missing here are read from the defaults. */
	public void setDefaults(YamlConfiguration defaults){ this.defaults = defaults; }

	public YamlConfiguration options(){ return this; }

	/** With true, the defaults' paths missing here are copied in, so that save writes them. */
	public void copyDefaults(boolean copy){
		// The copy happens during this call, so defaults set afterwards are never copied. In
		// Bukkit, copyDefaults only sets an option that save reads later.
		if(copy && defaults != null){ merge(root, defaults.root); }
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from){
		for(Map.Entry<String, Object> e : from.entrySet()){
			Object mine = into.get(e.getKey());
			if(mine == null){
				into.put(e.getKey(), e.getValue());
			}else if(mine instanceof Map && e.getValue() instanceof Map){
				merge((Map<String, Object>) mine, (Map<String, Object>) e.getValue());
			}
		}
	}

	public Object get(String path){
		Object o = root;
		for(String key : path.split("\\.")){
			o = o instanceof Map ? ((Map<?, ?>) o).get(key) : null;
		}
		return o == null && defaults != null ? defaults.get(path) : o;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> m = root;
		for(int i = 0; i < keys.length - 1; i++){
			Object o = m.get(keys[i]);
			if(!(o instanceof Map)){ m.put(keys[i], o = new LinkedHashMap<String, Object>()); }
			m = (Map<String, Object>) o;
		}
		// A null value is stored as a null entry here, whereas Bukkit's set removes the key.
		m.put(keys[keys.length - 1], value);
	}

	/** The text of the value, also of one that is not a string. */
	public String getString(String path){
		Object o = get(path);
		return o == null ? null : o.toString();
	}

	public int getInt(String path){
		Object o = get(path);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public boolean getBoolean(String path){ return Boolean.TRUE.equals(get(path)); }

	/** A fresh list, empty when the path is missing. */
	public List<String> getStringList(String path){
		List<String> list = new ArrayList<String>();
		Object o = get(path);
		if(o instanceof List){
			for(Object x : (List<?>) o){ list.add(String.valueOf(x)); }
		}
		return list;
	}

	public void save(File file) throws IOException{
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)){
			new Yaml(options).dump(convert(root, true), w);
		}
	}

	/** Saving turns stacks into tagged maps, at any depth; loading turns those maps back into stacks. */
	private static Object convert(Object o, boolean saving){
		if(saving && o instanceof ItemStack){ o = ((ItemStack) o).serialize(); }
		if(o instanceof Map){
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for(Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()){ m.put(String.valueOf(e.getKey()), convert(e.getValue(), saving)); }
			return !saving && "ItemStack".equals(m.get("==")) ? ItemStack.deserialize(m) : m;
		}
		if(o instanceof List){
			List<Object> l = new ArrayList<Object>();
			for(Object x : (List<?>) o){ l.add(convert(x, saving)); }
			return l;
		}
		return o;
	}
}
