/*
 * Runs the ChatHelper plug-in end to end and checks what it prints. Each test feeds console lines
 * to a new Server over a temporary folder, loading the compiled classes from target/classes, and
 * captures everything printed. Players' lines print as "[NAME] text" and the console's as
 * "[console] text", so assertions match exact lines or runs of consecutive lines. A test that
 * needs its own config.yml writes it before run. Time passes only on "wait" lines, at 20 ticks a
 * second.
 */
package com.pelnovia.chathelper;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Each test starts the stand-in server in a fresh folder, loads the plug-in and types console lines. */
public class ChatHelperTest {

	private static final String NO_PERMISSION = "§4§lYou do not have permission to do this!";
	private static final String DENIED = "§4§lYou cannot type in chat until the chat is unmuted!";
	/**
	 * Carries alice's prefix because tests match it on the line right after bob's denial; the
	 * unmute broadcast reaches players in join order, so alice gets it first.
	 */
	private static final String FINISHED = "[alice] §b§lYou can now chat freely once again!";

	/**
	 * A new root for each test, so a config.yml written by one run never reaches the next.
	 */
	@Rule
	public TemporaryFolder work = new TemporaryFolder();
	private Path config;

	@Before
	public void setUp() {
		// Server hands workFolder/plugins to the loader, so the plug-in's config lands here under
		// the temporary root.
		config = work.getRoot().toPath().resolve("plugins/ChatHelper/config.yml");
	}

	private String run(String... lines) throws Exception {
		// Joining with "\n" gives the server one readLine per entry, in order.
		return run(new BufferedReader(new StringReader(String.join("\n", lines))));
	}

	private String run(BufferedReader in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The PrintStream encodes in UTF-8 and the bytes are decoded the same way, so the § colour
		// character survives the round trip.
		new Server(work.getRoot(), new PrintStream(out, true, "UTF-8")).run(new File("target/classes"), in);
		return out.toString("UTF-8");
	}

	private void writeConfig(String yaml) throws IOException {
		// The data folder does not exist before the first run, so writing the file alone would
		// fail.
		Files.createDirectories(config.getParent());
		Files.writeString(config, yaml);
	}

	/**
	 * Counts whole lines that equal the text exactly; a line with extra text does not count.
	 */
	private static long count(String out, String line) {
		return Arrays.stream(out.split("\n")).filter(line::equals).count();
	}

	@Test
	public void enableRegistersTheCommandsAndWritesEveryDefault() throws Exception {
		// With a config.yml already present, the run must keep this value and add each missing
		// bundled key on save, which the final assertion checks.
		writeConfig("no-permission: '&cNope'\n");
		String out = run("/chatgui", "/clearchat", "/mutechat", "/chatreload", "/tempmute", "join bob", "bob /mutechat");
		// The console runs five commands, and each must answer with the in-game notice.
		assertEquals(5, count(out, "[console] Use ChatHelper in-game!"));
		// bob has no permissions, so he gets the configured text with &c turned into §c.
		assertThat(out, containsString("[bob] §cNope"));
		Map<String, Object> expected;
		try (InputStream bundled = new FileInputStream("target/classes/config.yml")) {
			expected = new Yaml().load(bundled);
		}
		expected.put("no-permission", "&cNope");
		assertEquals(expected, new Yaml().load(Files.readString(config)));
	}

	@Test
	public void chatGuiShowsTheButtonsForTheMuteState() throws Exception {
		String out = run("join alice chat.open chat.mute", "alice /chatgui", "alice /mutechat", "alice /chatgui");
		assertThat(out, containsString("[alice] * inventory '§8§lChat Helper GUI!' opened\n"
				+ "[alice] * slot 2: COMPASS '§4§lClick me to clear chat!' [§7Click here to clear chat!]\n"
				+ "[alice] * slot 4: BUCKET '§4§lClick me to temporarily mute chat!' [§7Click here to temporarily mute chat!]\n"
				+ "[alice] * slot 6: BARRIER '§4§lClick me to mute chat!' [§7Chat is currently unmuted!]\n"));
		assertThat(out, containsString("[alice] * slot 4: BUCKET '§4§lClick me to temporarily mute chat!' [§7Chat is already muted!]\n"
				+ "[alice] * slot 6: BARRIER '§4§lClick me to unmute chat!' [§7Chat is currently muted!]\n"));
		// Server sends a command's usage, which defaults to "/NAME", only when the executor
		// returns false, so no such line means every command returned true.
		assertThat(out, not(containsString("[alice] /")));
	}

