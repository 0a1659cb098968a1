// Stand-in of the Bukkit API (not the real thing): display name, lore and skull owner of a stack.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A class holding the skull owner here, unlike Bukkit's ItemMeta, an interface whose owner belongs
 * only to SkullMeta.
 */
public class ItemMeta implements Cloneable {
	private String displayName;
	private List<String> lore;
	protected String owner;

	public String getDisplayName(){ return displayName; }

	public void setDisplayName(String name){ displayName = name; }

	public void setLore(List<String> lore){ this.lore = lore == null ? null : new ArrayList<String>(lore); }

	/** Writes the set fields into a stack's saved form. */
	public void serialize(Map<String, Object> map){
		if(displayName != null){ map.put("name", displayName); }
		if(lore != null){ map.put("lore", lore); }
		if(owner != null){ map.put("owner", owner); }
	}

	@SuppressWarnings("unchecked")
	public void deserialize(Map<String, Object> map){
		displayName = (String) map.get("name");
		setLore((List<String>) map.get("lore"));
		owner = (String) map.get("owner");
	}

	@Override
	public ItemMeta clone(){
		try{
			return (ItemMeta) super.clone();
		}catch(CloneNotSupportedException e){
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o){
		if(!(o instanceof ItemMeta)){ return false; }
		ItemMeta m = (ItemMeta) o;
		return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && Objects.equals(owner, m.owner);
	}

	@Override
	public int hashCode(){ return Objects.hash(displayName, lore, owner); }

	@Override
	public String toString(){
		return (displayName == null ? "" : " name=" + displayName) + (lore == null ? "" : " lore=" + lore) + (owner == null ? "" : " owner=" + owner);
	}
}
