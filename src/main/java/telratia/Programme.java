/*
 * Entry point that connects, opens streams and runs the exchange in the required order, reporting
 * any I/O failure as one error line.
 */
package telratia;

import java.io.IOException;

public class Programme {

    public static void main(String[] args) {
        GameClient client = new GameClient();
        try {
            client.connect();
            client.openStreams();
            client.exchangeMessages();            
        } catch (IOException ex) {
            System.err.println("Impossible de se connecter au serveur");
        }
    }
    
}
