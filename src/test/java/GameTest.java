/*
 * JUnit tests that drive the game through its modes without the loop thread. open builds the host
 * and calls runMaeshori and startTitle by hand, and frames calls runFrame directly, so each step
 * is deterministic. Keys arrive as synthetic events passed to keyPressed and keyReleased, and the
 * helpers count frames exactly: a walk is one frame to start plus four to arrive. The ranking
 * tests start a local HTTP score server with port 0, read the bound port back, and point the
 * document base at it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.event.KeyEvent;
import org.junit.After;
import org.junit.Test;

// The game on the page host stand-in; frames are driven by runFrame instead of the thread.
public class GameTest {
    private AppletHost host;
    private Game game;

    private void open(String... args) throws Exception {
        host = new AppletHost(args);
        game = host.game;
        game.runMaeshori();
        game.startTitle();
    }
    @After
    public void close(){
        // Disposes the host window after each test, so windows do not build up.
        host.frame.dispose();
    }

    private void frames(int n){
        for(int i=0;i<n;i++) game.runFrame();
    }
    private void key(int code,boolean down){
        // Only the key code matters, since keyPressed and keyReleased read only getKeyCode.
        KeyEvent e = new KeyEvent(game,down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,0,0,code,KeyEvent.CHAR_UNDEFINED);
        if(down) game.keyPressed(e);
        else game.keyReleased(e);
    }
    // held for one frame
    private void tap(int code){
        key(code,true);
        frames(1);
        // The release is needed because keyPressed ignores a key that is still held.
        key(code,false);
    }
    // one cell: the frame that starts the walk, then four to arrive
    private void walk(int code){
        tap(code);
        // Four frames match Player's ARUKI_CNT.
        frames(4);
    }
    // from the title through the stage-start curtain
    private void play(){
        tap(KeyEvent.VK_SPACE);
        frames(16);
        assertEquals(5,game.mode);
    }
    // off the left edge of stage 1 and the ten frames of the fall
    private void fall(){
        walk(KeyEvent.VK_LEFT);
        // Ten frames match Player's RAKKA_CNT.
        frames(10);
    }
    // the last of three falls ends the game
    private void loseAllLives(){
        fall();
        // After a fall the stage restarts in mode 10, and 16 frames bring play back.
        frames(16);
        fall();
        frames(16);
        fall();
    }
    private void clearStage1(){
        // Four steps right collect both items of stage 1 and clear it.
        for(int i=0;i<4;i++) walk(KeyEvent.VK_RIGHT);
    }

    @Test
    public void loadsAndShowsTitle() throws Exception {
        open();
        assertEquals(0,game.mode);
        assertFalse(game.flgLoadError);
        assertNotNull(game.seGoal);
    }

    @Test
    public void stageClearGivesItemsBonusAndNextStage() throws Exception {
        open();
        play();
        clearStage1();
        assertEquals(11,game.mode);
        // items 10 * 1 + 10 * 2, bonus 100 * 3 lives
        assertEquals(330,game.getScore());
        // The rate climbed from 1 to 3 with the two items.
        assertEquals(3,game.getRate());
        tap(KeyEvent.VK_SPACE);
        assertEquals(10,game.mode);
        assertEquals(1,game.getStage());
        // The new stage starts with the rate back at 1.
        assertEquals(1,game.getRate());
    }

    @Test
    public void tileFallsWhenItsStepsAreUsed() throws Exception {
        open();
        play();
        walk(KeyEvent.VK_RIGHT);  // start tile 2 -> 1
        walk(KeyEvent.VK_LEFT);   // tile 1 -> 0, falls
        // A tile at 0 does not drop the player until it is stepped on again.
        assertEquals(5,game.mode);
        walk(KeyEvent.VK_RIGHT);  // onto the fallen tile
        frames(10);
        assertEquals(10,game.mode);
    }

    @Test
    public void threeFallsEndTheGameThenLowScoreGoesToTitle() throws Exception {
        // With this score setting, Space after game over leads to the title (mode 0) rather than
        // the entry.
        open("score=1");
        play();
        fall();
        frames(16);
        fall();
        frames(16);
        assertEquals(5,game.mode);
        fall();
        assertEquals(20,game.mode);
        tap(KeyEvent.VK_SPACE);
        assertEquals(0,game.mode);
    }

    @Test
    public void giveUpPauseEndAndContinue() throws Exception {
        open();
        play();
        tap(KeyEvent.VK_ESCAPE);
        frames(5);
        tap(KeyEvent.VK_UP);      // from "No" to "Yes"
        tap(KeyEvent.VK_ENTER);
        frames(10);
        // Giving up runs the ten-frame fall and then restarts the stage in mode 10.
        assertEquals(10,game.mode);
        frames(16);
        clearStage1();
        tap(KeyEvent.VK_SPACE);
        frames(16);

        tap(KeyEvent.VK_P);
        // P pauses only in game mode, because keyPressed checks the mode.
        assertTrue(game.pause);
        tap(KeyEvent.VK_S);
        assertFalse(game.soundOn);
        // E while paused leaves the game for the title.
        tap(KeyEvent.VK_E);
        assertFalse(game.pause);
        assertEquals(0,game.mode);

        tap(KeyEvent.VK_SPACE);   // opens the continue box
        frames(5);
        tap(KeyEvent.VK_ENTER);
        assertEquals(10,game.mode);
        assertEquals(1,game.getStage());
        // Continuing restarts at the stage that was reached, with the score back at 0.
        assertEquals(0,game.getScore());
    }

    @Test
    public void allClearEndingGoesToEntry() throws Exception {
        HttpServer server = ScoreServer.start(0);
        try{
            open("debug=1","docbase=http://localhost:" + server.getAddress().getPort() + "/");
            play();
            for(int i=0;i<3;i++){
                tap(KeyEvent.VK_1);   // debug: clear at once
                assertEquals(11,game.mode);
                tap(KeyEvent.VK_SPACE);
                frames(16);
            }
            assertEquals(99,game.mode);
            // bonus 300 a stage, 3000 for all clear
            assertEquals(3900,game.getScore());
            tap(KeyEvent.VK_SPACE);
            assertEquals(9,game.mode);

            // the ranking gets the last stage reached, 3
            host.entryApp.nameField.setText("tester");
            // actionPerformed ignores its event, so null stands in for the button press.
            host.entryApp.actionPerformed(null);
            // The reply is a rank line followed by one ranking line of rank, name, score and
            // stage.
            assertEquals("順位: 1\n1 tester 3900 3\n",host.entryApp.textArea.getText());
        }
        finally{
            server.stop(0);
        }
    }

    @Test
    public void entryWithoutEntryAppletGoesToTitle() throws Exception {
        open();
        // With the entry applet removed, the entry mode finds nothing, and the next frame goes
        // back to the title.
        host.applets.remove("entryApp");
        play();
        loseAllLives();
        tap(KeyEvent.VK_SPACE);
        assertEquals(9,game.mode);
        frames(1);
        assertEquals(0,game.mode);
    }

    @Test
    public void rankingEntryRefusesEmptyNameThenSends() throws Exception {
        HttpServer server = ScoreServer.start(0);
        try{
            open("docbase=http://localhost:" + server.getAddress().getPort() + "/","lang=1");
            play();
            loseAllLives();
            tap(KeyEvent.VK_SPACE);
            assertEquals(9,game.mode);

            EntryApp entry = host.entryApp;
            assertTrue(entry.nameField.isEnabled());
            // With a blank name only the prompt is shown and nothing is sent.
            entry.actionPerformed(null);
            assertEquals("Please enter your name.",entry.textArea.getText());
            assertFalse(entry.endOk());

            entry.nameField.setText("tester-with-a-long-name");
            // The name is cut to twelve characters by nameLen before it is sent.
            entry.actionPerformed(null);
            // only this entry is ranked: the refused one was not sent
            assertEquals("Rank: 1\n1 tester-with- 0 1\n",entry.textArea.getText());
            // Once endOk is true, the next frame leaves the entry for the title.
            frames(1);
            assertEquals(0,game.mode);
        }
        finally{
            server.stop(0);
        }
    }

    @Test
    public void stageFilesAreReadByStageSet() throws Exception {
        open("stage=2");
        // Null image and colour arguments work here because the test only loads and decodes stages
        // and never paints.
        Fy4Stage stage = new Fy4Stage(null,"stage.bin",10000,game,null);
        assertTrue(stage.init(2));
        // The file holds three stages, numbered 0 to 2.
        assertFalse(stage.init(3));
        assertTrue(stage.init(0));
        // The first stage is 5 cells wide and 3 rows tall, starts on row 1 and holds two items.
        assertEquals(5,stage.getSuuX());
        assertEquals(3,stage.getSuuY());
        assertEquals(1,stage.getPlayerMy());
        assertEquals(2,stage.getSuuItem());
        // a buffer of dataSize bytes holds the first two rows only
        stage = new Fy4Stage(null,"stage.bin",12,game,null);
        assertTrue(stage.init(0));
        assertEquals(2,stage.getSuuY());

        play();
        walk(KeyEvent.VK_RIGHT);  // stage2.bin: a tile with 2 steps, then an item
        walk(KeyEvent.VK_RIGHT);
        assertEquals(10,game.getScore());
    }
}
