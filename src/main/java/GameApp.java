/*
 * An abstract applet that runs a game loop on its own thread and hands each frame to the handler
 * for the current mode, which a subclass supplies. run calls runMaeshori and startTitle once, then
 * repeats runFrame and a WAIT_TIME sleep until stop clears the thread reference. runFrame and
 * keyPressed are synchronized on the applet, so key handling that changes mode or pause never
 * interleaves with a frame. Input is kept as state: key marks held keys, while trigger and
 * flgClick are set by events and cleared at the end of a frame, so only the next frame sees them.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//**********************************************
// アプレットの枠組み　スレッド・キー・マウス・モード
//**********************************************
public abstract class GameApp extends Applet implements Runnable, KeyListener, MouseListener, MouseMotionListener {
    public int width;
    public int height;
    protected Graphics offscreen;

    //0:タイトル 5:ゲーム 9:エントリー 10:ステージ開始 11:ステージクリア 20:ゲームオーバー 99:エンディング
    protected int mode;
    /**
     * Milliseconds slept after each frame; 50 gives at most 20 frames a second, and less when a
     * frame takes time.
     */
    protected int WAIT_TIME = 50;
    protected boolean debug;
    protected boolean pause;
    protected boolean soundOn;

    //1フレームだけ立つフラグ
    protected boolean flgClick;
    /**
     * Set only on a fresh press of Space or Enter.
     */
    private boolean trigger;

    // 0-9:数字 10-13:上右下左 14:Space 15:Enter 16:P 17:S 18:E 19:Esc 20:Y 21:N
    protected boolean[] key = new boolean[22];
    private static final int[] KEY_CODE = {
        KeyEvent.VK_0,KeyEvent.VK_1,KeyEvent.VK_2,KeyEvent.VK_3,KeyEvent.VK_4,
        KeyEvent.VK_5,KeyEvent.VK_6,KeyEvent.VK_7,KeyEvent.VK_8,KeyEvent.VK_9,
        KeyEvent.VK_UP,KeyEvent.VK_RIGHT,KeyEvent.VK_DOWN,KeyEvent.VK_LEFT,
        KeyEvent.VK_SPACE,KeyEvent.VK_ENTER,KeyEvent.VK_P,KeyEvent.VK_S,KeyEvent.VK_E,
        KeyEvent.VK_ESCAPE,KeyEvent.VK_Y,KeyEvent.VK_N
    };

    protected int mouseX,mouseY;

    protected EntryApp entryApp;

    /**
     * The loop runs only while this field holds the running thread; stop sets it to null, so the
     * loop ends after its current frame and sleep.
     */
    private Thread thread;
    private long debugTime,frameTime;

    public void init(){
        width = getSize().width;
        height = getSize().height;
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void start(){
        thread = new Thread(this);
        thread.start();
    }
    public void stop(){
        thread = null;
    }

    public void run(){
        runMaeshori();
        startTitle();
        // Calling start again makes a new thread, and the old one exits because the reference no
        // longer matches it.
        while(thread == Thread.currentThread()){
            runFrame();
            try{
                Thread.sleep(WAIT_TIME);
            }
            catch(InterruptedException e){
                // An interrupt ends the loop at once.
                return;
            }
        }
    }

    //1フレーム分の処理
    protected synchronized void runFrame(){
        switch(mode){
            case 0: runTitle(); break;
            case 5: runGame(); break;
            case 9: runEntry(); break;
            case 10: runStageStart(); break;
            case 11: runStageEnd(); break;
            case 20: runGameOver(); break;
            case 99: runEnding(); break;
            // An unknown mode runs no handler but is still painted.
            default:
        }
        paintOffscreen();
        repaint();
        // Cleared after the handlers have run, so a press or click counts for one frame only.
        flgClick = false;
        trigger = false;
    }

    /**
     * Calling paint directly skips AWT's default clearing of the background before painting.
     */
    public void update(Graphics g){
        paint(g);
    }

    //サブクラスが書く処理
    protected abstract void runMaeshori();
    protected abstract void runTitle();
    protected abstract void runGame();
    protected abstract void runEntry();
    protected abstract void runStageStart();
    protected abstract void runStageEnd();
    protected abstract void runGameOver();
    protected abstract void runEnding();
    protected abstract void paintOffscreen();
    public abstract void soundStop();

    //**********************************************
    // パラメータ
    //**********************************************
    public int getIntParam(String name,int def){
        try{
            // A missing parameter makes parseInt throw NumberFormatException, so it also returns
            // def.
            return Integer.parseInt(getParameter(name));
        }
        catch(NumberFormatException e){
            return def;
        }
    }

    //**********************************************
    // モード
    //**********************************************
    public void startTitle(){ mode = 0; }
    /**
     * Only clears pause and leaves mode to the subclass.
     */
    public void startGame(){ pause = false; }
    public void startStage(){ mode = 10; }
    public void endStage(){ mode = 11; }
    public void gameOver(){ mode = 20; }
    public void endGame(){ mode = 99; }
    public void startEntry(){ mode = 9; }

    protected void pauseOn(){ pause = true; }
    protected void pauseOff(){ pause = false; }

    public void setSound(boolean ok){
        soundOn = ok;
        if(!ok) soundStop();
    }

    //**********************************************
    // キー
    //**********************************************
    public boolean getKeyUp(){ return key[10]; }
    public boolean getKeyRight(){ return key[11]; }
    public boolean getKeyDown(){ return key[12]; }
    public boolean getKeyLeft(){ return key[13]; }
    public boolean getKeyTrigger(){ return trigger; }

    public synchronized void keyPressed(KeyEvent e){
        for(int i=0;i<KEY_CODE.length;i++){
            // Keys that are already held are skipped, so auto-repeat presses do not fire the
            // one-shot actions below again.
            if(KEY_CODE[i] != e.getKeyCode() || key[i]) continue;
            key[i] = true;
            //押した時だけ
            if(i == 14 || i == 15) trigger = true;
            // S toggles sound on each fresh press, in any mode.
            if(i == 17) setSound(!soundOn);
            if(i == 16 && mode == 5){
                if(pause) pauseOff();
                else pauseOn();
            }
            // E acts only while paused in game mode: it unpauses and returns to the title.
            if(i == 18 && mode == 5 && pause){
                pauseOff();
                startTitle();
            }
        }
    }
    /**
     * Unlike keyPressed this is not synchronized; it only clears the held flags.
     */
    public void keyReleased(KeyEvent e){
        for(int i=0;i<KEY_CODE.length;i++){
            if(KEY_CODE[i] == e.getKeyCode()) key[i] = false;
        }
    }
    public void keyTyped(KeyEvent e){}

    //**********************************************
    // マウス
    //**********************************************
    public int getMouseX(){ return mouseX; }
    public int getMouseY(){ return mouseY; }
    public boolean getMouseDown(){ return flgClick; }
    /**
     * Drops a pending click so that the next frame does not see it.
     */
    public void initMouse(){ flgClick = false; }

    public void mousePressed(MouseEvent e){
        // The position is updated before the flag, so the frame sees where the press happened.
        mouseMoved(e);
        flgClick = true;
    }
    public void mouseMoved(MouseEvent e){
        mouseX = e.getX();
        mouseY = e.getY();
    }
    public void mouseDragged(MouseEvent e){ mouseMoved(e); }
    public void mouseReleased(MouseEvent e){}
    public void mouseClicked(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}

    //**********************************************
    // エントリー用アプレットを探す
    //**********************************************
    public void serchEntryApp(String name,String cgiUrl,int nameLen,int suuScore,Color back,Font font,int lang,boolean debug){
        // Finds a sibling applet on the same page by name; the cast throws ClassCastException if
        // that applet is not an EntryApp. If none is found, entryApp stays null and callers must
        // check for that.
        entryApp = (EntryApp)getAppletContext().getApplet(name);
        if(entryApp != null) entryApp.setEntry(cgiUrl,nameLen,suuScore,back,font,lang,debug);
    }

    //**********************************************
    // デバッグ
    //**********************************************
    public void initDebug(){
        debugTime = System.currentTimeMillis();
    }
    public void updateDebug(){
        long now = System.currentTimeMillis();
        // Milliseconds between the last two calls, which paintDebug shows.
        frameTime = now - debugTime;
        debugTime = now;
    }
    public void paintDebug(Graphics g,Color col,Font font,FontMetrics fm){
        g.setColor(col);
        g.setFont(font);
        g.drawString("mode:" + mode + " " + frameTime + "ms",2,fm.getAscent());
        // The second line sits one font height below the first.
        g.drawString("mouse:" + mouseX + "," + mouseY,2,fm.getHeight() + fm.getAscent());
    }
}
