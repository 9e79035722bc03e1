/*
 * Tests local score boards with their save file, name entry with a banned word, and the online
 * leaderboard against a LeaderboardServer compiled from stubs/ at run time and served on
 * localhost. setUp creates the activity, deletes the save file and makes a fresh GameView before
 * each test, and board builds a started ScoreBoard on that view. useServer points the game's
 * properties at the server's /midn and /leaderboard paths and returns a GameContext whose
 * ConnectingIndicator tasks are run directly on the test thread. Static game state is reset by
 * hand, because it persists between tests in the same JVM.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.javaground.android.AndroidBridgeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import main.GameMIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Local score boards and their save file, name entry, and the online board from the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoresTest {
    GameView view;

    @Before
    public void setUp() {
        // The activity registers itself (the save file's home) and makes the GameMIDlet.
        Robolectric.buildActivity(AndroidBridgeActivity.class).create();
        // Deleting the save file means each test starts with no boards or progress.
        ActivityHolder.getActivity().deleteFile("JgDataPersistence1");
        view = new GameView(GameMIDlet.instance);
        // These statics survive from earlier tests, so they are set back to mode 0 and level 1.
        GameContext.gameMode = 0;
        GameContext.savedLevel = 1;
    }

    ScoreBoard board(int score) {
        ScoreBoard board = new ScoreBoard(view, new GameContext());
        board.start(score);
        return board;
    }

    @Test
    public void boardsAndProgressRoundTripThroughTheSaveFile() throws Exception {
        GameContext.level = 3;
        GameContext.carriedScore = 1234;
        ScoreBoard board = board(0);
        // Expected layout: a level byte, the carried score as an int, then mode-0 entries highest
        // first as a UTF name plus an int score, so BOB 700 comes before ANNA 500.
        board.addEntry("ANNA", 500, 0);
        board.addEntry("BOB", 700, 0);
        board.addEntry("CY", 90, 1);
        byte[] saved = view.loadData(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        assertEquals(3, in.readByte());
        assertEquals(1234, in.readInt());
        assertEquals("BOB", in.readUTF());
        assertEquals(700, in.readInt());
        assertEquals("ANNA", in.readUTF());

        GameContext.savedLevel = 1;
        GameContext.savedScore = 0;
        GameContext.gameMode = 1; // mode 1 saves the progress it loaded as it is
        // A new board loads the file, and saving it must reproduce the same bytes even though
        // savedLevel and savedScore were reset.
        board(0).saveScores();
        assertArrayEquals(saved, view.loadData(1));
    }

    @Test
    public void aScoreThatDoesNotQualifyIsNotEntered() throws Exception {
        ScoreBoard board = board(0);
        // Fills every slot with scores 100 up to maxEntries*100, so a tie at the lowest score of
        // 100 does not qualify and neither does 50.
        for (int i = 1; i <= ScoreBoard.maxEntries; i++) {
            board.addEntry("P" + i, i * 100, 0);
        }
        assertFalse(board.qualifies(100, 0));
        board.addEntry("LOW", 50, 0);
        // ISO-8859-1 maps each byte to one char, so the name would be found anywhere in the file
        // had it been written.
        assertFalse(new String(view.loadData(1), "ISO-8859-1").contains("LOW"));
    }

    @Test
    public void aBadWordIsRefused() {
        GameContext.bannedNames = new String[] {"AD"};
        GameContext.gameState = 15; // name entry
        ScoreBoard board = board(300);
        // update runs after each key so that each tap is processed before the next one.
        for (int key : new int[] {'2', '3', 27}) { // multi-tap: 2 gives A, 3 gives D; 27 ends the entry
            board.handleKey(key);
            board.update();
        }
        assertEquals(22, GameContext.gameState); // the bad-word popup
        // The refused name is cleared and no score is stored.
        assertEquals("", board.getText());
        assertFalse(board.hasScores());
    }

    @Test
    public void submitsAndFetchesTheBoardFromTheStandIn() throws Exception {
        HttpServer server = startStandIn();
        try {
            GameContext screen = useServer(server.getAddress().getPort());
            screen.scoreBoard.name = "ANNA";
            screen.scoreBoard.score = 500;
            new ConnectingIndicator(screen).run();
            screen.scoreBoard.name = "BOB";
            screen.scoreBoard.score = 700;
            new ConnectingIndicator(screen).run();
            assertEquals("YES", LeaderboardClient.statusMessage);
            assertEquals("You are among the top 10 Scoreres.", LeaderboardClient.submitResult);
            // After two submits the fetched board holds both, highest score first.
            assertEquals(2, screen.leaderboard.entryCount);
            assertEquals("BOB", screen.leaderboard.scoreEntries[0].name);
            assertEquals(700, screen.leaderboard.scoreEntries[0].score);
            assertEquals("ANNA", screen.leaderboard.scoreEntries[1].name);
            assertEquals(500, screen.leaderboard.scoreEntries[1].score);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aSubmitAfterAnEarlierResultWaitsForItsOwnAndALongBoardIsRead() throws Exception {
        HttpServer server = startStandIn();
        try {
            List<String> statusWhileFetchingTheId = new ArrayList<String>();
            // Replaces the id handler so it records the status message at the moment each id is
            // requested, then answers "MIDN 1".
            server.removeContext("/midn");
            server.createContext("/midn", ex -> {
                statusWhileFetchingTheId.add(LeaderboardClient.statusMessage);
                // A length of 0 makes HttpServer send the body with chunked encoding.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write("MIDN 1".getBytes());
                ex.close();
            });
            GameContext screen = useServer(server.getAddress().getPort());
            for (int i = 0; i < 10; i++) { // ten rows of over 25 bytes each
                screen.scoreBoard.name = "PLAYER-FROM-ANOTHER-GAME-" + i;
                screen.scoreBoard.score = 100 + i;
                // Each task starts with YES left over from the previous one, and the id handler
                // must find it cleared to "".
                LeaderboardClient.statusMessage = "YES"; // the last task's final status
                new ConnectingIndicator(screen).run();
                assertEquals("", statusWhileFetchingTheId.get(i));
            }
            assertEquals("YES", LeaderboardClient.statusMessage);
            // The last player submitted has the highest score, 109, and the first has the lowest,
            // 100, so they head and end the board.
            assertEquals("PLAYER-FROM-ANOTHER-GAME-9", screen.leaderboard.scoreEntries[0].name);
            assertEquals(100, screen.leaderboard.scoreEntries[9].score);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aConnectionErrorShowsItsMessage() throws Exception {
        HttpServer server = startStandIn();
        // Stopping the server leaves its port closed, so the connection fails.
        server.stop(0); // nothing listens on its port now
        GameContext screen = useServer(server.getAddress().getPort());
        // Set after useServer, replacing the 20 it stores, because taskType is static and shared
        // by every ConnectingIndicator.
        ConnectingIndicator.taskType = 6; // the menu's online board
        new ConnectingIndicator(screen).run();
        assertEquals("Connection Error.", LeaderboardClient.statusMessage); // the text paintResults shows
    }

    /** Points the properties at the stand-in; the returned screen runs task 20 (submit, then fetch). */
    GameContext useServer(int port) {
        Map<Object, Object> properties = new HashMap<Object, Object>(AndroidBridgeActivity.j());
        properties.put("MIDNURL", "http://localhost:" + port + "/midn");
        properties.put("LEADERBOARD-URL", "http://localhost:" + port + "/leaderboard");
        GameMIDlet.instance.setProperties(properties);
        ConnectingIndicator.taskType = 20;
        GameContext screen = new GameContext();
        screen.leaderboard = new LeaderboardClient(screen);
        screen.scoreBoard = board(0);
        return screen;
    }

    /** Compiles stubs/LeaderboardServer.java and starts it on a free localhost port. */
    static HttpServer startStandIn() throws Exception {
        File classes = Files.createTempDirectory("stand-in").toFile();
        // Exit code 0 means the compile succeeded; the source path is relative to the working
        // directory.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getPath(), "stubs/LeaderboardServer.java"));
        Class<?> server = new URLClassLoader(new URL[] {classes.toURI().toURL()}).loadClass("LeaderboardServer");
        // Calls the static start(int) reflectively with port 0, so the OS picks a free port, which
        // the tests then read back from getAddress().
        return (HttpServer) server.getMethod("start", int.class).invoke(null, 0);
    }
}
