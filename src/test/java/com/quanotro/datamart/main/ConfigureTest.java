/*
 * Drives the interactive config command end to end. setUp loads StandIn and writes a starting
 * configuration into a fresh temporary directory, and run starts DataMartMain there in a child JVM
 * fed with scripted keystrokes. Each test then reads back config/mart-population-config.xml, or
 * runs exec to show that what was typed works. Every helper relies on setUp having set dir,
 * because run uses it as the working directory and password reads the file under it.
 */
package com.quanotro.datamart.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quanotro.common.security.Blowfish;
import com.quanotro.datamart.util.security.BlowfishUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * `config` at a terminal: the program runs in a process of its own under script(1), which gives it the
 * console that System.console() needs, in a working directory of the test's own.
 */
public class ConfigureTest {

    private Path dir;

    @Before
    public void setUp() throws Exception {
        // Where script(1) is missing, Assume reports the test as skipped rather than failed.
        Assume.assumeTrue("script(1) gives the program a terminal", new File("/usr/bin/script").canExecute());
        StandIn.load();
        // A new directory for each test keeps one test's saved edits out of the next test's
        // starting file.
        dir = Files.createTempDirectory("configure");
        StandIn.writeConfig(dir, "", "", "");
    }

    /** env: name and value of an environment variable of the run, if any */
    private String run(String input, String args, String... env) throws Exception {
        // The class path is quoted because script -c hands the command to a shell, so a path with
        // spaces still arrives as one argument.
        String command = "java -cp '" + System.getProperty("java.class.path") + "' "
                + DataMartMain.class.getName() + " " + args;
        // -q keeps script's own banner out of the output, -e passes on the child's exit status,
        // and the /dev/null typescript keeps nothing on disk. Merging stderr puts error messages
        // into the returned text.
        ProcessBuilder builder = new ProcessBuilder("/usr/bin/script", "-qec", command, "/dev/null").directory(dir.toFile())
                .redirectErrorStream(true);
        // Only the first name and value pair is used.
        if (env.length > 0) {
            builder.environment().put(env[0], env[1]);
        }
        Process process = builder.start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin gives the program end of input after the last scripted line, so a prompt
        // with nothing left to read cannot wait forever.
        process.getOutputStream().close();
        // All output is read before waitFor, so the child never stalls on a full pipe;
        // readAllBytes returns once the process closes its output.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return output;
    }

    /** The stored password of the named connection, user cmx_ors, in the written configuration. */
    private String password(String connection) throws Exception {
        // The pattern requires type DB and user cmx_ors right after the named opening tag, and
        // [\w:]+ accepts both plain text and the hex IV, colon, cipher text form.
        Matcher password = Pattern.compile("<connection name=\"" + connection + "\">\\s*<type>DB</type>\\s*"
                + "<user>cmx_ors</user>\\s*<password>([\\w:]+)</password>")
                .matcher(Files.readString(dir.resolve("config/mart-population-config.xml")));
        assertTrue(password.find());
        return password.group(1);
    }

    @Test
    public void typedEntriesReplaceTheirNamesakesAndTheTypedPasswordConnects() throws Exception {
        // The first C is followed by an empty line and is refused with the NULL name message. The
        // second C re-enters ors, and the P entry sets TasksBySubjectArea to SVR1.RPTCFG001 before
        // Y.
        String output = run("C\n\nC\nors\nDB\nOracle\ncmx_ors\ncmx_ors\n\nlocalhost\n" + StandIn.port + "\norcl\nN\n"
                + "P\nTasksBySubjectArea\nSVR1.RPTCFG001\nmart\nors\nY\n", "config");
        assertTrue(output.contains("NULL name not allowed"));
        String xml = Files.readString(dir.resolve("config/mart-population-config.xml"));
        // Two pieces from split mean the tag occurs exactly once, so the typed entry replaced its
        // namesake instead of being added beside it.
        assertEquals(2, xml.split("<connection name=\"ors\">").length);
        assertEquals(2, xml.split("<reportParameter name=\"TasksBySubjectArea\">").length);
        String password = password("ors");
        assertNotEquals("cmx_ors", password);
        // The stored value is neither the plain password nor this fresh encryption of it, yet it
        // decrypts to cmx_ors.
        assertNotEquals(new BlowfishUtil().encrypt("cmx_ors"), password);
        assertEquals("cmx_ors", new BlowfishUtil().decrypt(password));

        // With no input, exec has to connect with the password that config stored.
        run("", "exec TasksBySubjectArea");
        assertEquals(Arrays.asList("Organization|||2", "Person|||3", "Product|||3"), StandIn.rows("SVR1.RPTCFG001"));
    }

    @Test
    public void theKeySettingEncryptsThePasswordThatExecDecrypts() throws Exception {
        // Both runs get the same variable, because exec must decrypt with the key that config
        // encrypted with.
        String[] key = {"DATAMART_BLOWFISH_KEY", "another key"};
        run("C\nmart\nDB\nOracle\ncmx_ors\ncmx_ors\n\nlocalhost\n" + StandIn.port + "\norcl\nY\n", "config", key);
        assertEquals("cmx_ors", new Blowfish("another key").decrypt(password("mart")));

        run("", "exec TasksBySubjectArea", key);
        // No parameter was typed here, so exec uses the configuration's own TasksBySubjectArea
        // entry, which writes under SVR1.RPTCFG008.
        assertEquals(Arrays.asList("Organization|||2", "Person|||3", "Product|||3"), StandIn.rows("SVR1.RPTCFG008"));
    }

    @Test
    public void withoutTheFileConfigWritesItAndWithoutTheFolderSaysItCouldNot() throws Exception {
        String input = "P\nTasksBySubjectArea\nSVR1.RPTCFG001\nmart\nors\nY\n";
        Files.delete(dir.resolve("config/mart-population-config.xml"));
        run(input, "config");
        assertTrue(Files.readString(dir.resolve("config/mart-population-config.xml"))
                .contains("<reportParameter name=\"TasksBySubjectArea\">"));

        // The files go first because Files.delete refuses a directory that is not empty. Without
        // the folder, config must report the failure ("Error occured" as the program spells it).
        Files.delete(dir.resolve("config/mart-population-config.xml"));
        Files.delete(dir.resolve("config/report-class-mapping.properties"));
        Files.delete(dir.resolve("config"));
        assertTrue(run(input, "config").contains("Error occured"));
    }

    @Test
    public void quitAndDiscardLeavesTheConfigurationAsItWas() throws Exception {
        byte[] before = Files.readAllBytes(dir.resolve("config/mart-population-config.xml"));
        // Q followed by D discards the new connection, and the file must stay byte for byte as it
        // was.
        assertTrue(run("C\nother\nDB\nDB2\nu\np\n\nhost\n50000\ndb\nN\nQ\nD\n", "config").contains("Save OR Discard"));
        assertArrayEquals(before, Files.readAllBytes(dir.resolve("config/mart-population-config.xml")));
    }
}
