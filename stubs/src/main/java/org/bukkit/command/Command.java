// Stand-in of the Bukkit API (not the real thing): a command that plugin.yml declares.
package org.bukkit.command;

import java.util.List;

public class Command {
	private final String name, usage;
	private final List<String> aliases;

	public Command(String name, String usage, List<String> aliases){
		this.name = name;
		this.usage = usage;
		this.aliases = aliases;
	}

	public boolean matches(String label){
		return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
	}

	public String getUsage(){ return usage; }
}
