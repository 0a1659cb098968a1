package me.ValmeRex.bukkit.ExchangesGui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server with the plug-in from target/classes and types console lines, as a user would. */
class ExchangesGuiTest {
	/**
	 * Each constant is a whole join line: a name, then the permissions that player holds. alice
	 * may view and post, bob may also buy listings and Trade Coins, and carol may view and
	 * administer but not buy.
	 */
	private static final String SELLER = "join alice exchangesgui.use.view exchangesgui.use.post";
	private static final String BUYER = "join bob exchangesgui.use.view exchangesgui.use.post exchangesgui.use.buy exchangesgui.use.buyTC";
	private static final String ADMIN = "join carol exchangesgui.use.view exchangesgui.admin";
	/**
	 * Config text that allows a single post, for tests where a second post must be refused or a
	 * freed post allowed again.
	 */
	private static final String LIMIT_ONE = "ExchangesGui:\n  MaxExchangesUse: 1\n";
	/**
	 * JUnit gives every test a fresh empty folder, so no config or saved listing carries over
	 * between tests.
	 */
	@TempDir
	File dir;
	private Server server;

	/** A config.yml text, when given, is in the data folder before the start. */
	private void start(String config) throws Exception{
		// The file is written before the start so the plug-in reads it while enabling. With null,
		// the plug-in writes its own default file, which the first test checks for
		// MaxExchangesUse: 5.
		if(config != null){ write(config); }
		// Passing no PrintStream means output is only collected for step to return, never echoed.
		server = new Server(dir, new File("target/classes"), null);
		server.start();
	}

	private void write(String config) throws IOException{
		File f = new File(dir, "plugins/ExchangesGui/config.yml");
		// The plug-in folder does not exist yet in a fresh temp folder, so it is created first.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), config.getBytes(StandardCharsets.UTF_8));
	}

	private String config() throws IOException{
		return new String(Files.readAllBytes(new File(dir, "plugins/ExchangesGui/config.yml").toPath()), StandardCharsets.UTF_8);
	}

	@AfterEach
	void stop() throws IOException{ server.stop(); }

	private String run(String... lines){
		StringBuilder said = new StringBuilder();
		// step returns only what its own line printed, so the joined text covers exactly these
		// lines and nothing earlier.
		for(String line : lines){ said.append(server.step(line)); }
		return said.toString();
	}

	/** Through the post screen: the stack in inventory slot item goes up, priced by the stack in slot price. */
	private String post(String p, int item, int price){
		// post("alice", 0, 1) clicks 22 on the main screen, 18 for the item, 19 with a right click
		// for the price, and 8 to submit. The item and price clicks are 18 plus the inventory slot
		// because the post screen's 18 slots come before the inventory.
		return run("cmd " + p + " eg", "click " + p + " 22", "click " + p + " " + (18 + item), "click " + p + " " + (18 + price) + " right", "click " + p + " 8");
	}

	/** alice lists one stone for one iron ingot; bob holds an iron ingot. */
	private String listStone(){
		run(SELLER, BUYER, "give alice 1 1", "give alice 265 1", "give bob 265 1");
		return post("alice", 0, 1);
	}

	private static void has(String said, String... parts){
		for(String part : parts){ assertTrue(said.contains(part), "no '" + part + "' in:\n" + said); }
	}

	@Test
	void startsAndOpensTheMainScreenByPermission() throws Exception{
		start(null);
		assertTrue(config().contains("MaxExchangesUse: 5"));
		// Colour codes are compared raw, section sign and letter, because look prints titles and
		// names unchanged.
		has(run(SELLER, "cmd alice eg", "look alice"), "alice sees \u00a72Exchange\n", "  22: ANVIL x1 name=\u00a7aPost an item\n");
		has(run("join dave", "cmd dave ExchangesGui"), "[dave] \u00a7cYou may not view the exchange.");
		// console is the Server's own sender, not a player, so the plug-in refuses it.
		has(run("cmd console eg"), "[ExchangesGui] This command can't use in console.");
	}

	@Test
	void pageCommandOpensThePageOrTheLastOne() throws Exception{
		start(null);
		has(run(SELLER, "cmd alice eg page 3", "look alice"), "sees \u00a72Exchange page 3\n");
		// Page 0 opens the last page, 10. An argument that is not a number gets the usage line as
		// the answer.
		has(run("cmd alice eg p 0", "look alice"), "sees \u00a72Exchange page 10\n");
		has(run("cmd alice eg p x"), "[alice] /eg [page <N>");
	}

	@Test
	void adminGetsATradeCoin() throws Exception{
		start(null);
		// gtc and getTradeCoin both give the coin. It is listed at 0 because carol has no screen
		// open, so her inventory is not offset.
		has(run(ADMIN, "cmd carol eg gtc", "look carol"), "  0: GOLD_NUGGET x1 name=\u00a76Trade Coin lore=[\u00a77Money of the exchange]");
		assertFalse(run(SELLER, "cmd alice eg getTradeCoin", "look alice").contains("GOLD_NUGGET"));
	}

