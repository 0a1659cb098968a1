// Stand-in of a game server (not the real thing): loads one plug-in, gives it players, commands and clicks typed at its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private static final String LINES = "Lines: join <player> [permission ...] | give <player> <item id> [amount] | "
			+ "cmd <player|console> <label> [args ...] | click <player> <slot> [left|right] | look <player> | stop";
	private final File folder, pluginPath;
	private final PrintStream out;
	private final StringBuilder said = new StringBuilder();
	private final CommandSender console = this::print;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Command> commands = new ArrayList<Command>();
	private URLClassLoader loader;
	private JavaPlugin plugin;
	private String name;

	/** folder holds plugins/; pluginPath is the plug-in's jar or classes folder; out may be null. */
	public Server(File folder, File pluginPath, PrintStream out){
		this.folder = folder;
		this.pluginPath = pluginPath;
		this.out = out;
	}

	/** Loads the plug-in through a class loader of its own, which takes its classes before its parent's, and enables it. */
	@SuppressWarnings("unchecked")
	public void start() throws Exception{
		Bukkit.setServer(this);
		loader = new URLClassLoader(new URL[]{pluginPath.toURI().toURL()}, Server.class.getClassLoader()){
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException{
				Class<?> c = findLoadedClass(className);
				if(c == null){
					try{
						c = findClass(className);
					}catch(ClassNotFoundException e){
						return super.loadClass(className, resolve);
					}
				}
				return c;
			}

			@Override
			public URL getResource(String resource){
				URL u = findResource(resource);
				return u != null ? u : super.getResource(resource);
			}
		};
		Map<String, Object> description;
		try(InputStream in = loader.getResourceAsStream("plugin.yml")){
			description = new Yaml().load(in);
		}
		name = (String) description.get("name");
		for(Map.Entry<String, Map<String, Object>> c : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()){
			Object aliases = c.getValue().get("aliases");
			// A command without usage gets the text "null" here, whereas Bukkit keeps its default
			// usage of a slash and the name.
			commands.add(new Command(c.getKey(), String.valueOf(c.getValue().get("usage")),
					aliases instanceof List ? (List<String>) aliases : aliases == null ? Collections.<String>emptyList() : Collections.singletonList(aliases.toString())));
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins" + File.separator + name));
		print("[" + name + "] Enabling " + name + " v" + description.get("version"));
		plugin.onEnable();
	}

	/** Disables the plug-in, which saves its data. */
	public void stop() throws IOException{
		if(plugin != null){
			print("[" + name + "] Disabling " + name);
			plugin.onDisable();
			plugin = null;
			loader.close();
		}
	}

	/** Runs one console line and returns what it printed. */
	public String step(String line){
		int mark = said.length();
		String[] w = line.trim().split("\\s+");
		Player p = w.length > 1 ? getPlayer(w[1]) : null;
		try{
			if(w[0].equals("join") && w.length > 1){
				p = new Player(w[1], new HashSet<String>(Arrays.asList(w).subList(2, w.length)), console);
				players.put(w[1].toLowerCase(), p);
				pluginManager.callEvent(new PlayerJoinEvent(p));
			}else if(w[0].equals("stop")){
				stop();
			}else if(w[0].equals("cmd") && w.length > 2 && (p != null || w[1].equals("console"))){
				command(p != null ? p : console, w[2], Arrays.copyOfRange(w, 3, w.length));
			}else if(w[0].equals("give") && w.length > 2 && p != null){
				Material m = Material.getMaterial(Integer.parseInt(w[2]));
				if(m == null){ print("No item has the id " + w[2]); }
				else{ p.getInventory().addItem(new ItemStack(m, w.length > 3 ? Integer.parseInt(w[3]) : 1)); }
			}else if(w[0].equals("click") && w.length > 2 && p != null){
				click(p, Integer.parseInt(w[2]), w.length > 3 && w[3].equalsIgnoreCase("right") ? ClickType.RIGHT : ClickType.LEFT);
			}else if(w[0].equals("look") && p != null){
				look(p);
			}else{
				print(p == null && w.length > 1 && Arrays.asList("cmd", "give", "click", "look").contains(w[0]) ? w[1] + " is not online" : LINES);
			}
		}catch(Exception e){
			Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
			print("Error: " + t);
			t.printStackTrace();
		}
		return said.substring(mark);
	}

	private void command(CommandSender sender, String label, String[] args){
		for(Command c : commands){
			if(c.matches(label)){
				if(!plugin.onCommand(sender, c, label, args)){ sender.sendMessage(c.getUsage().replace("<command>", label)); }
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}

	/** Slots count as in the game: the open screen's first, then the player's inventory. */
	private void click(Player p, int slot, ClickType type) throws ReflectiveOperationException{
		Inventory top = p.getOpenInventory();
		if(top == null){
			print(p.getName() + " has no screen open");
			return;
		}
		// Here the first slot past the top screen is player slot 0. In Bukkit, those rows start at
		// player slot 9, and the hotbar, slots 0 to 8, comes last.
		Inventory clicked = slot < top.getSize() ? top : p.getInventory();
		int index = slot < top.getSize() ? slot : slot - top.getSize();
		pluginManager.callEvent(new InventoryClickEvent(p, top, index, clicked.getItem(index), type));
	}

	private void look(Player p){
		Inventory top = p.getOpenInventory();
		print(p.getName() + " sees " + (top == null ? "no screen" : top.getName()));
		if(top != null){ list(top, 0); }
		print("Inventory of " + p.getName() + ":");
		list(p.getInventory(), top == null ? 0 : top.getSize());
	}

	private void list(Inventory inv, int offset){
		for(int i = 0; i < inv.getSize(); i++){
			if(inv.getItem(i) != null){ print("  " + (offset + i) + ": " + inv.getItem(i)); }
		}
	}

	public void print(String line){
		said.append(line).append('\n');
		if(out != null){ out.println(line); }
	}

	public PluginManager getPluginManager(){ return pluginManager; }

	/**
	 * This returns a copy, where Bukkit returns a view. getPlayer below matches only a whole name,
	 * ignoring case, whereas Bukkit's getPlayer also accepts a name prefix.
	 */
	public Collection<Player> getOnlinePlayers(){ return new ArrayList<Player>(players.values()); }

	/** An online player, or null. */
	public Player getPlayer(String playerName){ return players.get(playerName.toLowerCase()); }

	/** Starts the server in this folder with the plug-in given, and reads console lines until stop or the end of input. */
	public static void main(String[] args) throws Exception{
		if(args.length != 1){
			System.err.println("usage: java -jar bukkit-standin.jar <plug-in jar or classes folder>");
			System.exit(2);
		}
		Server server = new Server(new File("."), new File(args[0]), System.out);
		server.start();
		server.print(LINES);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; server.plugin != null && (line = in.readLine()) != null;){
			if(System.console() == null){ server.print("> " + line); }
			if(!line.trim().isEmpty()){ server.step(line); }
		}
		server.stop();
	}
}