	@Test
	public void guiClearChatClearsEveryPlayersChat() throws Exception {
		String out = run("join alice chat.open", "join bob", "alice /chatgui", "alice click 2");
		// One blank line fewer than /clearchat sends, as clearChatClearsEveryPlayersChat shows
		// with 100.
		assertEquals(99, count(out, "[alice]  "));
		assertEquals(99, count(out, "[bob]  "));
		assertThat(out, containsString("[bob]  \n[alice] §4§lChat has been cleared by alice!\n[bob] §4§lChat has been cleared by alice!\n"));
		// Server prints "* took" only for a click no handler cancelled, so its absence shows each
		// GUI click was cancelled.
		assertThat(out, not(containsString("* took")));
	}

	@Test
	public void guiMuteMutesAndASecondClickUnmutes() throws Exception {
		String out = run("join alice chat.open", "join bob", "alice /chatgui", "alice click 6", "bob hi",
				"alice /chatgui", "alice click 6", "bob hi again");
		assertThat(out, containsString("[bob] §4§lChat has been muted by alice!\n"));
		assertThat(out, containsString("[bob] " + DENIED + "\n"));
		assertThat(out, containsString("[bob] §4§lChat has been unmuted by alice!\n"));
		assertThat(out, containsString("[alice] <bob> hi again\n"));
		assertThat(out, not(containsString("<bob> hi\n")));
		assertThat(out, not(containsString("* took")));
	}

	@Test
	public void guiTempMuteAsksForSecondsAndUnmutesAfterThem() throws Exception {
		String out = run("join alice chat.open chat.mute.override", "join bob", "alice /chatgui", "alice click 4", "alice /chatgui", "alice click 4",
				"alice soon", "alice 3", "alice /chatgui", "alice click 4", "wait 2", "bob early", "wait 1", "alice hello",
				// a mute set while a temp mute's timer runs, or after the click, outlasts that timer
				"alice /chatgui", "alice click 4", "alice 2", "alice /chatgui", "alice click 6", "alice /chatgui", "alice click 4",
				"alice /chatgui", "alice click 6", "alice 2", "wait 2", "bob late");
		// Four clicks on slot 4 while chat is unmuted must each ask for seconds; the two clicks
		// during a mute answer with the already-muted line instead.
		assertEquals(4, count(out, "[alice] §4§lHow many seconds would you like to temporarily mute chat for?"));
		assertThat(out, containsString("[alice] §4Please enter a number!\n"));
		assertThat(out, containsString("[bob] §4§lalice has temporarily muted the chat for 3 seconds!\n"));
		assertEquals(2, count(out, "[alice] §4§lChat has already been muted!"));
		// A three-second mute falls due 60 ticks on; "wait 2" reaches only tick 40, so bob is
		// still denied, and "wait 1" reaches 60 and the unmute message follows at once.
		assertThat(out, containsString("[bob] " + DENIED + "\n" + FINISHED + "\n"));
		assertThat(out, containsString("[bob] <alice> hello\n"));
		// bob's last line never appears, so the mute set during the timers outlasts the two-second
		// wait.
		assertThat(out, not(containsString("<bob> late")));
		assertThat(out, not(containsString("* took")));
	}

	@Test
	public void chatWhileMutedIsDeniedExceptWithTheOverride() throws Exception {
		String out = run("join alice chat.mute", "join carol chat.mute.override", "alice /mutechat", "alice hi", "carol hello");
		assertThat(out, containsString("[alice] " + DENIED + "\n"));
		assertThat(out, not(containsString("<alice> hi")));
		assertThat(out, containsString("[alice] <carol> hello\n"));
	}

