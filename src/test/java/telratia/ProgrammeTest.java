package telratia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Plays the server's part on 127.0.0.1 port 1234 against Programme.main. */
@Timeout(20)
class ProgrammeTest {

    /**
     * The exact replies expected, in order, one per TURN. Because the closing delimiter sits on
     * its own line, END ends with a newline, and lines() yields no trailing empty element.
     */
    private static final String SCRIPT = """
            BUILDSHIP|Constructor
            MOVE|Constructor_1|BottomLeft
            MOVE|Constructor_1|BottomLeft
            MOVE|Constructor_1|BottomLeft
            ENDTURN
            BUILD|Constructor_1|Mine|Durantium
            BUILDSHIP|Constructor
            MOVE|Constructor_2|BottomLeft
            MOVE|Constructor_2|BottomLeft
            MOVE|Constructor_2|BottomLeft
            ENDTURN
            MOVE|Constructor_2|BottomLeft
            BUILD|Constructor_2|Mine|Thulium
            BUILDSHIP|Constructor
            MOVE|Constructor_3|Top
            MOVE|Constructor_3|Top
            MOVE|Constructor_3|Top
            ENDTURN
            BUILD|Constructor_3|Factory
            BUILDSHIP|Transport
            MOVE|Transport_1|BottomLeft
            MOVE|Transport_1|BottomLeft
            MOVE|Transport_1|BottomLeft
            ENDTURN
            LOAD|Transport_1
            MOVE|Transport_1|TopRight
            MOVE|Transport_1|TopRight
            ENDTURN
            MOVE|Transport_1|TopRight
            MOVE|Transport_1|Top
            MOVE|Transport_1|Top
            ENDTURN
            MOVE|Transport_1|Top
            UNLOAD|Transport_1
            ENDTURN
            MOVE|Transport_1|Bottom
            MOVE|Transport_1|Bottom
            MOVE|Transport_1|Bottom
            ENDTURN
            MOVE|Transport_1|BottomLeft
            MOVE|Transport_1|BottomLeft
            MOVE|Transport_1|BottomLeft
            ENDTURN
            MOVE|Transport_1|BottomLeft
            LOAD|Transport_1
            MOVE|Transport_1|TopRight
            ENDTURN
            MOVE|Transport_1|TopRight
            MOVE|Transport_1|TopRight
            ENDTURN
            MOVE|Transport_1|TopRight
            MOVE|Transport_1|Top
            MOVE|Transport_1|Top
            ENDTURN
            MOVE|Transport_1|Top
            UNLOAD|Transport_1
            ENDTURN
            LOAD|Transport_1
            ENDTURN
            MOVE|Transport_1|TopLeft
            MOVE|Transport_1|TopLeft
            MOVE|Transport_1|TopLeft
            ENDTURN
            MOVE|Transport_1|TopLeft
            MOVE|Transport_1|TopLeft
            MOVE|Transport_1|TopLeft
            ENDTURN
            MOVE|Transport_1|BottomLeft
            UNLOAD|Transport_1
            MAP
            RESOURCES|9,17
            RESOURCES|0,0
            GOLD
            BASE
            END
            """;

    /**
     * JUnit makes a new test instance for each test method, so each test starts with empty
     * buffers.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * The real streams are kept so restoreOutput can put them back; otherwise later output would
     * keep going into this test's buffers.
     */
    private PrintStream systemOut;
    private PrintStream systemErr;

    @BeforeEach
    void captureOutput() {
        systemOut = System.out;
        systemErr = System.err;
        // Autoflush makes each println reach the buffer at once, so the assertions see it after
        // join.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(systemOut);
        System.setErr(systemErr);
    }

    @Test
    void playsTheWholeScriptThenBlankRepliesAndStopsAtEnd() throws Exception {
        // A mutable copy is needed because toList() returns an unmodifiable list and addAll would
        // throw. The two empty strings require the client to answer two more TURNs with blank
        // lines once the script runs out.
        List<String> expected = new ArrayList<>(SCRIPT.lines().toList());
        expected.addAll(List.of("", ""));
        // The port is bound before the client starts; otherwise its connect would fail and it
        // would take the error path.
        try (ServerSocket server = listen()) {
            Thread client = startClient();
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                PrintWriter toClient = new PrintWriter(socket.getOutputStream(), true);
                for (String command : expected) {
                    // Each TURN is sent only after the previous reply is read, so a lost or extra
                    // reply shows up at the exact line where it occurs.
                    toClient.println("TURN");
                    assertEquals(command, in.readLine());
                }
                toClient.println("END");
                client.join();
                // readLine must time out within 300 ms. A further line or end-of-stream would
                // return instead of throwing, so the client must send nothing after END and keep
                // its side open.
                socket.setSoTimeout(300);
                assertThrows(SocketTimeoutException.class, in::readLine);
            }
        }
        assertTrue(out.toString().contains("< END"));
        assertTrue(out.toString().contains(">END"));
        assertEquals("", err.toString());
    }

    @Test
    void serverClosingWithoutEndEndsTheExchange() throws Exception {
        try (ServerSocket server = listen()) {
            Thread client = startClient();
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // This PrintWriter is not kept; autoflush sends TURN at once. The socket then
                // closes without END, and join expects main to return by itself.
                new PrintWriter(socket.getOutputStream(), true).println("TURN");
                assertEquals("BUILDSHIP|Constructor", in.readLine());
            }
            client.join();
        }
        assertTrue(out.toString().contains("-- End of transmission --"));
        assertEquals("", err.toString());
    }

    @Test
    void reportsWhenNothingListens() {
        // No socket is bound at this point, so main must return after printing only this message
        // to err; trim drops the line terminator.
        Programme.main(new String[0]);
        assertEquals("Impossible de se connecter au serveur", err.toString().trim());
    }

    private static ServerSocket listen() throws IOException {
        // The backlog of 1 and loopback-only binding fit a single local client. If port 1234 is
        // already taken, this throws and the test fails.
        return new ServerSocket(1234, 1, InetAddress.getByName("127.0.0.1"));
    }

    private static Thread startClient() {
        // main runs on its own thread so this thread can serve the other end; the class-level
        // Timeout stops a hang.
        Thread client = new Thread(() -> Programme.main(new String[0]));
        client.start();
        return client;
    }
}
