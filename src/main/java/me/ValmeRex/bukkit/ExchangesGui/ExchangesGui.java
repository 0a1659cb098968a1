/*
 * A chest-GUI marketplace plugin where a player lists an item together with the item they want for
 * it, and other players pay that price item to take the listing. Each listing is one index shared
 * by three lists: the item offered, the price item and the seller's name. Listing i is drawn on
 * page i/9 in column i%9. The click handler works out which GUI is open by comparing inventory
 * titles, then handles the page browser, the main menu, the post editor, the confirm screen, the
 * reward store or the player's own listings. Per-player inventories sit in static maps keyed by
 * player name. Listings and reward stores are loaded from files in onEnable and written back in
 * onDisable.
 */
package me.ValmeRex.bukkit.ExchangesGui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Both the plugin and the event listener; it registers itself in onEnable, so every handler below
 * receives events through this one instance.
 */
public class ExchangesGui extends JavaPlugin implements Listener{//主类
	
	/**
	 * The shared main menu that every player opens. It is rebuilt by setMainExchangesGui on enable
	 * and on reload.
	 */
	public static Inventory ExchangesGuiMain;
	/**
	 * The listing pages, where index = page number - 1. After createExchangesGui it holds exactly
	 * MaxPage inventories, and the click handler and commands index it up to MaxPage-1.
	 */
	public static List<Inventory> ExchangesGui = new ArrayList<Inventory>();//页面
	public static HashMap<String,Inventory> SetExchanges = new HashMap<String,Inventory>();//出售/购买界面保存
	public static HashMap<String,Inventory> PlayerPostingGui = new HashMap<String,Inventory>();//个人已发布出售/购买保存
	public static HashMap<String,Inventory> PlayerRewardGui = new HashMap<String,Inventory>();//玩家收集仓
	public static HashMap<String,Inventory> BuyConfirm = new HashMap<String,Inventory>();//购买确认
	/**
	 * On the main menu each of these can be swapped for the other: one matching TradeCoinPrice
	 * stack buys one TradeCoin, and the reverse.
	 */
	protected static ItemStack TradeCoin,TradeCoinPrice;
	public static ItemStack MainPage,NextPage,PreviousPage,FirstPage,LastPage,NextFivePage,PreviousFivePage;
	public static ItemStack AddAmount,Add5Amount,Add10Amount,ReduceAmount,Reduce5Amount,Reduce10Amount;
	public static ItemStack PostExchanges,CancelExchanges,SetSellBottom,SetPriceBottom;
	public static ItemStack Reward,Posting,PostItem,BuyTC,SellTC;
	public static ItemStack Confirm,Cancel,Withdraw,Remove,LeftTimes;
	/**
	 * These parallel lists describe the same listing at the same index, alongside ExchangesPlayer.
	 * Every add or remove must touch all three in the same order, or items, prices and sellers
	 * fall out of step.
	 */
	public static List<ItemStack> ExchangesItem,ExchangesToItem;
	public static List<String> ExchangesPlayer;
	/**
	 * Number of active listings per seller name. A post raises it; a sale, withdraw or admin
	 * remove lowers it. Posting compares it against the per-player limit.
	 */
	public static HashMap<String,Integer> ExchangesUse;
	/**
	 * The listing index each player last opened on a confirm screen. The confirm handlers read it
	 * back, and id/9 gives the page to return to.
	 */
	public static HashMap<String,Integer> BuyID = new HashMap<String,Integer>();//用于确认时的玩家,商品ID匹配
	/**
	 * Replaced by the config value in ItemDataDefine and clamped to at least 1.
	 */
	public static int MaxExchangesUse = 5;//玩家最大挂卖数
	public static int MaxPage = 10;//页面页数
	/**
	 * For each player, maps the position of an item in their posting GUI to its listing index. It
	 * is rebuilt whenever openPostingGui runs.
	 */
	public static HashMap<String,List<Integer>> PostID = new HashMap<String,List<Integer>>();//用于发布界面时的ID管理
	