	@Test
	void reloadRereadsTheConfigAndKeepsTheListings() throws Exception{
		start(null);
		listStone();
		// The changed anvil name proves reload reread the file, and the STONE still on page 1
		// proves the listing was kept.
		write(config().replace("Post an item", "Sell an item"));
		has(run(ADMIN, "cmd carol eg reload", "cmd carol eg", "look carol"), "Config reload Successful!", "22: ANVIL x1 name=\u00a7aSell an item");
		// Each page column holds one listing: slot 0 shows the seller's head, 9 the item and 18
		// the price.
		has(run("cmd carol eg p 1", "look carol"), "  0: SKULL_ITEM:3 x1 name=\u00a7fSold by alice owner=alice", "  9: STONE x1\n");
	}

	@Test
	void clearRemovesListingsAndPostCounts() throws Exception{
		start(LIMIT_ONE);
		listStone();
		run(ADMIN, "cmd carol eg clear");
		assertFalse(run("cmd carol eg p 1", "look carol").contains("STONE"));
		run("give alice 3 1");
		// After clear, alice's single allowed post is free again. She posts the dirt in inventory
		// slot 1 priced by the ingot in slot 0, which LIMIT_ONE would refuse if her count had been
		// kept.
		has(post("alice", 1, 0), "[alice] \u00a7aYour item is posted.");
	}

	@Test
	void mainScreenButtonsOpenTheirScreens() throws Exception{
		start(null);
		run(SELLER);
		// On the main screen, 36, 37, 43 and 44 open pages 1, 2, 8 and 10, 16 opens the reward
		// box, 25 the postings and 22 the post screen. Every run reopens the main screen first.
		String[][] buttons = {{"37", "\u00a72Exchange page 2"}, {"43", "\u00a72Exchange page 8"}, {"36", "\u00a72Exchange page 1"}, {"44", "\u00a72Exchange page 10"},
				{"16", "\u00a76alice's reward box"}, {"25", "\u00a76alice's postings"}, {"22", "\u00a7cPost Exchanges!"}};
		for(String[] b : buttons){ has(run("cmd alice eg", "click alice " + b[0], "look alice"), "alice sees " + b[1] + "\n"); }
	}

	@Test
	void tradeCoinsAreBoughtAndSoldForTheirPrice() throws Exception{
		start(null);
		has(run(BUYER, "cmd bob eg", "click bob 10"), "[bob] \u00a7cYou do not have the price of a Trade Coin.");
		// Id 264 is a diamond. Slot 10 takes it as the coin's price, and the coin shows at 45,
		// inventory slot 0 under the 45-slot main screen. The missing 46 line shows that no other
		// stack is left.
		String bought = run("give bob 264 1", "click bob 10", "look bob");
		has(bought, "  45: GOLD_NUGGET x1 name=\u00a76Trade Coin");
		assertFalse(bought.contains("  46:"));
		// Slot 19 sells the coin back, and the diamond returns to the same slot.
		has(run("click bob 19", "look bob"), "  45: DIAMOND x1\n");
		// alice lacks exchangesgui.use.buyTC, so selling coins is refused too.
		has(run(SELLER, "cmd alice eg", "click alice 19"), "[alice] \u00a7cYou may not sell Trade Coins.");
	}

	@Test
	void pageButtonsMoveBetweenPages() throws Exception{
		start(null);
		run(SELLER, "cmd alice eg p 1");
		// Starting from page 1, 39 stays on 1 and 41 goes to 2. 42 adds five to reach 7 and 38
		// takes five back to 2. 43 jumps to the last page, 10, where 42 and 41 stay. 37 goes back
		// to page 1, and 40 returns to the main screen, whose title has no page number.
		String[][] steps = {{"39", "page 1"}, {"41", "page 2"}, {"42", "page 7"}, {"38", "page 2"}, {"43", "page 10"}, {"42", "page 10"}, {"41", "page 10"}, {"37", "page 1"}, {"40", ""}};
		for(String[] s : steps){ has(run("click alice " + s[0], "look alice"), "alice sees \u00a72Exchange" + (s[1].isEmpty() ? "" : " " + s[1]) + "\n"); }
	}

