/*
 * Runs a line-based text conversation with a game server on the local machine, answering each line
 * the server sends with the next entry of a fixed command script. The methods must be called in
 * order (connect, then openStreams, then exchangeMessages), since each one uses a field set by the
 * one before. exchangeMessages reads a line and prints it, then sends whatever nextMessage
 * returns. commandIndex is the shared cursor that moves one script step per reply. The exchange
 * stops when the server sends END or closes the stream.
 */
package telratia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class GameClient {

    /**
     * Set by connect; openStreams dereferences it, so calling openStreams first throws
     * NullPointerException.
     */
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    /**
     * One-based position in the script; nextMessage reads it and then increments it, and it keeps
     * increasing even after the last scripted step.
     */
    private int commandIndex = 1;

    public void connect() throws IOException {
        // Loopback address on port 1234; the constructor blocks until connected, and a refusal
        // surfaces as an IOException that the caller handles.
        socket = new Socket("127.0.0.1", 1234);
    }

    public void openStreams() throws IOException {
        InputStream is = socket.getInputStream();
        // No charset is given, so bytes are decoded with the platform default charset.
        InputStreamReader isr = new InputStreamReader(is);
        reader = new BufferedReader(isr);

        OutputStream os = socket.getOutputStream();
        // Auto-flush is on, so each println is pushed to the server at once; without it a reply
        // could sit in the buffer while both sides wait for each other.
        writer = new PrintWriter(os, true);
    }

    public void exchangeMessages() throws IOException {
        String messageRecu = "";
        String messageAEnvoyer = "";
        System.out.println("-- Begining of transmission --");

        do {
            // Blocks until a full line arrives and returns null at end of stream.
            messageRecu = reader.readLine();
            // Must run before the equals checks below, which would otherwise throw
            // NullPointerException on a closed stream.
            if (messageRecu == null) {
                // server closed the connection
                break;
            }
            System.out.println("< " + messageRecu);
            // END from the server gets no reply; the loop condition below then ends the exchange.
            if (!messageRecu.equals("END")) {
                // Each received line consumes exactly one script step: the first server line is
                // answered with BUILDSHIP|Constructor, and the second with
                // MOVE|Constructor_1|BottomLeft.
                messageAEnvoyer = nextMessage();
                writer.println(messageAEnvoyer);
                System.out.println(">" + messageAEnvoyer);
            }
        } while (!messageRecu.equals("END"));
        System.out.println("-- End of transmission --");
    }

    // Returns the next command of the fixed script and advances to the following one.
    public String nextMessage() {
        String message = "";
        // Maps the cursor to a pipe-separated command, verb first. Grouped cases fall through to
        // one assignment, so steps 2, 3 and 4 each send the same MOVE, one per call.
        switch (commandIndex) {
            case 1:
                message = "BUILDSHIP|Constructor";
                break;
            case 2:
            case 3:
            case 4:
                message = "MOVE|Constructor_1|BottomLeft";
                break;
            case 5:
                message = "ENDTURN";
                break;
            case 6:
                message = "BUILD|Constructor_1|Mine|Durantium";
                break;
            case 7:
                message = "BUILDSHIP|Constructor";
                break;
            case 8:
            case 9:
            case 10:
                message = "MOVE|Constructor_2|BottomLeft";
                break;
            case 11:
                message = "ENDTURN";
                break;
            case 12:
                message = "MOVE|Constructor_2|BottomLeft";
                break;
            case 13:
                message = "BUILD|Constructor_2|Mine|Thulium";
                break;
            case 14:
                message = "BUILDSHIP|Constructor";
                break;
            case 15:
            case 16:
            case 17:
                message = "MOVE|Constructor_3|Top";
                break;
            case 18:
                message = "ENDTURN";
                break;
            case 19:
                message = "BUILD|Constructor_3|Factory";
                break;
            case 20:
                message = "BUILDSHIP|Transport";
                break;
            case 21:
            case 22:
            case 23:
                message = "MOVE|Transport_1|BottomLeft";
                break;
            case 24:
                message = "ENDTURN";
                break;
            case 25:
                message = "LOAD|Transport_1";
                break;
            case 26:
            case 27:
                message = "MOVE|Transport_1|TopRight";
                break;
            case 28:
                message = "ENDTURN";
                break;
            case 29:
                message = "MOVE|Transport_1|TopRight";
                break;
            case 30:
            case 31:
                message = "MOVE|Transport_1|Top";
                break;
            case 32:
                message = "ENDTURN";
                break;
            case 33:
                message = "MOVE|Transport_1|Top";
                break;
            case 34:
                message = "UNLOAD|Transport_1";
                break;
            case 35:
                message = "ENDTURN";
                break;
            case 36:
            case 37:
            case 38:
                message = "MOVE|Transport_1|Bottom";
                break;
            case 39:
                message = "ENDTURN";
                break;
            case 40:
            case 41:
            case 42:
                message = "MOVE|Transport_1|BottomLeft";
                break;
            case 43:
                message = "ENDTURN";
                break;
            case 44:
                message = "MOVE|Transport_1|BottomLeft";
                break;
            case 45:
                message = "LOAD|Transport_1";
                break;
            case 46:
                message = "MOVE|Transport_1|TopRight";
                break;
            case 47:
                message = "ENDTURN";
                break;
            case 48:
            case 49:
                message = "MOVE|Transport_1|TopRight";
                break;
            case 50:
                message = "ENDTURN";
                break;
            case 51:
                message = "MOVE|Transport_1|TopRight";
                break;
            case 52:
            case 53:
                message = "MOVE|Transport_1|Top";
                break;
            case 54:
                message = "ENDTURN";
                break;
            case 55:
                message = "MOVE|Transport_1|Top";
                break;
            case 56:
                message = "UNLOAD|Transport_1";
                break;
            case 57:
                message = "ENDTURN";
                break;
            case 58:
                message = "LOAD|Transport_1";
                break;
            case 59:
                message = "ENDTURN";
                break;
            case 60:
            case 61:
            case 62:
                message = "MOVE|Transport_1|TopLeft";
                break;
            case 63:
                message = "ENDTURN";
                break;
            case 64:
            case 65:
            case 66:
                message = "MOVE|Transport_1|TopLeft";
                break;
            case 67:
                message = "ENDTURN";
                break;
            case 68:
                message = "MOVE|Transport_1|BottomLeft";
                break;
            case 69:
                message = "UNLOAD|Transport_1";
                break;
            case 70:
                message = "MAP";
                break;
            case 71:
                message = "RESOURCES|9,17";
                break;
            case 72:
                message="RESOURCES|0,0";
                break;
            case 73:
                message = "GOLD";
                break;
            case 74:
                message = "BASE";
                break;
            case 75:
                // Sends END to the server, but the receive loop stops only when the server itself
                // sends END or closes the connection.
                message = "END";
                break;
            // Any index outside 1 to 75 leaves the message empty, so an empty line is sent.
            default:
                break;
        }
        // Runs after every case, including default, so each call advances the cursor by exactly
        // one.
        commandIndex++;
        return message;
    }

}