	@Test
	public void muteChatMutesAndUnmutes() throws Exception {
		String out = run("join alice chat.mute", "join bob", "alice /mutechat", "alice /mutechat");
		assertThat(out, containsString("[bob] §4§lChat has been muted by alice!\n"));
		assertThat(out, containsString("[bob] §4§lChat has been unmuted by alice!\n"));
		assertThat(out, not(containsString("[alice] /mutechat")));
	}

	@Test
	public void clearChatClearsEveryPlayersChat() throws Exception {
		String out = run("join alice chat.clear", "join bob", "alice /clearchat");
		assertEquals(100, count(out, "[alice]  "));
		assertEquals(100, count(out, "[bob]  "));
		assertThat(out, containsString("[bob]  \n[alice] §4§lChat has been cleared by alice!\n[bob] §4§lChat has been cleared by alice!\n"));
		assertThat(out, not(containsString("[alice] /clearchat")));
		assertThat(out, not(containsString("[console]")));
	}

	@Test
	public void chatReloadTakesAnEditedText() throws Exception {
		String out = run(new BufferedReader(new StringReader("join alice chat.reload\nalice /chatreload\nalice /chatreload")) {
			private int lines;

			@Override
			public String readLine() throws IOException {
				// Post-increment makes this true on the second call only; the edit lands after
				// join is handled and before the first /chatreload line is returned.
				if (lines++ == 1) {
					Files.writeString(config, Files.readString(config).replace("successfully reloaded", "reloaded again"));
				}
				return super.readLine();
			}
		});
		// The expected output keeps the old text for the first reload and shows the edited text
		// only on the second.
		assertThat(out, containsString("[alice] §b§lChatHelper has been successfully reloaded!\n"
				+ "[alice] §b§lChatHelper has been reloaded again!\n"));
	}

	@Test
	public void tempMuteChecksItsArgumentAndUnmutesAfterTheSeconds() throws Exception {
		String out = run("join alice chat.temp-mute chat.mute", "join bob", "alice /tempmute", "alice /tempmute x", "alice /tempmute 2",
				"bob hi", "wait 2", "bob hi again",
				// a mute set while the timer runs outlasts it, and tempmute leaves a running mute alone
				"alice /tempmute 2", "alice /mutechat", "alice /mutechat", "alice /tempmute 5", "wait 2", "bob late");
		// The no-argument call sends the plug-in's usage text; "x" sends the number error, then
		// Server's plain usage line because the executor returned false.
		assertThat(out, containsString("[alice] §4Usage: /tempmute {seconds}\n[alice] §4Please enter a number!\n[alice] /tempmute {seconds}\n"));
		assertThat(out, containsString("[bob] §4§lalice has temporarily muted the chat for 2 seconds!\n"));
		// Two seconds are 40 ticks, so the single "wait 2" reaches the unmute task exactly.
		assertThat(out, containsString("[bob] " + DENIED + "\n" + FINISHED + "\n"));
		assertThat(out, containsString("[bob] <bob> hi again\n"));
		assertThat(out, containsString("[alice] §4§lChat has already been muted!\n"));
		assertThat(out, not(containsString("<bob> late")));
	}

	@Test
	public void eachCommandNeedsItsPermission() throws Exception {
		String out = run("join bob", "bob /chatgui", "bob /clearchat", "bob /mutechat", "bob /chatreload", "bob /tempmute 5");
		assertEquals(5, count(out, "[bob] " + NO_PERMISSION));
		// No usage lines means each denied command still returned true.
		assertThat(out, not(containsString("[bob] /")));
	}

	@Test
	public void sendToConsoleSendsTheBroadcastsToTheConsole() throws Exception {
		writeConfig("send-to-console: true\n");
		String out = run("join alice chat.clear", "alice /clearchat");
		// Without this setting clearChatClearsEveryPlayersChat sees no console line, so the
		// console copy depends on send-to-console.
		assertThat(out, containsString("[console] §4§lChat has been cleared by alice!\n"));
	}
}
