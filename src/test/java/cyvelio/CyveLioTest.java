/*
 * JUnit tests drive the CyveLio plugin through StandInServer by typing command lines and comparing
 * all printed output with expected text. run builds a fresh server over the temporary folder,
 * feeds it one line at a time, and returns what was printed. assertTyped first grants Steve the
 * xptomoney and xpinfo permissions, then expects the enable log line ahead of the rest. Each test
 * therefore starts from an empty folder, unless it writes CyveLio/config.yml first as the defaults
 * test does.
 */
package cyvelio;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class CyveLioTest {
    /**
     * Expected xpinfo rate lines for the default rate of 5 both ways; the defaults test swaps in
     * $7 for its edited XPToMoney.
     */
    private static final String RATES = "For 1 level you get: $5\nFor $1 you get: Level5\n";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String run(boolean vault, String typed) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.getRoot(), vault, new PrintStream(out));
        // An empty typed string still yields one empty line, which type ignores because it has
        // fewer than two words.
        for (String line : typed.split("\n")) {
            server.type(line);
        }
        // Messages to Steve lose their prefix so expected text reads plainly, while messages to
        // anyone else, such as Alex, keep theirs.
        return out.toString().replace("[to Steve] ", "");
    }

    private void assertTyped(String typed, String expected) throws Exception {
        String grants = "console grant Steve cyvelio.xptomoney\nconsole grant Steve cyvelio.xpinfo\n";
        assertEquals("[INFO] CyveLio enabled!\n" + expected, run(true, grants + typed));
    }

    @Test
    public void enableAddsDefaultsAndKeepsEditedValues() throws Exception {
        File config = new File(folder.newFolder("CyveLio"), "config.yml");
        Files.writeString(config.toPath(), "Exchange:\n  XPToMoney: 7\n");
        // The pre-written XPToMoney of 7 must survive enabling and appear as $7 in the first rate
        // line, while the other rate stays at its default.
        assertTyped("Steve xpinfo", "Your score is: 0.0\n" + RATES.replace("$5", "$7"));
        String saved = Files.readString(config.toPath());
        for (String key : "XPToMoney: 7,MoneyToXP: 5,MTX_success,XTM_success,MTX_fail,XTM_fail,score,xtm,mtx,args,perms".split(",")) {
            assertTrue(key, saved.contains(key));
        }
    }

    @Test
    public void enableWithoutVaultDisables() throws Exception {
        assertEquals("[INFO] CyveLio - Disabled - Vault not found!\n[INFO] CyveLio disabled!\n", run(false, ""));
        assertTrue(new File(folder.getRoot(), "CyveLio/config.yml").exists());
    }

    @Test
    public void moneyToXp() throws Exception {
        // Steve gets 100 and spends 12, leaving 88, so the later request for 89 exceeds his
        // balance; -1 and a missing amount both expect the parse error, and Alex, who has no
        // grant, gets the permission message with his prefix kept.
        assertTyped("console give Steve 100\nconsole grant Steve cyvelio.moneytoxp\nSteve moneytoxp 12\nSteve xpinfo\nSteve moneytoxp 89\nSteve moneytoxp -1\nSteve moneytoxp\nAlex moneytoxp 1",
                "[economy] Steve now has 88.0\nExperience given!\nYour score is: 2.4000000953674316\n" + RATES + "You don't have enough Money!\n"
                + "Error while parsing command: Invalid arguments!\n".repeat(2) + "[to Alex] You don't have permission!\n");
    }

    @Test
    public void xpToMoneyThenXpInfo() throws Exception {
        // Level 3 with exp 0.25, less the 2.5 spent, is expected to leave a score of 0.75, so the
        // following request for 2 must fail.
        assertTyped("console level Steve 3 0.25\nSteve xptomoney 2.5\nSteve xpinfo\nSteve xptomoney 2",
                "[economy] Steve now has 12.0\nMoney given!\nYour score is: 0.75\n" + RATES + "You don't have enough Experience!\n");
    }

    @Test
    public void consoleIsAnsweredInTheLog() throws Exception {
        assertTyped("console xpinfo", "[INFO] You can't do this from the console!!!\n");
    }

    @Test
    public void stopDisablesThePlugin() throws Exception {
        assertTyped("console stop", "[INFO] CyveLio disabled!\n");
    }
}
