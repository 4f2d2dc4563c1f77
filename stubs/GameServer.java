/*
 * Stand-in for the game server, not part of the program: it runs no game. It listens on
 * 127.0.0.1 port 1234, accepts one client, opens the game with one line and acknowledges each
 * command with "OK|" and the command, until the client sends END.
 * Run with: java stubs/GameServer.java
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class GameServer {

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(1234, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("Game server stand-in listening on 127.0.0.1 port 1234");
            try (Socket socket = server.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
                writer.println("START");
                String command;
                while ((command = reader.readLine()) != null) {
                    if (command.equals("END")) {
                        writer.println("END");
                        break;
                    }
                    writer.println("OK|" + command);
                }
            }
        }
    }
}