	@Test
	void postScreenSetsItemPriceAndAmount() throws Exception{
		start(null);
		// Before any post, the paper's lore shows the default limit of 5.
		has(run(SELLER, "give alice 1 1", "give alice 264 2", "cmd alice eg", "click alice 22", "look alice"), "  2: PAPER x1 name=\u00a7ePosts left lore=[\u00a775]");
		// The stone and the two diamonds are picked into post slots 0 and 9. Clicks on 6 and 14
		// then raise the diamond count to seven, and 15, 13 and 4 bring it back to two.
		has(run("click alice 18", "click alice 19 right", "click alice 6", "click alice 14", "look alice"), "  0: STONE x1\n", "  9: DIAMOND x7\n");
		has(run("click alice 15", "click alice 13", "click alice 4", "look alice"), "  9: DIAMOND x2\n");
		// With exchangesgui.admin, the lore reads Unlimit instead of a count.
		has(run(ADMIN, "cmd carol eg", "click carol 22", "look carol"), "lore=[\u00a77Unlimit]");
	}

	@Test
	void postPutsTheListingOnItsPage() throws Exception{
		start(null);
		has(listStone(), "[alice] \u00a7aYour item is posted.");
		has(run("look alice"), "alice sees \u00a72Exchange\n", "  45: IRON_INGOT x1\n");
		// exchangesgui.vip names dave's head VIP instead of Sold by. His dirt goes up after
		// alice's listing and takes the next column, slots 1, 10 and 19.
		run("join dave exchangesgui.use.view exchangesgui.use.post exchangesgui.vip", "give dave 3 1", "give dave 265 1");
		post("dave", 0, 1);
		has(run("cmd alice eg p 1", "look alice"), "  0: SKULL_ITEM:3 x1 name=\u00a7fSold by alice owner=alice", "  9: STONE x1\n", "  18: IRON_INGOT x1\n",
				"  1: SKULL_ITEM:3 x1 name=\u00a76VIP dave owner=dave", "  10: DIRT x1\n");
	}

	@Test
	void postIsRefusedWithoutPermissionItemPriceOrPostsLeft() throws Exception{
		start(LIMIT_ONE);
		run("join erin exchangesgui.use.view", "give erin 1 1");
		has(post("erin", 0, 0), "[erin] \u00a7cYou may not post on the exchange.");
		// With neither item nor price chosen, a single click on 8 reports both.
		has(run(SELLER, "give alice 1 1", "give alice 265 1", "cmd alice eg", "click alice 22", "click alice 8"), "Set the item to sell first.", "Set the price first.");
		// The extra stone tops inventory slot 0 up to two, so the chosen one-stone stack can no
		// longer be found as it was.
		has(run("click alice 18", "click alice 19 right", "give alice 1 1", "click alice 8"), "[alice] \u00a7cYou no longer have that item.");
		has(post("alice", 0, 1), "Your item is posted.");
		run("give alice 3 1");
		has(post("alice", 1, 0), "[alice] \u00a7cYou have no posts left.");
	}

	@Test
	void buyerConfirmsOrCancelsAListing() throws Exception{
		start(null);
		listStone();
		// A click on the listed item opens the confirm screen. There, 0 confirms, 4 and 13 repeat
		// item and price, 9 withdraws, 17 removes, and 8 goes back to the page.
		has(run("cmd bob eg p 1", "click bob 9", "look bob"), "bob sees \u00a7cConfirm?\n", "  0: EMERALD_BLOCK", "  4: STONE x1\n", "  13: IRON_INGOT x1\n", "  9: HOPPER", "  17: TNT");
		has(run("click bob 8", "look bob"), "bob sees \u00a72Exchange page 1\n");
		// The price slot at 18 opens the same confirm screen, and 0 completes the sale for both
		// players.
		has(run("click bob 18", "click bob 0"), "[alice] \u00a7aYour item was sold", "[bob] \u00a7aYou bought it.");
		has(run("look bob"), "  45: STONE x1\n");
		assertFalse(run("cmd bob eg p 1", "look bob").contains("SKULL"));
		// The price bob paid waits in alice's reward box, which slot 16 opens.
		has(run("cmd alice eg", "click alice 16", "look alice"), "  0: IRON_INGOT x1\n");
	}

	@Test
	void buyIsRefusedWithoutPermissionPriceOrAnUnchangedListing() throws Exception{
		start(null);
		listStone();
		has(run(ADMIN, "cmd carol eg p 1", "click carol 9", "click carol 0"), "[carol] \u00a7cYou may not buy on the exchange.");
		has(run("join dave exchangesgui.use.view exchangesgui.use.buy", "cmd dave eg p 1", "click dave 9", "click dave 0"), "[dave] \u00a7cYou do not have the price.");
		// Bob's confirm screen stays open while alice withdraws the listing, so his later confirm
		// finds it changed.
		run("cmd bob eg p 1", "click bob 9", "cmd alice eg p 1", "click alice 9", "click alice 9");
		has(run("click bob 0"), "[bob] \u00a7cThis listing has changed.");
	}

