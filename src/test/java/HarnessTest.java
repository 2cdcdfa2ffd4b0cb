/*
 * Runs Harness.main from end to end against a HarnessManager that is started once for the whole
 * class on the given data file. Each test types its input through a replaced System.in and
 * collects System.out and System.err in the two byte buffers. It then checks what was printed or
 * what was saved to tok.txt. The app tests log in first, because without a login the listing is
 * empty. The token file is deleted after every test, so no login carries over into the next test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs the harness command as a user does, against the Harness manager stand-in and its example data.
class HarnessTest {
    /**
     * JUnit makes a new instance for each test, so these buffers start empty per test. They still
     * collect output from every harness call made within that test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeAll
    static void startManager() throws Exception {
        // Runs once per class. Its main binds the fixed port localhost:3457, so a second start in
        // the same JVM could not bind it.
        HarnessManager.main(new String[] {"stubs/harness-data.txt"});
    }

    @AfterEach
    void removeTokenFile() {
        // Login writes this file to the working directory. Deleting it keeps one test's login from
        // reaching the next test.
        new File("tok.txt").delete();
    }

    // Runs harness with the given arguments and typed lines; returns what it printed.
    private String harness(String typed, String... args) {
        byte[] bytes = typed.getBytes();
        // With no console, picocli reads each prompt through a new reader: hand out one byte a read.
        System.setIn(new InputStream() {
            // next indexes the byte to hand out. Once past the end, every read returns -1, meaning
            // end of stream.
            int next;

            public int read() {
                return next < bytes.length ? bytes[next++] : -1;
            }

            // Copies at most one byte, whatever len is.
            public int read(byte[] b, int off, int len) {
                int c = read();
                if (c < 0)
                    return -1;
                b[off] = (byte) c;
                return 1;
            }
        });
        // The streams are saved first so the finally block can restore them even if main throws.
        // Autoflush pushes each println into the buffers.
        PrintStream stdout = System.out, stderr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            Harness.main(args);
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        // Includes output from earlier calls in the same test unless out was reset.
        return out.toString();
    }

    @Test
    void noArgumentsPrintsTheBanner() {
        assertEquals("The popular harness command", harness("").trim());
    }

    @Test
    void loginPrintsTheBearerTokenAndSavesIt() throws Exception {
        // The two typed lines answer the prompts that -u and -p bring up.
        String printed = harness("admin\nadmin123\n", "login", "-u", "-p");
        List<String> saved = Files.readAllLines(Path.of("tok.txt"));
        // The first saved line is checked against a fixed value. The printed bearer token must
        // match the second saved line.
        assertEquals("kmpySmUISimoRrJL6NL73w", saved.get(0));
        assertTrue(printed.endsWith(": Bearer " + saved.get(1) + "\n"), printed);
    }

    @Test
    void loginFailures() {
        // Without -u and -p, login fails and reports on standard error.
        harness("", "login");
        assertTrue(err.toString().contains("Something went wrong, Re-enter the Credentials"), err.toString());
        // A wrong password must leave no token file behind.
        harness("admin\nwrong\n", "login", "-u", "-p");
        assertFalse(new File("tok.txt").exists());
    }

    @Test
    void appListShowsTheAccountsApplications() {
        harness("admin\nadmin123\n", "login", "-u", "-p");
        // Drops the login output so the equality below sees only the listing.
        out.reset();
        assertEquals("Applications:\n1 Payments \"Blue\" Service\n2 Storefront\n", harness("", "app", "-l"));
    }

    @Test
    void appListWithoutLoginListsNothing() {
        assertFalse(harness("", "app", "-l").contains("Applications:"));
    }

    @Test
    void appWorkflowsListsTheChosenApplicationsWorkflows() {
        harness("admin\nadmin123\n", "login", "-u", "-p");
        out.reset();
        // The typed 1 picks the first application. The expected tail is the chosen application's
        // id line followed by its workflows.
        String printed = harness("1\n", "app", "-w");
        assertTrue(printed.endsWith("\nQjx1oMzDRt6Gz0jl1Yc4Vg\nWorkFlows:\n1 Deploy to QA\n2 Deploy to Production\n"), printed);
    }
}
