// Stand-in of the Bukkit API (not the real thing): the base of a plug-in that the stand-in server loads.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
	private Server server;
	private File dataFolder;
	private Logger logger;
	private YamlConfiguration config;

	/** Called by the server before onEnable: the plug-in's data lives in plugins/<name>/ under the server's folder. */
	public void init(final Server server, String name, File dataFolder){
		this.server = server;
		this.dataFolder = dataFolder;
		logger = new Logger(name, null){
			@Override
			public void log(LogRecord r){ server.print("[" + getName() + "] " + r.getMessage()); }
		};
	}

	public Server getServer(){ return server; }

	public File getDataFolder(){ return dataFolder; }

	public Logger getLogger(){ return logger; }

	/** config.yml of the data folder, with the bundled config.yml as defaults. */
	public YamlConfiguration getConfig(){
		if(config == null){ reloadConfig(); }
		return config;
	}

	public void reloadConfig(){
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		YamlConfiguration defaults = new YamlConfiguration();
		try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")){
			if(in != null){ defaults.load(in); }
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
		config.setDefaults(defaults);
	}

	public void saveConfig(){
		try{
			getConfig().save(new File(dataFolder, "config.yml"));
		}catch(IOException e){
			logger.severe("Could not save config.yml: " + e);
		}
	}

	public void onEnable(){}

	public void onDisable(){}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){ return false; }
}