	/**
	 * The order matters here. ItemDataDefine builds the button stacks and MaxPage before loadData
	 * puts MainPage into reward stores, and before the menus are built from those stacks.
	 */
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		getConfig().options().copyDefaults(true);
		this.saveConfig();
		File dir = new File(getDataFolder() + File.separator+"Data"+File.separator+"Reward");
		ItemDataDefine();
		// The Data/Reward folder is taken as the sign that saved data exists. When it is missing,
		// only its parent Data folder is created and loading is skipped.
		if (dir.exists()) {
			loadData();//载入所有数据
		} else {
			dir.getParentFile().mkdirs();
		}
		// restore returns null when a file or key is absent, so each collection falls back to an
		// empty one here.
		if(ExchangesUse==null){ExchangesUse = new HashMap<String,Integer>();}//null指针防止
		if(ExchangesItem==null){ExchangesItem = new ArrayList<ItemStack>();}//null指针防止
		if(ExchangesToItem==null){ExchangesToItem = new ArrayList<ItemStack>();}//null指针防止
		if(ExchangesPlayer==null){ExchangesPlayer = new ArrayList<String>();}//null指针防止
		if(PlayerRewardGui==null){PlayerRewardGui = new HashMap<String,Inventory>();}//null指针防止
		// createExchangesGui must come before RefreshSellItem, because the refresh indexes the
		// page list it creates.
		setMainExchangesGui();
		createExchangesGui();
		RefreshSellItem();
		// Players who are already online when the plugin starts get their reward and posting
		// inventories now, because no join event will arrive for them.
		for(Player p : Bukkit.getOnlinePlayers()){//添加前端界面
			createNewGui(p);
		}
	}
	
	/**
	 * Saving happens only here, so listings and reward stores changed while the server runs exist
	 * only in memory until shutdown.
	 */
	public void onDisable(){
		saveData();
	}
	
	/**
	 * Handles /ExchangesGui or /eg. With no arguments it opens the main menu; the subcommands are
	 * gtc (admin coin), p <n> (open page), reload and clear. Returning false lets Bukkit print the
	 * command usage, and console senders are always refused.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String cmdlable, String[] args){
		if(sender instanceof Player){
			if(cmdlable.equalsIgnoreCase("ExchangesGui") || cmdlable.equalsIgnoreCase("eg")){
				Player p =(Player)sender;
				if(args.length==0){
					if(!p.hasPermission("exchangesgui.use.view")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.NoPermission.View"))); return false;}
					p.openInventory(ExchangesGuiMain);
				}else if(args[0].equalsIgnoreCase("getTradeCoin") || args[0].equalsIgnoreCase("gtc")){
					if(!p.hasPermission("exchangesgui.admin")){return false;}
					p.getInventory().addItem(TradeCoin);
				}else if(args[0].equalsIgnoreCase("Page") || args[0].equalsIgnoreCase("p")){
					if(args.length<=1){return false;}else{
					if(!p.hasPermission("exchangesgui.use.view")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.NoPermission.View"))); return false;}
					// Only plain digit strings are accepted, so a minus sign or letters end the
					// command early.
					for(int i =0; i<args[1].length(); i++){
						if(args[1].charAt(i)<'0' || args[1].charAt(i)>'9'){return false;}
					}
					if(args.length>=2){
						int page = Integer.valueOf(args[1]);
						// Pages 1 to MaxPage-1 open directly; anything else opens the last page.
						// With MaxPage 10, "/eg p 3" opens index 2, while "/eg p 0" and "/eg p 25"
						// both open index 9.
						if(page<MaxPage && page>0){p.openInventory(ExchangesGui.get(page-1));return true;}else{p.openInventory(ExchangesGui.get(MaxPage-1));return true;}
					}else{
						p.openInventory(ExchangesGuiMain);return true;
					}
				}
				}else if(args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("r")){
						if(!p.hasPermission("exchangesgui.admin")){return false;}
						// ItemDataDefine re-reads MaxPage first, so createExchangesGui rebuilds
						// the page list with the new count before RefreshSellItem fills it. The
						// main menu is then rebuilt from the new button stacks.
						this.reloadConfig();
						ItemDataDefine();
						createExchangesGui();
						RefreshSellItem();
						setMainExchangesGui();
						getLogger().info("Config reload Successful!");
				}else if(args[0].equalsIgnoreCase("clear") || args[0].equalsIgnoreCase("c")){
					if(!p.hasPermission("exchangesgui.admin")){	return false; }
					// Empties all listing data at once. The listed items go into no reward store.
					// setExchangesGui then leaves each page with only its navigation row.
					ExchangesItem.clear();
					ExchangesToItem.clear();
					ExchangesPlayer.clear();
					ExchangesUse.clear();
					this.setExchangesGui();
					getLogger().info("ExchangesGui has been clear!");
				}
				return true;
			}		
		}else{
			getLogger().info("This command can't use in console.");
			return false;
		}
		return false;
	}

	/**
	 * Runs at HIGHEST priority and also sees events that are already cancelled. Each block below
	 * recognises its GUI only by its title, compared without case, so two GUIs sharing a title
	 * would both react.
	 */
	@EventHandler(priority=EventPriority.HIGHEST,ignoreCancelled=false)
	public void onInventoryClick(InventoryClickEvent e){//页面处理
		Player p = (Player) e.getWhoClicked();
		// Clicking an empty slot gives a null current item, and every check below calls equals on
		// it, so those clicks stop here.
		if(e.getCurrentItem()==null){return;}
		for(int i=0; i<MaxPage; i++){
			if(e.getInventory().getName().equalsIgnoreCase(ExchangesGui.get(i).getName())){
				e.setCancelled(true);
				// Buttons are recognised with ItemStack.equals, which compares type, amount and
				// meta. The index guards keep jumps inside the list: with MaxPage 10, Next on
				// index 8 goes to 9, and on index 9 it does nothing.
				if(e.getCurrentItem().equals(NextPage) && i<=MaxPage-2){//下一页
					p.openInventory(ExchangesGui.get(i+1));
				}else if(e.getCurrentItem().equals(PreviousPage) && i>=1){
					p.openInventory(ExchangesGui.get(i-1));
				}else if(e.getCurrentItem().equals(NextFivePage)&& i<=MaxPage-6){
					p.openInventory(ExchangesGui.get(i+5));
				}else if(e.getCurrentItem().equals(PreviousFivePage) && i>=5){
					p.openInventory(ExchangesGui.get(i-5));
				}else if(e.getCurrentItem().equals(FirstPage)){
					p.openInventory(ExchangesGui.get(0));
				}else if(e.getCurrentItem().equals(LastPage)){
					p.openInventory(ExchangesGui.get(MaxPage-1));
				}else if(e.getCurrentItem().equals(MainPage)){
					p.openInventory(ExchangesGuiMain);
				}else {
					// A click in column j of rows 0–2 (seller head, item, price) selects listing
					// i*9+j. For example, slot 21 on page index 2 is column 3, giving listing 21.
					// Clicks in the lower rows select nothing.
					for(int j=0;j<9;j++){
					if(e.getSlot()==j || e.getSlot()==j+9 || e.getSlot()==j+18){
						int getBuy = i*9+j;
						// A listing exists at that index only if the list is longer than the
						// index.
						if(ExchangesPlayer.size()>=getBuy+1){//判断该位置是否有商品
						// Each selection builds a new confirm inventory, replacing the player's
						// previous one. BuyID records which listing the screen shows.
						BuyConfirm.put(p.getName(), Bukkit.createInventory(null, 18, ChatColor.RED+"Confirm?"));
						setConfirmGui(BuyConfirm.get(p.getName()),ExchangesItem.get(getBuy),ExchangesToItem.get(getBuy));
						p.openInventory(BuyConfirm.get(p.getName()));
						BuyID.put(p.getName(), getBuy);//获取出售/购买编号;
						}
					}
					}
				}
			}
		}
		if(e.getInventory().getName().equalsIgnoreCase(ExchangesGuiMain.getName())){//主界面处理
			e.setCancelled(true);
			// Main-menu page buttons are stacks of the NextPage material whose amount is the page
			// number. The same stack is rebuilt for each i and compared, so a button with amount i
			// opens page index i-1.
			for(int i=2;i<=8;i++){//页面跳转
				String page = getConfig().getString("ExchangesGui.GuiBottom.MainGui.Page.name").replace("$p", i+"");
				if(e.getCurrentItem().equals(setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.NextPage.ID")),i), ChatColor.translateAlternateColorCodes('&', page), null))){
					p.openInventory(ExchangesGui.get(i-1));
				}
			}
			if(e.getCurrentItem().equals(FirstPage)){
				p.openInventory(ExchangesGui.get(0));
			}else if(e.getCurrentItem().equals(LastPage)){
				p.openInventory(ExchangesGui.get(MaxPage-1));
			}else if(e.getCurrentItem().equals(Reward)){
				// The reward store is created by createNewGui on join or enable before this lookup
				// is used.
				p.openInventory(PlayerRewardGui.get(p.getName()));
			}else if(e.getCurrentItem().equals(Posting)){
				// Rebuilds the player's posting list from the current listings before it is shown.
				openPostingGui(p);
				p.openInventory(PlayerPostingGui.get(p.getName()));
			}else if(e.getCurrentItem().equals(PostItem)){
				openPostGui(p);
			}else if(e.getCurrentItem().equals(BuyTC)){
				// Buying a coin needs the config flag, the permission, and a stack exactly equal
				// to TradeCoinPrice. Inventory.contains(ItemStack) matches type and amount, so the
				// price cannot be split across smaller stacks.
				if(!getConfig().getBoolean("ExchangesGui.CanBuyTradeCoin")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.TradeCoin.ServerNotAllowBuy"))); return;}
				if(!p.hasPermission("exchangesgui.use.buyTC")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.TradeCoin.DoNotHavePermissionToBuy"))); return;}
				if(!p.getInventory().contains(TradeCoinPrice)){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.TradeCoin.NotEnoughToBuy"))); return;}
				removeItemFromInventory(p, TradeCoinPrice);
				p.getInventory().addItem(TradeCoin);
			}else if(e.getCurrentItem().equals(SellTC)){
				// The reverse of the coin purchase: one TradeCoin stack is exchanged for the
				// TradeCoinPrice stack.
				if(!getConfig().getBoolean("ExchangesGui.CanSellTradeCoin")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.TradeCoin.ServerNotAllowBuy"))); return;}
				if(!p.hasPermission("exchangesgui.use.buyTC")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.TradeCoin.DoNotHavePermissionToSell"))); return;}
				if(!p.getInventory().contains(TradeCoin)){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.TradeCoin.NotEnoughToSell"))); return;}
				removeItemFromInventory(p, TradeCoin);
				p.getInventory().addItem(TradeCoinPrice);
			}
		}
		// The post editor. Slot 0 holds the item for sale and slot 9 the price. While either still
		// shows its placeholder (SetSellBottom or SetPriceBottom), that part is not chosen yet.
		if(SetExchanges.containsKey(p.getName()) && e.getInventory().getName().equalsIgnoreCase(SetExchanges.get(p.getName()).getName())){//发布界面
			e.setCancelled(true);
			if(e.getCurrentItem().equals(PostExchanges)){
				if(!p.hasPermission("exchangesgui.use.post")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.NoPermission.Post"))); return;}
				// UseLimit ends up true when the player may post again: normal players below
				// MaxExchangesUse, VIPs below the config VIP limit, admins always.
				boolean UseLimit = false;
				if(!ExchangesUse.containsKey(p.getName())){ExchangesUse.put(p.getName(), 0);}
				if(!p.hasPermission("exchangesgui.vip")){
					if(ExchangesUse.get(p.getName())<MaxExchangesUse){UseLimit = true;}
				}else {
					if(ExchangesUse.get(p.getName())<getConfig().getInt("ExchangesGui.VipMaxExchangesUse")){UseLimit = true;}
				}
				if(p.hasPermission("exchangesgui.admin")){UseLimit=true;}
				// Each page holds 9 listings, so capacity is MaxPage*9; with MaxPage 10 a 91st
				// listing is refused.
				boolean ExchangesGuiNotFull = ExchangesItem.size()<MaxPage*9;
				if(UseLimit && ExchangesGuiNotFull){
					if(SetExchanges.get(p.getName()).getItem(0).equals(SetSellBottom) || SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){
						if(SetExchanges.get(p.getName()).getItem(0).equals(SetSellBottom)){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.PostExchanges.DoNotSetSellItem")));}
						if(SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.PostExchanges.DoNotSetItemPrice")));}
					}else {
						// The seller must hold a stack exactly equal to the chosen item, including
						// its amount, otherwise the editor closes.
						if(!p.getInventory().contains(SetExchanges.get(p.getName()).getItem(0))){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.PostExchanges.DoNotHaveItemToSell"))); p.closeInventory(); return;}
						ItemStack Sell = SetExchanges.get(p.getName()).getItem(0);
						ItemStack Price = SetExchanges.get(p.getName()).getItem(9);
					
						// Appending to all three lists together gives the new listing the next
						// free index. It then appears on page size/9 after RefreshSellItem.
						ExchangesItem.add(Sell);
						ExchangesToItem.add(Price);
						ExchangesPlayer.add(p.getName());
						ExchangesUse.put(p.getName(), ExchangesUse.get(p.getName())+1);
						p.openInventory(ExchangesGuiMain);
						RefreshSellItem();
						// The first stack in the player's inventory that equals the listed item is
						// taken out, and the rest of the inventory is repacked.
						removeItemFromInventory(p, SetExchanges.get(p.getName()).getItem(0));
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.PostExchanges.PostSuccessful")));
					}
				}else {
					if(!ExchangesGuiNotFull){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.PostExchanges.ExchangesGuiFull")));}
					else if(!UseLimit){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.PostExchanges.ExchangesPostTimes")));}
				}
				
			}else if(e.getCurrentItem().equals(CancelExchanges)){
				p.openInventory(ExchangesGuiMain);
			}else if(e.getCurrentItem().equals(AddAmount)){
				// Amount buttons act only after a price item is chosen. They change the amount of
				// the stack in slot 9 and write it back.
				if(SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){return;}
				ItemStack Amo = SetExchanges.get(p.getName()).getItem(9);
				Amo.setAmount(Amo.getAmount()+1);
				SetExchanges.get(p.getName()).setItem(9,Amo);
			}else if(e.getCurrentItem().equals(Add5Amount)){
				if(SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){return;}
				ItemStack Amo = SetExchanges.get(p.getName()).getItem(9);
				Amo.setAmount(Amo.getAmount()+5);
				SetExchanges.get(p.getName()).setItem(9,Amo);
			}else if(e.getCurrentItem().equals(Add10Amount)){
				if(SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){return;}
				ItemStack Amo = SetExchanges.get(p.getName()).getItem(9);
				Amo.setAmount(Amo.getAmount()+10);
				SetExchanges.get(p.getName()).setItem(9,Amo);
			}else if(e.getCurrentItem().equals(ReduceAmount)){
				if(SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){return;}
				ItemStack Amo = SetExchanges.get(p.getName()).getItem(9);
				// Each reduce step stops at 1. For example, amount 4 with Reduce5 becomes 1, and
				// amount 8 becomes 3.
				if(Amo.getAmount()>=2){Amo.setAmount(Amo.getAmount()-1);}
				SetExchanges.get(p.getName()).setItem(9,Amo);
			}else if(e.getCurrentItem().equals(Reduce5Amount)){
				if(SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){return;}
				ItemStack Amo = SetExchanges.get(p.getName()).getItem(9);
				if(Amo.getAmount()>=6){Amo.setAmount(Amo.getAmount()-5);}
				else{Amo.setAmount(1);}
				SetExchanges.get(p.getName()).setItem(9,Amo);
			}else if(e.getCurrentItem().equals(Reduce10Amount)){
				if(SetExchanges.get(p.getName()).getItem(9).equals(SetPriceBottom)){return;}
				ItemStack Amo = SetExchanges.get(p.getName()).getItem(9);
				if(Amo.getAmount()>=11){Amo.setAmount(Amo.getAmount()-10);}
				else{Amo.setAmount(1);}
				SetExchanges.get(p.getName()).setItem(9,Amo);
			}else if(e.getCurrentItem().equals(SetExchanges.get(p.getName()).getItem(0)) || e.getCurrentItem().equals(SetExchanges.get(p.getName()).getItem(9))){
				return;
			}else if(e.getClick()==ClickType.RIGHT && e.getCurrentItem().getType()!=Material.AIR){
				// A right-click on any other non-air item picks that whole stack, amount included,
				// as the price. The clicked slot may be in the player's own inventory. The
				// TradeCoin shown in slot 11 is not excluded, so it can be picked as well.
				if(e.getCurrentItem().equals(LeftTimes)){return;}
				SetExchanges.get(p.getName()).setItem(9, e.getCurrentItem());//获取右键物品作为单个价格
			}else if(e.getClick()==ClickType.LEFT && e.getCurrentItem().getType()!=Material.AIR){
				// A left-click picks the clicked stack as the item for sale, with the same
				// exclusion of LeftTimes.
				if(e.getCurrentItem().equals(LeftTimes)){return;}
				SetExchanges.get(p.getName()).setItem(0, e.getCurrentItem());//获取左键物品作为出售物品
			}
		}
		// The confirm screen: slot 4 holds the item, 13 the price, and 0, 8, 9 and 17 hold
		// Confirm, Cancel, Withdraw and Remove.
		if(BuyConfirm.containsKey(p.getName()) && e.getInventory().getName().equalsIgnoreCase(BuyConfirm.get(p.getName()).getName())){
			e.setCancelled(true);
			if(e.getCurrentItem().equals(Cancel)){
				// Returns to the page of the selected listing. For example, listing 21 goes back
				// to page index 2.
				p.openInventory(ExchangesGui.get(BuyID.get(p.getName())/9));
			}else if(e.getCurrentItem().equals(Confirm)){
				if(!p.hasPermission("exchangesgui.use.buy")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.NoPermission.Buy"))); return;}
				int ID = BuyID.get(p.getName());
				// The screen may have been opened before another purchase shifted the lists. The
				// stacks shown are compared with the listing now at that index, and a mismatch
				// aborts.
				if(!isListingUnchanged(BuyConfirm.get(p.getName()), ID)){
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.HasBeenBought")));
					p.openInventory(ExchangesGuiMain);
				}else{
					// The buyer must hold one stack exactly equal to the price. That stack is
					// removed and the listed item handed over.
					if(!p.getInventory().contains(ExchangesToItem.get(ID))){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.NotEnought"))); return;}
					removeItemFromInventory(p, ExchangesToItem.get(ID));//物品交换
					p.getInventory().addItem(ExchangesItem.get(ID));
					if(!PlayerRewardGui.containsKey(ExchangesPlayer.get(ID))){
						PlayerRewardGui.put(ExchangesPlayer.get(ID), Bukkit.createInventory(null, 54, ChatColor.RED+ExchangesPlayer.get(ID)+"'s Reward"));
					}
					// The price goes into the seller's reward store, so the seller collects it
					// later, even when offline.
					PlayerRewardGui.get(ExchangesPlayer.get(ID)).addItem(ExchangesToItem.get(ID));//卖家收到物品
					ExchangesUse.put(ExchangesPlayer.get(ID), ExchangesUse.get(ExchangesPlayer.get(ID))-1);
					String notify = getConfig().getString("ExchangesGui.Message.ItemSoldNotify");
					Player seller = Bukkit.getPlayer(ExchangesPlayer.get(ID));
					if(seller!=null){seller.sendMessage(ChatColor.translateAlternateColorCodes('&', notify));}//卖家在线时通知
					// The same index is removed from all three lists, so every later listing moves
					// down one index and may move to the previous page.
					ExchangesItem.remove(ID);//物品删去
					ExchangesToItem.remove(ID);
					ExchangesPlayer.remove(ID);
					RefreshSellItem();
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.BuySuccessful")));
					p.openInventory(ExchangesGui.get(BuyID.get(p.getName())/9));//回到所在的页面
				}
	    	}else if(e.getCurrentItem().equals(Withdraw)){
	    		// Only the seller can withdraw. The seller check applies only while the index is
	    		// in range; an out-of-range index fails the unchanged check below instead.
	    		int ID = BuyID.get(p.getName());
	    		if(ID>=0 && ID<ExchangesPlayer.size() && !p.getName().equals(ExchangesPlayer.get(ID))){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.NotPostPlayer"))); return;}
				if(!isListingUnchanged(BuyConfirm.get(p.getName()), ID)){
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.HasBeenBought")));
				}else{
					// addItem returns the stacks that did not fit. These go to the seller's reward
					// store rather than being lost.
					for(ItemStack l : p.getInventory().addItem(ExchangesItem.get(ID)).values()){PlayerRewardGui.get(p.getName()).addItem(l);}//放不下的进收集仓
					ExchangesUse.put(ExchangesPlayer.get(ID), ExchangesUse.get(ExchangesPlayer.get(ID))-1);
					ExchangesItem.remove(ID);//物品删去
					ExchangesToItem.remove(ID);
					ExchangesPlayer.remove(ID);
					RefreshSellItem();
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.Withdraw")));
					p.openInventory(ExchangesGui.get(BuyID.get(p.getName())/9));
				}
	    	}else if(e.getCurrentItem().equals(Remove)){
	    		// Admin-only. The listed item goes back to the seller's reward store, nothing is
	    		// charged, and the seller is told if online.
	    		if(!p.hasPermission("exchangesgui.admin")){p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.NoPermission.Remove"))); return;}
	    		int ID = BuyID.get(p.getName());
				if(!isListingUnchanged(BuyConfirm.get(p.getName()), ID)){
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.HasBeenBought")));
				}else{
					if(!PlayerRewardGui.containsKey(ExchangesPlayer.get(ID))){
						PlayerRewardGui.put(ExchangesPlayer.get(ID), Bukkit.createInventory(null, 54, ChatColor.RED+ExchangesPlayer.get(ID)+"'s Reward"));
					}
					PlayerRewardGui.get(ExchangesPlayer.get(ID)).addItem(ExchangesItem.get(ID));//卖家收到物品
					ExchangesUse.put(ExchangesPlayer.get(ID), ExchangesUse.get(ExchangesPlayer.get(ID))-1);
					String notify = getConfig().getString("ExchangesGui.Message.ItemRemoveNotify");
					Player seller = Bukkit.getPlayer(ExchangesPlayer.get(ID));
					if(seller!=null){seller.sendMessage(ChatColor.translateAlternateColorCodes('&', notify));}//卖家在线时通知
					ExchangesItem.remove(ID);//物品删去
					ExchangesToItem.remove(ID);
					ExchangesPlayer.remove(ID);
					RefreshSellItem();
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.Message.BuyConfirm.Remove")));
					p.openInventory(ExchangesGui.get(BuyID.get(p.getName())/9));//回到所在的页面
				}
	    	}
		}
		// The reward store. MainPage in slot 53 returns to the main menu; any other stack is moved
		// to the player's inventory.
		if(PlayerRewardGui.containsKey(p.getName()) && e.getInventory().getName().equalsIgnoreCase(PlayerRewardGui.get(p.getName()).getName())){//收集仓处理
			e.setCancelled(true);
			if(e.getCurrentItem().equals(MainPage)){
				p.openInventory(ExchangesGuiMain);
				return;
			}
			// On a match the stack is moved to the player, the store is repacked without MainPage,
			// and MainPage is put back in slot 53. The loop then keeps scanning the repacked
			// contents.
			for(int i=0;i<PlayerRewardGui.get(p.getName()).getSize();i++){
				if(e.getCurrentItem().equals(PlayerRewardGui.get(p.getName()).getItem(i))){
					HashMap<Integer,ItemStack> left = p.getInventory().addItem(PlayerRewardGui.get(p.getName()).getItem(i));//道具收回
					removeItemFromInventory(PlayerRewardGui.get(p.getName()), PlayerRewardGui.get(p.getName()).getItem(i));
					for(ItemStack l : left.values()){PlayerRewardGui.get(p.getName()).addItem(l);}//放不下的留在收集仓
					PlayerRewardGui.get(p.getName()).setItem(53, MainPage);
				}
			}
		}
		if(PlayerPostingGui.containsKey(p.getName()) && e.getInventory().getName().equalsIgnoreCase(PlayerPostingGui.get(p.getName()).getName())){//已发布页面
			e.setCancelled(true);
			if(e.getCurrentItem().equals(MainPage)){
				p.openInventory(ExchangesGuiMain);
				return;
			}
			for(int i=0;i<PlayerPostingGui.get(p.getName()).getSize();i++){
				if(e.getCurrentItem().equals(PlayerPostingGui.get(p.getName()).getItem(i))){
					// PostID turns the clicked position into a listing index, then the same
					// confirm screen as the pages opens.
					int getID = PostID.get(p.getName()).get(i);
					BuyConfirm.put(p.getName(), Bukkit.createInventory(null, 18, ChatColor.RED+"Confirm?"));
					setConfirmGui(BuyConfirm.get(p.getName()),ExchangesItem.get(getID),ExchangesToItem.get(getID));
					p.openInventory(BuyConfirm.get(p.getName()));
					BuyID.put(p.getName(), getID);//获取出售/购买编号;
				}
			}
			return;			
		}
	}
	
	/**
	 * createNewGui runs first, so the reward-store lookup below finds an inventory. Stores are
	 * filled from slot 0, so a stack in slot 0 means items are waiting.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){//登入事件处理
		createNewGui(e.getPlayer());
		if(PlayerRewardGui.get(e.getPlayer().getName()).getItem(0)!=null){
			String notify = getConfig().getString("ExchangesGui.Message.SoldRemoveNotify");
			e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', notify));
		}
	}
	
	/**
	 * Creates each inventory only when missing, so a returning player keeps their reward items
	 * from earlier in the session or from loaded data.
	 */
	public void createNewGui(Player p){//初始化页面
		if(!PlayerRewardGui.containsKey(p.getName())){
			String Title = getConfig().getString("ExchangesGui.GuiTitle.Reward").replace("$p", p.getName());
			PlayerRewardGui.put(p.getName(), Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', Title)));
			PlayerRewardGui.get(p.getName()).setItem(53,MainPage);
		}
		if(!PlayerPostingGui.containsKey(p.getName())){
			String Title = getConfig().getString("ExchangesGui.GuiTitle.Posting").replace("$p", p.getName());
			PlayerPostingGui.put(p.getName(), Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', Title)));
			PlayerPostingGui.get(p.getName()).setItem(53, MainPage);
		}
	}
	
	/**
	 * Builds a fresh post editor on every open. times is the number of posts left: with
	 * MaxExchangesUse 5 and 2 active listings it shows 3. Admins get -10, which the editor
	 * displays as unlimited.
	 */
	public void openPostGui(Player p){//发布界面
		SetExchanges.put(p.getName(), Bukkit.createInventory(null, 18, ChatColor.translateAlternateColorCodes('&', "&cPost Exchanges!")));
		int times;
		int viptimes=getConfig().getInt("ExchangesGui.VipMaxExchangesUse");
		if(!ExchangesUse.containsKey(p.getName())){
			if(p.hasPermission("exchangesgui.vip")){
				times = viptimes;
			}else{
				times = MaxExchangesUse;
			}
		}else{
			if(p.hasPermission("exchangesgui.vip")){
				times = viptimes-ExchangesUse.get(p.getName());
			}else{
				times =  MaxExchangesUse-ExchangesUse.get(p.getName());
			}
			
		}
		if(p.hasPermission("exchangesgui.admin")){
			times = -10;
		}
		SetExchanges.get(p.getName()).clear();
		setPlayerExchangesGui(SetExchanges.get(p.getName()), times);
		p.openInventory(SetExchanges.get(p.getName()));
	}
	
	/**
	 * The posting list is rebuilt from scratch. Listings whose seller matches are added in index
	 * order, and PostID records their indices in that same order.
	 */
	public void openPostingGui(Player p){//已发布界面
		if(!PlayerPostingGui.containsKey(p.getName())){
			PlayerPostingGui.put(p.getName(),Bukkit.createInventory(null, 54, ChatColor.RED+p.getName()+"'s Posting"));
		}
		PlayerPostingGui.get(p.getName()).clear();
		PostID.remove(p.getName());
		for(int i=0; i<ExchangesPlayer.size(); i++){
			if(ExchangesPlayer.get(i).equals(p.getName())){
				PlayerPostingGui.get(p.getName()).addItem(ExchangesItem.get(i));
				if(!PostID.containsKey(p.getName())){PostID.put(p.getName(), new ArrayList<Integer>());}
				PostID.get(p.getName()).add(i);//获取出售/购买编号
				
			}
		}
		PlayerPostingGui.get(p.getName()).setItem(53, MainPage);
	}
	
	
	/**
	 * Removes the first stack equal to item (type, amount and meta) and drops MainPage. It then
	 * clears the inventory and re-adds the remaining stacks with addItem, so they are packed from
	 * slot 0 and equal stacks may merge. Callers must place MainPage again themselves.
	 */
	public void removeItemFromInventory(Inventory inv, ItemStack item){//从界面中移除一个物品
		List<ItemStack> pis = new ArrayList<ItemStack>();
		int isRemove = 0;
	    for(ItemStack pi : inv.getContents()){
	      if(pi != null && !pi.equals(MainPage)){
	        if((isRemove == 0) && pi.equals(item)){
	          isRemove++;
	        }
	        else{
	          pis.add(pi);
	        }
	      }
	    }
		 inv.clear();
		    for(ItemStack pi : pis) {
		    	inv.addItem(pi);
		    }
	}
	
	/**
	 * Same method for a player inventory. The first stack equal to item is removed and everything
	 * else is re-added, so items may change slots, for example leaving the hotbar.
	 */
	public void removeItemFromInventory(Player p, ItemStack item){//从背包中移除一个物品
		List<ItemStack> pis = new ArrayList<ItemStack>();
		int isRemove = 0;
	    for(ItemStack pi : p.getInventory().getContents()){
	      if(pi != null){
	        if((isRemove == 0) && pi.equals(item)){
	          isRemove++;
	        }
	        else{
	          pis.add(pi);
	        }
	      }
	    }
		 p.getInventory().clear();
		    for(ItemStack pi : pis) {
		        p.getInventory().addItem(pi);
		    }
	}
	
		//以下是GUI的设置
	public void setMainExchangesGui(){
		// 45-slot main menu. Row 0 is filled with FIRE; page buttons for pages 2 to MaxPage-1 go
		// in slot i+35; First and Last are placed afterwards. With MaxPage 10, pages 2–9 fill
		// slots 37–44, and LastPage then overwrites slot 44.
		ExchangesGuiMain = Bukkit.createInventory(null, 45, ChatColor.translateAlternateColorCodes('&', getConfig().getString("ExchangesGui.GuiTitle.MainPage")));
		for(int i=0;i<=8;i++){
			ExchangesGuiMain.setItem(i, new ItemStack(Material.FIRE,1));
		}
		for(int i=2; i<=MaxPage-1;i++){
			String page = getConfig().getString("ExchangesGui.GuiBottom.MainGui.Page.name").replace("$p", i+"");
			ExchangesGuiMain.setItem(i+35, setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.NextPage.ID")),i),ChatColor.translateAlternateColorCodes('&', page), null));
		}
		ExchangesGuiMain.setItem(36, FirstPage);
		ExchangesGuiMain.setItem(44, LastPage);
		ExchangesGuiMain.setItem(16, Reward);
		ExchangesGuiMain.setItem(25, Posting);
		ExchangesGuiMain.setItem(22, PostItem);
		ExchangesGuiMain.setItem(10, BuyTC);
		ExchangesGuiMain.setItem(19, SellTC);
		ExchangesGuiMain.setItem(11, TradeCoin);
		ExchangesGuiMain.setItem(20, TradeCoinPrice);
	}
	
	/**
	 * Creates MaxPage empty 45-slot pages, each titled with its 1-based page number.
	 */
	public void createExchangesGui(){
		ExchangesGui.clear();
		for(int i = 0; i<MaxPage; i++){
			String Title = getConfig().getString("ExchangesGui.GuiTitle.ExchangesPage").replace("$p", (i+1)+"");
			ExchangesGui.add(i,Bukkit.createInventory(null, 45, ChatColor.translateAlternateColorCodes('&', Title)));
		}
	}
	
	/**
	 * Wipes every page and redraws the navigation row in slots 37–43. Listings disappear from the
	 * pages until RefreshSellItem puts them back.
	 */
	public void setExchangesGui(){
		for(int i=0;i<MaxPage;i++){
			ExchangesGui.get(i).clear();
			ExchangesGui.get(i).setItem(43, LastPage);
			ExchangesGui.get(i).setItem(42, NextFivePage);
			ExchangesGui.get(i).setItem(41, NextPage);
			ExchangesGui.get(i).setItem(40, MainPage);
			ExchangesGui.get(i).setItem(39, PreviousPage);
			ExchangesGui.get(i).setItem(38, PreviousFivePage);
			ExchangesGui.get(i).setItem(37, FirstPage);
		}
	}
	
	/**
	 * Redraws all listings. Listing i goes to page i/9 in column i%9: the seller head in row 0,
	 * the item in row 1, the price in row 2. For example, listing 13 lands on page 1 in slots 4,
	 * 13 and 22.
	 */
	public void RefreshSellItem(){//刷新出售
		setExchangesGui();
		for(int i=0;i<ExchangesPlayer.size();i++){
			int page = i/9;
			int slot = i%9;
			String display = getConfig().getString("ExchangesGui.GuiBottom.PlayerSkull.display").replace("$p", ExchangesPlayer.get(i));
			for(Player op : Bukkit.getOnlinePlayers()){
				// The VIP label is used only while the seller is online and has the VIP
				// permission; otherwise the normal label stays.
				if(op.getName().equals(ExchangesPlayer.get(i)) && Bukkit.getPlayer(ExchangesPlayer.get(i)).hasPermission("exchangesgui.vip")){
					display = getConfig().getString("ExchangesGui.GuiBottom.PlayerSkull.vipdisplay").replace("$p", ExchangesPlayer.get(i));
				}
			}
			ExchangesGui.get(page).setItem(slot, setMeta(getSkullItem(ExchangesPlayer.get(i)), display, null));
			ExchangesGui.get(page).setItem(slot+9, ExchangesItem.get(i));
			ExchangesGui.get(page).setItem(slot+18, ExchangesToItem.get(i));
			ExchangesGui.get(page).setItem(43, LastPage);
			ExchangesGui.get(page).setItem(42, NextFivePage);
			ExchangesGui.get(page).setItem(41, NextPage);
			ExchangesGui.get(page).setItem(40, MainPage);
			ExchangesGui.get(page).setItem(39, PreviousPage);
			ExchangesGui.get(page).setItem(38, PreviousFivePage);
			ExchangesGui.get(page).setItem(37, FirstPage);
		}
	}
	
	/**
	 * True only when the index is in range for all three lists and the item and price shown in
	 * confirm slots 4 and 13 still equal the listing at that index. The seller name is not
	 * compared.
	 */
	private boolean isListingUnchanged(Inventory confirm, int id){
		if(id<0 || id>=ExchangesItem.size() || id>=ExchangesToItem.size() || id>=ExchangesPlayer.size()){return false;}
		ItemStack buy = confirm.getItem(4);
		ItemStack price = confirm.getItem(13);
		return buy!=null && price!=null && buy.equals(ExchangesItem.get(id)) && price.equals(ExchangesToItem.get(id));
	}
	
	public void setConfirmGui(Inventory inv, ItemStack buy, ItemStack price){//购买时的确认界面
		inv.setItem(0, Confirm);
		inv.setItem(8, Cancel);
		inv.setItem(4, buy);
		inv.setItem(13, price);
		inv.setItem(9, Withdraw);
		inv.setItem(17, Remove);
	}
	
	/**
	 * Lays out the post editor. t is the number of posts left, or -10 for unlimited. LeftTimes is
	 * rebuilt on each call with that count in its lore, after the brackets are stripped from the
	 * config text.
	 */
	public void setPlayerExchangesGui(Inventory inv, int t){//发布时的确认界面
		inv.setItem(15, Reduce10Amount);
		inv.setItem(14, Reduce5Amount);
		inv.setItem(13, ReduceAmount);
		inv.setItem(4, AddAmount);
		inv.setItem(5, Add5Amount);
		inv.setItem(6, Add10Amount);
		inv.setItem(11, TradeCoin);
		inv.setItem(8, PostExchanges);
		inv.setItem(17, CancelExchanges);
		inv.setItem(0, SetSellBottom);
		inv.setItem(9, SetPriceBottom);
		List<String> times = new ArrayList<String>();
		if(t==-10){
			times.add(getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.LeftTimes.tips").replace("$t", "Unlimit").replace("[", "").replace("]", ""));
		}else{
			times.add(getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.LeftTimes.tips").replace("$t", t+"").replace("[", "").replace("]", ""));
		}
		// The static LeftTimes is replaced here, so the editor's click guard compares against the
		// most recently built one.
		LeftTimes = setMeta(new ItemStack(LeftTimes.getType(), 1), LeftTimes.getItemMeta().getDisplayName(), times);
		inv.setItem(2, LeftTimes);
	}
	
	/**
	 * Builds every button and coin stack from config material IDs and names. The stack amount also
	 * carries meaning, as with the page-jump and amount buttons. MaxPage and MaxExchangesUse are
	 * read last and raised to at least 1.
	 */
	private void ItemDataDefine(){//数据初始化
		TradeCoin = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.TradeCoin.ID"))),getConfig().getString("ExchangesGui.TradeCoin.name"),getConfig().getStringList("ExchangesGui.TradeCoin.lore"));
		if(getConfig().getBoolean("ExchangesGui.TradeCoinPrice.UseCustomItem")){
			TradeCoinPrice = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.TradeCoinPrice.ID")),getConfig().getInt("ExchangesGui.TradeCoinPrice.Amount")),getConfig().getString("ExchangesGui.TradeCoinPrice.name"),getConfig().getStringList("ExchangesGui.TradeCoinPrice.lore"));
		}else{
			TradeCoinPrice = new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.TradeCoinPrice.ID")),getConfig().getInt("ExchangesGui.TradeCoinPrice.Amount"));
		}
		NextPage = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.NextPage.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ExchangesGui.NextPage.name"), null);
		PreviousPage = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.PreviousPage.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ExchangesGui.PreviousPage.name"), null);
		FirstPage = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.FirstPage.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ExchangesGui.FirstPage.name"), null);
		LastPage = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.LastPage.ID")),MaxPage), getConfig().getString("ExchangesGui.GuiBottom.ExchangesGui.LastPage.name"), null);
		NextFivePage=setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.NextFivePage.ID")),5), getConfig().getString("ExchangesGui.GuiBottom.ExchangesGui.NextFivePage.name"), null);
		PreviousFivePage = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.PreviousFivePage.ID")),5), getConfig().getString("ExchangesGui.GuiBottom.ExchangesGui.PreviousFivePage.name"), null);
		MainPage = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ExchangesGui.MainPage.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ExchangesGui.MainPage.name"), null);
		AddAmount= setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.AddAmount.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.AddAmount.name"), null);
		Add5Amount = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.Add5Amount.ID")),5), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.Add5Amount.name"), null);
		Add10Amount = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.Add10Amount.ID")),10), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.Add10Amount.name"), null);
		ReduceAmount = setMeta(new ItemStack(Material.getMaterial( getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.ReduceAmount.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.ReduceAmount.name"), null);
		Reduce5Amount = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.Reduce5Amount.ID")),5), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.Reduce5Amount.name"), null);
		Reduce10Amount = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt( "ExchangesGui.GuiBottom.PostExchangesGui.Reduce10Amount.ID")),10), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.Reduce10Amount.name"), null);
		PostExchanges = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.PostExchanges.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.PostExchanges.name"), null);
		CancelExchanges = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.CancelExchanges.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.CancelExchanges.name"), null);
		SetSellBottom=setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.SetSellBottom.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.SetSellBottom.name"), getConfig().getStringList("ExchangesGui.GuiBottom.PostExchangesGui.SetSellBottom.tips"));
		SetPriceBottom = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.SetPriceBottom.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.SetPriceBottom.name"), getConfig().getStringList("ExchangesGui.GuiBottom.PostExchangesGui.SetPriceBottom.tips"));
		LeftTimes = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.PostExchangesGui.LeftTimes.ID")),1),getConfig().getString("ExchangesGui.GuiBottom.PostExchangesGui.LeftTimes.name"), null);
		Confirm = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ConfirmGui.Confirm.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ConfirmGui.Confirm.name"), null);
		Cancel = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ConfirmGui.Cancel.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ConfirmGui.Cancel.name"), null);
		Withdraw = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ConfirmGui.Withdraw.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ConfirmGui.Withdraw.name"), null);
		Remove = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.ConfirmGui.Remove.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.ConfirmGui.Remove.name"), null);
		Reward = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.MainGui.Reward.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.MainGui.Reward.name"), null);
		Posting = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.MainGui.Posting.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.MainGui.Posting.name"), null);
		PostItem = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.GuiBottom.MainGui.PostItem.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.MainGui.PostItem.name"), null);
		BuyTC = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.TradeCoin.ID")),1), getConfig().getString("ExchangesGui.GuiBottom.MainGui.BuyTC.name"), null);
		SellTC = setMeta(new ItemStack(Material.getMaterial(getConfig().getInt("ExchangesGui.TradeCoinPrice.ID")),getConfig().getInt("ExchangesGui.TradeCoinPrice.Amount")), getConfig().getString("ExchangesGui.GuiBottom.MainGui.SellTC.name"), null);
		MaxPage = getConfig().getInt("ExchangesGui.MaxPage");
		if(MaxPage<1){this.getLogger().info("MaxPage Must Bigger Then 0."); MaxPage=1;}
		MaxExchangesUse = getConfig().getInt("ExchangesGui.MaxExchangesUse");
		if(MaxExchangesUse<1){this.getLogger().info("MaxExchangesUse Must Bigger Then 0."); MaxExchangesUse=1;}
	}
	
	public ItemStack getSkullItem(String p){
		// A player-head item whose data value is the PLAYER skull type and whose owner is the
		// given name.
		ItemStack skull = new ItemStack(Material.SKULL_ITEM,1,(short) SkullType.PLAYER.ordinal());
		SkullMeta meta = (SkullMeta) skull.getItemMeta();
		meta.setOwner(p);
		skull.setItemMeta(meta);
		return skull;
	}
	
	/**
	 * Returns null for a null or AIR item, or when both name and lore are null. Otherwise it
	 * applies & colour codes, rewrites the lore list in place, sets the meta on the same stack and
	 * returns it.
	 */
	public ItemStack setMeta(ItemStack item, String name, List<String> lore){
		if(item == null || item.getType() == Material.AIR || (name == null && lore == null)){
			return null;
		}else{
		ItemMeta im = item.getItemMeta();
		if(name != null){
			name = ChatColor.translateAlternateColorCodes('&', name);
			im.setDisplayName(name);
		}
		if(lore != null){
			for(int i = 0; i <= lore.size()-1;i++){
				lore.set(i, ChatColor.translateAlternateColorCodes('&', lore.get(i)));
			}
			im.setLore(lore);
		}
		item.setItemMeta(im);
		return item;
	}
	}
	
	/**
	 * The three listing lists are written to Data/<name>.yml under a key of the same name. Each
	 * reward store goes to Data/Reward/<player>.yml with its first MainPage removed, the player
	 * names to PlayerID.yml, and the listing counts to ExchangesUse.dat by Java serialization.
	 */
	public void saveData(){//保存数据
		List<String> rp = new ArrayList<String>();
		List<ItemStack> ris = new ArrayList<ItemStack>();
		try {
			save(ExchangesItem,"ExchangesItem");
			save(ExchangesToItem,"ExchangesToItem");
			save(ExchangesPlayer,"ExchangesPlayer");
			String pn;
			for(Iterator<String> iter=PlayerRewardGui.keySet().iterator();iter.hasNext();){
				pn = iter.next();
				rp.add(pn);
				ris.clear();
				// Iterating an inventory yields every slot, with null for empty ones; loadData
				// skips those nulls.
				for(ItemStack pi : PlayerRewardGui.get(pn)){
					ris.add(pi);
				}
				ris.remove(MainPage);
				RewardSave(ris,pn);
			}//保存玩家的收集仓
			save(rp,"PlayerID");//所有玩家ID存档
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Kept outside the try, so the counts are written even if a YAML save throws.
		save(ExchangesUse,new File(getDataFolder() + File.separator+"Data", "ExchangesUse.dat"));
	}
	
	/**
	 * Reverses saveData. Lists are read from YAML; each saved player gets a reward store (created
	 * with the config title and MainPage in slot 53 if missing), and its non-null stacks are
	 * added. ExchangesUse comes from the serialized file, or is a new empty map when that read
	 * fails.
	 */
	public void loadData(){//读取数据
		List<String> rp = new ArrayList<String>();
		List<ItemStack> ris = new ArrayList<ItemStack>();
		try{
			ExchangesItem = restore(ExchangesItem,"ExchangesItem");
			ExchangesToItem =  restore(ExchangesToItem,"ExchangesToItem");
			ExchangesPlayer = restore(ExchangesPlayer,"ExchangesPlayer");
			rp =restore(rp,"PlayerID");
			String pn;
			for(Iterator<String> iter=rp.iterator();iter.hasNext();){
				pn=iter.next();
				ris = RewardRestore(ris,pn);
				if(!PlayerRewardGui.containsKey(pn)){
					String Title = getConfig().getString("ExchangesGui.GuiTitle.Reward").replace("$p", pn);
					PlayerRewardGui.put(pn, Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', Title)));
					PlayerRewardGui.get(pn).setItem(53,MainPage);
				}
				for(ItemStack is:ris){
					if(is!=null){
					PlayerRewardGui.get(pn).addItem(is);
					}
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		ExchangesUse = (HashMap<String,Integer>)load(new File(getDataFolder() + File.separator+"Data", "ExchangesUse.dat"));
		if(ExchangesUse==null){ExchangesUse = new HashMap<String,Integer>();}
		getLogger().info("Load Data Successful.");
	}
	
	//以下是存储的方法
    public void save(Object o, String n) throws IOException{
        // Wraps the object under key n in a new YAML document and writes Data/n.yml, replacing any
        // earlier file.
        YamlConfiguration c = new YamlConfiguration();
        c.set(n, o);
        c.save(new File(getDataFolder() + File.separator+"Data", n+".yml"));
      }
    
    /**
     * Same as save, but writes into Data/Reward, one file per player name.
     */
    public void RewardSave(Object o, String n) throws IOException{
        YamlConfiguration c = new YamlConfiguration();
        c.set(n, o);
        c.save(new File(getDataFolder() + File.separator+"Data" + File.separator + "Reward", n+".yml"));
      }
    
    public List restore(List lis,String n) throws IOException{
        // Returns the list stored under key n in Data/n.yml. A missing file loads as an empty
        // configuration, so the result is then null.
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(getDataFolder() + File.separator+"Data", n+".yml"));
        return (List)c.get(n);
      }
    
    public List RewardRestore(List lis,String n) throws IOException{
        // Same as restore, reading the per-player file in Data/Reward.
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(getDataFolder() + File.separator+"Data" + File.separator + "Reward", n+".yml"));
        return (List)c.get(n);
      }

	/**
	 * Writes the object with Java serialization, creating missing parent folders and overwriting
	 * the file. Failures are printed and otherwise ignored.
	 */
	public void save(Object o, File f){
		try{
			if(!f.exists()){
				f.getParentFile().mkdirs();
			}
			f.createNewFile();
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(o);
			oos.flush();
			oos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads one serialized object back. Any failure, including a missing file, returns null.
	 */
	public Object load(File f){
		try{
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
			Object result = ois.readObject();
			ois.close();
			return result;
		}catch(Exception e){
			return null;
		}
	}

	
}