	@Test
	void onlyTheSellerWithdraws() throws Exception{
		start(LIMIT_ONE);
		listStone();
		has(run("cmd bob eg p 1", "click bob 9", "click bob 9"), "[bob] \u00a7cOnly the seller can withdraw it.");
		has(run("cmd alice eg p 1", "click alice 9", "click alice 9", "look alice"), "[alice] \u00a7aYour item is back.", "  45: IRON_INGOT x1\n  46: STONE x1\n");
		has(post("alice", 1, 0), "Your item is posted.");
		has(run("give alice 265 2303", "cmd alice eg p 1", "click alice 9", "click alice 9"), "[alice] \u00a7aYour item is back.");
		// The stone is still in the box after the click, since the inventory remains full.
		has(run("cmd alice eg", "click alice 16", "click alice 0", "look alice"), "  0: STONE x1\n");
	}

	@Test
	void adminRemovesAListingIntoTheRewardBox() throws Exception{
		start(null);
		listStone();
		has(run("cmd bob eg p 1", "click bob 9", "click bob 17"), "[bob] \u00a7cYou may not remove listings.");
		has(run(ADMIN, "cmd carol eg p 1", "click carol 9", "click carol 17"), "[alice] \u00a7cYour listing was removed", "[carol] \u00a7aThe listing is removed.");
		has(run("cmd alice eg", "click alice 16", "look alice"), "  0: STONE x1\n");
	}

	@Test
	void postingsScreenOpensTheClickedListing() throws Exception{
		start(null);
		run(SELLER, BUYER, "give bob 4 1", "give bob 265 1", "give alice 1 1", "give alice 3 1", "give alice 265 1");
		has(post("bob", 0, 1), "Your item is posted.");
		post("alice", 0, 2);
		post("alice", 0, 1);
		// The postings screen lists only alice's stone and dirt, in the order she posted them.
		// Bob's cobblestone is not on it.
		has(run("cmd alice eg", "click alice 25", "look alice"), "  0: STONE x1\n  1: DIRT x1\n");
		run("cmd bob eg p 1", "click bob 9", "click bob 9");
		// After bob withdraws his listing, slot 0 of alice's postings still opens her stone's
		// confirm screen.
		has(run("cmd alice eg", "click alice 25", "click alice 0", "look alice"), "alice sees \u00a7cConfirm?\n", "  4: STONE x1\n");
	}

	@Test
	void rewardBoxGivesItsItemsAndIsToldAtJoin() throws Exception{
		start(null);
		listStone();
		// Joining again replaces alice with a fresh Player that has an empty inventory. The reward
		// notice appears only after a sale has filled the box.
		assertFalse(run(SELLER).contains("reward box holds"));
		run("cmd bob eg p 1", "click bob 9", "click bob 0");
		has(run(SELLER), "[alice] \u00a7eYour reward box holds something.");
		run("give alice 3 1", "give alice 265 1", "give bob 265 1");
		post("alice", 0, 1);
		run("cmd bob eg p 1", "click bob 9", "click bob 0");
		// 53 is the box's compass button, and 54 is alice's first inventory slot below the 54-slot
		// box.
		has(run("cmd alice eg", "click alice 16", "click alice 0", "look alice"), "  53: COMPASS", "  54: IRON_INGOT x3\n");
		has(run("click alice 53", "look alice"), "alice sees \u00a72Exchange\n");
		// Sold listings give their posts back, so the count is 5 again after two posts and two
		// sales.
		has(run("click alice 22", "look alice"), "Posts left lore=[\u00a775]");
	}

	@Test
	void listingsRewardsAndPostCountsSurviveARestart() throws Exception{
		start(null);
		// alice gets exchangesgui.use.buyTC here, so click 10 turns her diamond into a Trade Coin.
		// Her second post uses that coin as its price.
		run(SELLER + " exchangesgui.use.buyTC", BUYER, "give alice 1 1", "give alice 3 1", "give alice 264 1", "cmd alice eg", "click alice 10", "give alice 265 1", "give bob 265 1");
		post("alice", 0, 3);
		post("alice", 0, 1);
		run("cmd bob eg p 1", "click bob 9", "click bob 0");
		server.stop();
		// Lowering the limit to 1 while alice still has an open listing makes her next post fail
		// after the restart.
		write(config().replace("MaxExchangesUse: 5", "MaxExchangesUse: 1"));
		start(null);
		run(SELLER, "give alice 4 1");
		// Bob bought the stone, so the dirt listing, priced in the saved Trade Coin, now comes
		// first on page 1.
		has(run("cmd alice eg p 1", "look alice"), "  9: DIRT x1\n", "  18: GOLD_NUGGET x1 name=\u00a76Trade Coin lore=[\u00a77Money of the exchange]\n");
		has(run("cmd alice eg", "click alice 16", "look alice"), "  0: IRON_INGOT x1\n");
		has(post("alice", 0, 0), "[alice] \u00a7cYou have no posts left.");
	}
}
