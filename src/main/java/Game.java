/*
 * Runs a grid-based game as an applet on top of GameApp, which drives it by calling the run and
 * paint methods for the current mode. init reads the applet parameters, builds fonts and the two
 * off-screen areas (an 80-pixel score panel on top, the play field below it), and sets up the
 * message boxes. runMaeshori loads sounds and images once and builds the stage and player objects.
 * The remaining run and start methods move play through title, stage intro, play, stage end,
 * all-clear, game over and score entry, using ctrStage as a shared countdown. Score, lives, stage
 * and rate setters redraw their cell of the score panel each time they change.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Score, remaining lives, stage number and rate live here and are pushed to the score panel by
 * their setters. The play field and the stage objects are held separately.
 */
public class Game extends GameApp implements ActionListener {
    /**
     * Suffix read from the "stage" parameter. It is inserted into the stage file name as
     * "stage"+KIND_STAGE+".bin" and sent with the score entry; it becomes "" when the parameter is
     * absent.
     */
    private String KIND_STAGE;
    /**
     * Passed to Fy4Stage as its data size; taken from "dataSize" with a default of 10000.
     */
    private int DATA_SIZE;
    /**
     * Minimum score needed for score entry after the ending or game over. With the default of 0,
     * any score of 0 or more qualifies.
     */
    private int LIMIT_ENTRY_SCORE;

    //**********************************************
    // Image & Sound
    //**********************************************
    private MediaTracker mt = null;
    /**
     * Index into every two-entry message array, so it must be 0 or 1. Entry 0 is the Japanese text
     * and entry 1 the English text.
     */
    public int lang;                 //言語

    /**
     * Two play-field buffers, each sized to the field below the score panel. offscreen draws into
     * the one at imgIx, and paint shows that same one.
     */
    private Image[] offImage = new Image[2];
    private int imgIx;               //イメージのカレントインデックス
    private Image scoreOffImage;
    /**
     * Graphics of scoreOffImage. Every setter repaints just its own cell here, so the panel is
     * never cleared as a whole.
     */
    private Graphics scoreOffscreen; //スコア畫面・サウンド表示等用

    // スコアパネルの幅・高さ
    public int scoreWidth;
    public int scoreHeight;

    //文字表示用
    private static final Color colScBack = new Color(255,255,160);

    //スコア・ハイスコア・NOKORI・ステージ・レート
    private Moji moji_score,moji_hiscore,moji_left,moji_stage,moji_rate;

    //サウンド・パネル
    private Moji moji_sound;

    //危険表示パネル
    private Moji moji_caution;

    /**
     * Setting score above hi_score also raises hi_score (see setScore). hi_score starts at 0 in
     * init and is held only in memory.
     */
    private int score;
    private int hi_score;
    /**
     * Can drop to -1 through decLeft; startStage then ends the game, and paintLeft shows 0 instead
     * of the negative value.
     */
    private int left;

    //stage: 0〜
    private int stageNo=0;

    private int rate;

    /**
     * Continues used in the current run. It is reset by startGame, capped at 999 by continueGame,
     * and sent with the score entry.
     */
    private int cntContinue;   //continue回数

    /**
     * Frame countdown shared by the stage intro, stage end, all-clear and game over screens. Each
     * start method loads it, and the matching run method decrements it.
     */
    int ctrStage;
    /**
     * Base wait in frames. Stage end waits twice this (60), the all-clear screen four times (120),
     * and game over once (30).
     */
    static final int MAX_CTRSTAGE = 30;

    /**
     * paint shows loading text until both flags are true. runMaeshori sets them and then keeps
     * flgLoadError in step with the MediaTracker.
     */
    boolean loadedImage=false;
    boolean loadedSound=false;
    boolean flgLoadError=false;

    //**********************************************
    // 文字指定　共通パラメータ
    //**********************************************
    static FontMetrics smallFm,mediumFm,bigFm,bigFm2,titleFm;
    static Font  smallFont,mediumFont,bigFont,bigFont2,titleFont;

    //Game文字用カラー
    static Color col_darkGreen,col_lightGreen,col_darkRed,col_lightRed;
    static Color col_darkBlue,col_blue,col_lightBlue;

    //付加処理色
    static GradColor gcol_white;

    //最初の画面用
    static Color colBack = new Color(96,128,96);

    private static final Color COL_MOJI = Color.green;
    private static final Color COL_SUUJI = Color.red;

    //**********************************************
    // サウンド
    //**********************************************
    AudioClip seAtack = null;
    AudioClip seMiss = null;
    AudioClip seGoal = null;

    //***********************************************************
    //Language
    //***********************************************************
    private static final String[] MSG_LOAD_IMAGE = { "画像　ロード中・・・" , "Loading image..." };
    private static final String[] MSG_LOAD_SOUND = { "効果音　ロード中・・・" , "Loading sound..." };
    private static final String[] MSG_LOAD_ERROR = { "画像ロードエラー" , "Image load error" };
    //****** スコア表示用
    // スコア NOKORI STAGE　ハイスコア
    private static final String[] STR_SCORE = { " とくてん " , " Score " };
    private static final String[] STR_LEFT = { " のこり " , " Left " };
    private static final String[] STR_STAGE = { " ステージ " , " Stage " };
    private static final String[] STR_HOSUU = { " ほすう " , " Steps " };
    // READY!

    private static final String[] strReady = { " READY " , " Ready " };

    //ステージクリア！
    private static final String[] strClear = { " クリアー！ " , " Clear! " };
    //全ステージクリア！ おめでとうございます！
    private static final String[] STR_ALLCLEAR = { " 全ステージクリア！ " , " All stage cleared! " };
    private static final String[] STR_ALLCLEAR2 = { " おめでとうございます！ " , " Congraturations!! " };
    private static final String[] STR_ALLCLEAR3 = { " また遊んでね。 " , "  " };

    //ゲームオーバー
    private static final String[] strGameover = { " ゲームオーバー " , " Game over " };

    // ボーナス
    private static final String[] STR_BONUS = { " ボーナス " , " Bonus " };
    private static final String[] STR_MUL = { "×" , "*" };

    //****** スコア処理用
    private static final String[] STR_HISCORE = { " さいこう " , " Hi-Sc " };

    //****** 共通表示用
    //ポーズ
    private static final String[] STR_PAUSE = { " PAUSE " , " Pause " };
    private static final String[] STR_PAUSE1 = { " P:ポーズかいじょ" , " P:Pause off " };
    private static final String[] STR_PAUSE2 = { " E:ゲームをやめる" , " E:Game end " };
    private static final String[] STR_SOUNDON = { "♪ " , "Sound:on " };
    private static final String[] STR_SOUNDOFF = { " " , "Sound:off " };

    //GiveUp!
    private static final String[] STR_GIVEUP = { " ギブアップ？ " , " Give up? " };
    private static final String[] STR_GIVEUP1 = { " Y:する" , " Y:Yes " };
    private static final String[] STR_GIVEUP2 = { " N:しない" , " N:No " };

    // ＲＡＴＥ　* n
    private static final String[] STR_RATE = { " レート " , " Rate " };

    // スコアランキングに登録
    private static final String[] STR_ENTRY = { " スコアランキング " , " RANKING ENTRY " };
    private static final String[] STR_ENTRY1 = { " ぜひ下の画面でスコアと名前を " , "  " };
    private static final String[] STR_ENTRY2 = { " 登録してね。 " , "  " };

    //Continue ? yes no
    private static final String[] STR_CONTINUE = { " コンティニュー？ " , " Continue? " };
    private static final String[] STR_CONTINUE1 = { " つづきから" , " Yes " };
    private static final String[] STR_CONTINUE2 = { " はじめから" , " No " };

    //**********************************************
    // Object
    //**********************************************

    private Msgbox msgBox,pauseBox,giveupBox,continueBox;

    Title title;
    private Player player;

    private static final int NAME_LEN=12;
    private static final int SUU_SCORE = 100;
    private static final String CGI_URL = "cgi/addScoreFY.cgi";
    private static final String NAME_ENTRY_APP = "entryApp";

    private String[][] testData = {
        {"01333","01123","00020","00200"
        }
    };

    private Fy4Stage stage;
    public static final int KIND_PLAYER = 0;       //全体

    //プレイヤーの画像
    private Image[] playerImage = new Image[12];
    /**
     * Frame order for the player ImageChar, paired entry by entry with playerWait. Non-negative
     * entries index the 12 playerImage frames.
     */
    private int[] playerTable = {0,1,0,2,-4,3,4,3,5,-4,6,7,6,8,-4,9,10,9,11,-4};
    private int[] playerWait = {1,1,1,1,-4,1,1,1,1,-4,1,1,1,1,-4,1,1,1,1,-4};

    private ImageChar playerImageChar;

    private Image[] itemImage = new Image[4];
    private int[] itemTable = {0,1,2,3};
    private int[] itemWait = {1,1,1,1};

    private ImageChar itemImageChar;

    /**
     * Horizontal position and size of the caution circle in the score panel. They are set in init
     * as 52.5% and 10% of the panel width.
     */
    private int cautionX,cautionSize;

    /**
     * Pixels lifted off a label's baseline so it sits inside its row rather than on the row's
     * bottom edge.
     */
    private static final int shuuseiY = 5;

    //**********************************************
    // 初期化処理　（共通）　起動時　ブラウザ読込時
    //**********************************************
    public void init() {
        // The superclass must run first, because width, height, getParameter data and the
        // offscreen fields used below come from GameApp.
        super.init();

        seGoal = null;
        seAtack = null;
        seMiss = null;

        loadedImage=false;
        loadedSound=false;
        flgLoadError=false;
    	String fontName = getParameter("f");
    	// An empty or missing "f" parameter falls back to the logical Monospaced font. All five
    	// sizes are bold.
    	if(fontName == null || "".equals(fontName)){
    		fontName = "Monospaced";
    	}
        smallFont = new Font(fontName,Font.BOLD,14);
        mediumFont = new Font(fontName,Font.BOLD,17);
        bigFont = new Font(fontName,Font.BOLD,20);
        bigFont2 = new Font(fontName,Font.BOLD,40);
        titleFont = new Font(fontName,Font.BOLD,70);

        smallFm = getFontMetrics(smallFont);
        mediumFm = getFontMetrics(mediumFont);
        bigFm = getFontMetrics(bigFont);
        bigFm2 = getFontMetrics(bigFont2);
        titleFm = getFontMetrics(titleFont);

        // スコアパネルの幅・高さ
        scoreWidth = width;
        scoreHeight = 80;

        // The panel takes the top 80 pixels. From here on, height means only the play field, and
        // paint draws that field at y=scoreHeight.
        height = height - scoreHeight;

        // Both buffers are created at the reduced field size, for example 400x320 when the applet
        // is 400x400.
        for(int i=0;i<2;i++) offImage[i] = super.createImage(width,height);

        imgIx=0;
        offscreen = offImage[imgIx].getGraphics();
        scoreOffImage = super.createImage(scoreWidth,scoreHeight);
        scoreOffscreen = scoreOffImage.getGraphics();
        scoreOffscreen.setColor(colScBack);
        scoreOffscreen.fillRect(0,0,scoreWidth,scoreHeight);

        // rowH splits the 80-pixel panel into three rows of 26 pixels. Score and hi-score take the
        // left half of rows 0 and 1, lives and stage take the right half, and rate and sound share
        // row 2.
        int rowH = scoreHeight/3;

        //スコア表示位置のx,y座標,幅,高さを指定
        moji_score = new Moji(COL_SUUJI,bigFont,bigFm,0,0,scoreWidth>>1,rowH);
        moji_hiscore = new Moji(COL_SUUJI,bigFont,bigFm,0,rowH,scoreWidth>>1,rowH);
        moji_left = new Moji(COL_SUUJI,bigFont,bigFm,scoreWidth>>1,0,scoreWidth>>1,rowH);
        moji_stage = new Moji(COL_SUUJI,bigFont,bigFm,scoreWidth>>1,rowH,scoreWidth>>1,rowH);
        // 日本語＋英語
        lang = getIntParam("lang",0);
        // The rate value starts just right of its label, whose width is measured in the medium
        // font that paintKoumoku draws it with. lang must be read first, because the label text
        // depends on it.
        moji_rate = new Moji(Color.blue,bigFont,bigFm,mediumFm.stringWidth(STR_RATE[lang]),rowH<<1,scoreWidth>>1,rowH);
        moji_sound = new Moji(Color.blue,smallFont,smallFm,scoreWidth>>1,rowH<<1,scoreWidth>>1,rowH);

        // 危険度表示位置のx,y座標,幅,高さを指定
        cautionX = (int)(scoreWidth*0.525);
        cautionSize = (int)(scoreWidth*0.1);

        // Spans the full panel height at the caution column, so a centered digit lands over the
        // circle drawn by paintCaution.
        moji_caution = new Moji(Color.black,bigFont2,bigFm2,cautionX,0,cautionSize,scoreHeight);

        col_darkGreen = new Color(0,192,0);
        col_lightGreen = new Color(192,255,192);

        col_darkRed = new Color(192,0,0);
        col_lightRed = new Color(255,192,192);

        col_darkBlue = new Color(0,0,255);
        col_blue = new Color(96,96,255);
        col_lightBlue = new Color(192,192,255);

        // Used both for the caution digit color and as the stage's shading color.
        gcol_white = new GradColor(true,true,true,75,75);

    	// WAIT_TIME comes from "wait", defaulting to 50; its use lies in GameApp.
    	WAIT_TIME=getIntParam("wait",50);
        LIMIT_ENTRY_SCORE=getIntParam("score",0);

    	DATA_SIZE=getIntParam("dataSize",10000);

        if(getIntParam("debug",0)==1){
            debug=true;
        }
        else{
            debug=false;
        }

        // Left as "" when the parameter is missing, so the stage file is then "stage.bin" and the
        // entry parameter is empty.
        KIND_STAGE = getParameter("stage");
        if(KIND_STAGE == null){
        	KIND_STAGE = "";
        }

        title = new Title(this);

        //文字・選択 boxを作る
        msgBox = new Msgbox(Color.blue,bigFont,bigFm,Color.white,false,Color.white,3);
        // Each box is built, filled with a title and two buttons, and centered on the play field
        // once here. Later code only starts, stops, updates or paints them.
        msgBox.sizeToge(0);
        pauseBox = new Msgbox(Color.red,bigFont,bigFm,Color.white,false,Color.white,2);
        pauseBox.sizeToge(0);
        //テキスト追加
        pauseBox.init(STR_PAUSE[lang],true);
        pauseBox.addButton(STR_PAUSE1[lang],true);
        pauseBox.addButton(STR_PAUSE2[lang],false);
        //指定したx座標・y座標に(Boxの中心が)くるようにする
        pauseBox.setPos((width)>>1,(height)>>1);

        //giveup
        giveupBox = new Msgbox(Color.red,bigFont,bigFm,Color.white,false,Color.white,2);
        giveupBox.sizeToge(0);
        giveupBox.init(STR_GIVEUP[lang],true);
        giveupBox.addButton(STR_GIVEUP1[lang],false);
        giveupBox.addButton(STR_GIVEUP2[lang],true);

        giveupBox.setPos((width)>>1,(height)>>1);

        //continue
        continueBox = new Msgbox(Color.blue,bigFont,bigFm,Color.white,false,Color.white,2);
        continueBox.sizeToge(0);
        continueBox.init(STR_CONTINUE[lang],true);
        continueBox.addButton(STR_CONTINUE1[lang],true);
        continueBox.addButton(STR_CONTINUE2[lang],false);
        continueBox.setPos((width)>>1,(height)>>1);

        // Paints every panel cell once with its starting value. The caution cell gets -1, which
        // just fills its square with the panel color.
        setSound(true);//初めから設定
        setScore(0);
        setHiscore(0);
        setLeft(0);
        setStage(0);
        setRate(1);

        setCaution(-1);

        // Labels are drawn once, after the values. Later setters repaint only value cells through
        // Moji.paintBack, so these labels must not overlap those cells.
        paintKoumoku(scoreOffscreen);

        if(debug) this.initDebug();

		//Enterを押さなくても　動き出すように
        requestFocus();

    }

    /**
     * Needs the loaded image arrays and the final play-field height, which is why runMaeshori
     * calls it after the MediaTracker wait. The stage and the player share itemImageChar and the
     * stage instance.
     */
    private void setCharas(){
    	itemImageChar = new ImageChar(itemImage,itemTable,itemWait,this);
    	stage = new Fy4Stage(itemImageChar,"stage"+KIND_STAGE+".bin",DATA_SIZE,this,gcol_white);
    	// The field is split into a 16x16 cell grid; for example, a 400x320 field gives
    	// 25x20-pixel cells and half-cells of 12x10.
    	stage.masWidth = width/16;
    	stage.masHeight = height/16;
    	stage.masWidth2 = stage.masWidth>>1;
    	stage.masHeight2 = stage.masHeight>>1;

		playerImageChar = new ImageChar(playerImage,playerTable,playerWait,this);
        // The player is given the stage, so its moves and the stage contents stay tied to the same
        // grid.
        player = new Player(playerImageChar,stage,this);


    }
    //画像ロード
    public void loadImages(){
    	// Guards against a second load: the tracker and the image arrays are filled only on the
    	// first call.
    	if(mt != null) return;

    	mt = new MediaTracker(this);

        // Frames are read as resource/ponta0.gif to ponta11.gif and item0.gif to item3.gif. All
        // are registered under tracker ID 0, so one waitForID(0) covers them all.
        for(int i=0;i<playerImage.length;i++){
            playerImage[i] = getImage(getCodeBase(),"resource/ponta"+i+".gif");
            mt.addImage(playerImage[i],0);
        }
        for(int j=0;j<itemImage.length;j++){
            itemImage[j] = getImage(getCodeBase(),"resource/item"+j+".gif");
            mt.addImage(itemImage[j],0);
        }
    }

    //***********************************************************
    //Database
    //***********************************************************
    public void readStage(){
    }

    //***********************************************************
    //Entry
    //***********************************************************
    public int getLang(){return lang;}

    //***********************************************************
    //      setter等システム設定
    //***********************************************************
    public void addScore(int s){
        // Goes through setScore so the panel and the hi-score stay current.
        setScore(score + s);
    }
    public void setScore(int s){
        score=s;
        paintScore(scoreOffscreen);

        // Checked after the score is painted, so both cells change in the same call when a new
        // best is reached.
        if(score > hi_score) this.setHiscore(score);
    }
    public int getScore(){
        return score;
    }

    public void setHiscore(int s){
        hi_score=s;
        paintHiscore(scoreOffscreen);
    }
    /**
     * Can take left below zero; startStage reads -1 as game over.
     */
    public void decLeft(){
        setLeft(left - 1);
    }
    public void setLeft(int l){
        left=l;
        paintLeft(scoreOffscreen);
    }

    public void incStage(){
        setStage(stageNo + 1);
    }
    public void setStage(int s){
        stageNo=s;
        paintStage(scoreOffscreen);
    }
    public int getStage(){
        return stageNo;
    }
    /**
     * Each change repaints the rate cell. startStage resets the rate to 1.
     */
    public void incRate(){
        setRate(rate + 1);
    }
    public void setRate(int r){
        rate=r;
        paintRate(scoreOffscreen);
    }
    public int getRate(){
        return rate;
    }

    public void setSound(boolean ok){
        super.setSound(ok);
        paintSound(scoreOffscreen);
    }

    /**
     * Negative f clears the caution circle; 0 or more draws it with f as the digit.
     */
    public void setCaution(int f){
        paintCaution(scoreOffscreen,f);
    }

    //****** 各画面表示　各項目
    // スコア
    private void paintScore(Graphics g){
        // Each value cell is cleared to the panel color and then redrawn. The trailing space keeps
        // the right-aligned digits off the cell edge.
        moji_score.paintBack(g,colScBack);
        moji_score.init("" + score + " ");
        moji_score.setRightX();
        moji_score.paint(g);
    }

    // ハイスコア
    private void paintHiscore(Graphics g){
        moji_hiscore.paintBack(g,colScBack);
        moji_hiscore.init("" + hi_score + " ");
        moji_hiscore.setRightX();
        moji_hiscore.paint(g);
    }

    // ＮＯＫＯＲＩ
    private void paintLeft(Graphics g){
        moji_left.paintBack(g,colScBack);
        // Negative lives show as 0, so the -1 reached just before game over never appears.
        int dispNokori=left<0?0:left;
        moji_left.init("" + dispNokori + " ");
        moji_left.setRightX();
        moji_left.paint(g);
    }

    // ステージ
    private void paintStage(Graphics g){
        moji_stage.paintBack(g,colScBack);
        // stageNo counts from 0, so the panel shows it plus one; stageNo 0 shows "1".
        moji_stage.init("" + (stageNo + 1) + " ");
        moji_stage.setRightX();
        moji_stage.paint(g);
    }
    private void paintRate(Graphics g){
        moji_rate.paintBack(g,colScBack);
        // Uses the language's multiply sign before the value, for example "×3 " in Japanese. It is
        // left-aligned so it follows the label.
        moji_rate.init(STR_MUL[lang] + rate + " ");
        moji_rate.setLeftX();
        moji_rate.paint(g);
    }

    private void paintSound(Graphics g){

        moji_sound.paintBack(g,colScBack);
        if(soundOn){
            moji_sound.init(STR_SOUNDON[lang]);
        }
        else{
            moji_sound.init(STR_SOUNDOFF[lang]);
        }
        moji_sound.setRightX();
        moji_sound.paint(g);

    }
    //危険処理

    private void paintCaution(Graphics g,int f){
        // The clear fills a square, not the oval, so every pixel the oval used is reset.
        if(f<0){
            g.setColor(colScBack);
            g.fillRect(cautionX,scoreHeight - cautionSize>>1,cautionSize,cautionSize);

        }
        else{
            g.setColor(Color.white);
            g.fillOval(cautionX,scoreHeight - cautionSize>>1,cautionSize,cautionSize);

            // f=0 is drawn in red; other values take a shade from gcol_white chosen by 21*f, so
            // f=2 asks for index 42.
            if(f>0){
                moji_caution.setColor(gcol_white.getColor(21*f));
            }
            else{
                moji_caution.setColor(Color.red);
            }

            moji_caution.init(f + "");
            moji_caution.setCenterX();
            moji_caution.paint(g);
        }
    }

    //**********************************************
    // サブ処理（共通）
    //**********************************************
    //====== 項目表示用(初期設定) ==================
    private static final Color colMojiFuchi = new Color(96,32,32);

    /**
     * Pixel offset that centers the stage grid in the field. startStage computes it, and both
     * painting and player.init use it.
     */
    private int x0,y0;


    //ボーナス　一機１００
    private static final int BONUS = 100;

    private boolean giveup;
    private boolean continueCheck;
    /**
     * State for the stage-opening band. stageDemoH is the band's current height, zoubunStageDemoH
     * its signed step per frame, and stageDemoCntHalf the ctrStage value at which the stage starts
     * being drawn under the band.
     */
    private int stageDemoH, zoubunStageDemoH, stageDemoCntHalf;

    /**
     * Draws the fixed labels with a pink face and an outline based on colMojiFuchi. Each label's
     * baseline is its row's bottom minus shuuseiY, for example 0+26-5=21 for the score row.
     */
    private void paintKoumoku(Graphics g){
        g.setColor(col_darkGreen);
        g.setFont(mediumFont);

        //文字に縁取り
        paintFuchidori(g,STR_SCORE[lang],Color.pink,colMojiFuchi,true,0.3,0,
                moji_score.getY() + moji_score.getHeight() - shuuseiY,1,1,1,0,mediumFm);
        paintFuchidori(g,STR_LEFT[lang],Color.pink,colMojiFuchi,true,0.3,(int)(scoreWidth*0.65),
                moji_left.getY() + moji_left.getHeight() - shuuseiY,1,1,1,0,mediumFm);
        paintFuchidori(g,STR_STAGE[lang],Color.pink,colMojiFuchi,true,0.3,(int)(scoreWidth*0.65),
                moji_stage.getY() + moji_stage.getHeight() - shuuseiY,1,1,1,0,mediumFm);
        paintFuchidori(g,STR_HISCORE[lang],Color.pink,colMojiFuchi,true,0.3,0,
                moji_hiscore.getY() + moji_hiscore.getHeight() - shuuseiY,1,1,1,0,mediumFm);
        paintFuchidori(g,STR_RATE[lang],Color.pink,colMojiFuchi,true,0.3,0,
                moji_rate.getY() + moji_rate.getHeight() - shuuseiY,1,1,1,0,mediumFm);

    }

    //************************************************
    // イベント処理
    //************************************************
    //********************************************
    // Title処理
    //********************************************
    public void startTitle(){
        super.startTitle();
        offscreen.setColor(colBack);
        offscreen.fillRect(0,0,width,height);
        offscreen.setFont(titleFont);

    	// Relies on stage having been built by setCharas. The title is painted over a demo floor
    	// drawn at the field origin.
    	stage.initDemo();
    	stage.paintFloorDemo(offscreen,0,0);

        title.paint(offscreen);
        
        continueBox.setVisible(false);

    }

    //********************************************
    // Game Start処理
    //********************************************
    public void startGame(){
        // Resets score and lives to 2 before startStage runs, so the stage check sees left=2. The
        // continue count is cleared afterwards.
        super.startGame();
        setScore(0);
        setLeft(2);
        setStage(0);
        startStage();

        cntContinue = 0;

    }

    //********************************************
    // Continue Start処理
    //********************************************
    public void continueGame(){
        // Keeps stageNo, so play resumes on the stage that was reached. Score and lives are reset,
        // and the continue counter rises up to 999.
        super.startGame();
        setScore(0);
        setLeft(2);
        startStage();

        if(cntContinue < 999) cntContinue++;

    }
    //********************************************
    // GameClear処理
    //********************************************
    public void endGame(){
        super.endGame();

        // Setting stageNo to -1 keeps runTitle from offering a continue and makes startEntry send
        // the stage total instead.
        stageNo=-1;
        ctrStage = MAX_CTRSTAGE<<2;         //待ち時間＊４

        // The all-clear bonus is ten times the stage bonus; for example, left=2 gives (2+1)*100*10
        // = 3000.
        int bonus = (left + 1)*BONUS*10;

        msgBox.init(STR_ALLCLEAR[lang],true);
        msgBox.addLine(STR_BONUS[lang]);
        msgBox.addLine(" " + BONUS*10 + " " + STR_MUL[lang] + " " + (left + 1) +
                " ＝ " + bonus  + " ");
        msgBox.addLine(STR_ALLCLEAR3[lang]);
        msgBox.setPos((width)>>1,(height)>>1);

        msgBox.start();
        addScore(bonus);

    }

    //********************************************
    // Stage Start処理
    //********************************************
    public void startStage(){
        super.startStage();

        // Lives below zero end the game here, so decLeft followed by startStage is how a lost last
        // life reaches game over.
        if(left < 0){
            gameOver();
        }
        else{
            // A failed stage.init for the current number is treated as having cleared every stage
            // and leads to the ending.
            if(!stage.init(stageNo)){
                endGame();
            }
            else{
	            setStage(stageNo);
	            setRate(1);
	
	            // ステージを画面中央に配置
	            x0 = (width - stage.getSuuX() * Fy4Stage.masWidth)>>1;
	            y0 = (height - stage.getSuuY() * Fy4Stage.masHeight)>>1;
	
	        	player.init(stage.getPlayerMx(),stage.getPlayerMy(),x0,y0);
	
	            // Stage intro timing. With ctrStage 15, the half mark is 7 and the band step is
	            // height/7+1; for a 320-pixel field that is 46. The half mark is then raised to 8,
	            // so the stage starts being drawn once ctrStage reaches 8.
	            ctrStage = 15;
	            stageDemoCntHalf = ctrStage>>1;
	            zoubunStageDemoH = height/stageDemoCntHalf + 1;
	            stageDemoH = zoubunStageDemoH;
	            stageDemoCntHalf++;
        	}
        }
        // Both boxes are hidden on every stage start, including the game-over and all-clear
        // branches, so neither stays drawn from the last stage.
        pauseBox.setVisible(false);
        giveupBox.setVisible(false);

    }
    //********************************************
    // StageClear処理
    //********************************************
    public void endStage(){
        super.endStage();

        // The stage bonus gives 100 per life plus one; for example, left=1 gives 200. It is added
        // as the message appears.
        ctrStage = MAX_CTRSTAGE<<1;         //待ち時間

        int bonus = (left + 1)*BONUS;

        msgBox.init(STR_BONUS[lang],true);
        
        msgBox.addLine(" " + (BONUS) + " " + STR_MUL[lang] + " " + (left + 1) +
                " ＝ " + bonus  + " ");
        msgBox.setPos((width)>>1,(height)>>1);

        msgBox.start();
        addScore(bonus);

    }

    //********************************************
    // GameOver処理
    //********************************************
    public void gameOver(){
        super.gameOver();

        // Unlike the other screens, the game-over box is started with false, and no score is
        // added.
        ctrStage = MAX_CTRSTAGE;         //待ち時間

        msgBox.init(strGameover[lang],false);
        msgBox.setPos((width)>>1,(height)>>1);
        msgBox.start(false);

    }

    //============================================
    // サウンド読み込み
    //============================================
    public void loadSound(){
        // Clips are fetched relative to the applet's code base. runMaeshori skips this in debug
        // mode, so soundPlay must allow null clips.
        seAtack = getAudioClip(getCodeBase(),"resource/atack.au");
        seMiss = getAudioClip(getCodeBase(),"resource/miss.au");
        seGoal = getAudioClip(getCodeBase(),"resource/goal.au");
    }

    //********************************************
    // マウスクリア処理
    //********************************************
    public void initMouse(){
        super.initMouse();
        // Sets the pointer to -1 so the next box update does not see the old position.
        mouseX=-1;
        mouseY=-1;

    }

    //********************************************
    // ポーズオン処理
    //********************************************
    protected void pauseOn(){
        //時間等止める
        super.pauseOn();
        // The superclass call stops timers first; runGame then passes input only to this box until
        // a choice calls pauseOff.
        pauseBox.start();
    }

    //********************************************
    // ポーズオフ処理
    //********************************************
    protected void pauseOff(){
        super.pauseOff();
        pauseBox.stop();

    }

    //***********************************************************
    //Event
    //***********************************************************
    public synchronized void actionPerformed(ActionEvent actionevent) {
    }

    //************************************************
    // 描画
    //************************************************
    public synchronized void paint(Graphics g){
        // Until both resource flags are set, only loading text is drawn. After that, a load error
        // replaces the game with one line of text.
        if(loadedSound && loadedImage){
            if(flgLoadError){
                g.setColor(Color.black);
                g.drawString(MSG_LOAD_ERROR[lang],20,120);
                return;
            }
            // The field buffer goes below the panel and the panel goes at the top; runGame
            // subtracts scoreHeight from the mouse y for the same reason.
            g.drawImage(offImage[imgIx],0,scoreHeight,this);
            scoreOffscreen.setColor(colScBack);
            scoreOffscreen.drawLine(0,0,0,0);
            g.drawImage(scoreOffImage,0,0,this);
            return;
        }
        // ロード中表示
        g.setColor(Color.black);
        g.drawString(MSG_LOAD_SOUND[lang],20,20);
        // The sound line and "Ok" appear first, followed by the image loading line, matching the
        // order runMaeshori loads them.
        if(!loadedSound) return;
        g.drawString("Ok",20,40);
        g.drawString(MSG_LOAD_IMAGE[lang],20,60);
    }

    protected synchronized void paintOffscreen(){
        // Chooses what to draw into the field buffer for the current GameApp mode. runStageStart
        // sets mode 5 after the intro, and mode 5 draws the live stage, player and the pause and
        // give-up boxes.
        switch(mode){
            case 0:
                offscreen.setColor(colScBack);
                offscreen.drawLine(0,0,0,0);
                continueBox.paint(offscreen);
                break;
            case 5:
                offscreen.setColor(colBack);
                offscreen.fillRect(0,0,width,height);
                stage.paint(offscreen,x0,y0);
                player.paint(offscreen);
                pauseBox.paint(offscreen);
                giveupBox.paint(offscreen);
                if(debug) paintDebug(offscreen,Color.red,smallFont,smallFm);
                break;
            case 9:
                msgBox.paint(offscreen);
                break;
            case 10:
                // ステージ開始演出
                if(ctrStage <= stageDemoCntHalf){
                    offscreen.setColor(colBack);
                    offscreen.fillRect(0,0,width,height);
                    stage.paint(offscreen,x0,y0);
                    player.paint(offscreen);
                }
                // The band grows from the top by zoubunStageDemoH each frame. Once it reaches the
                // field height the step is negated, so the band shrinks back.
                offscreen.setColor(colScBack);
                offscreen.fillRect(0,0,width,stageDemoH);
                break;
            // These modes redraw the stage without the player under msgBox, so end and entry
            // messages sit on the final board.
            case 11:
            case 20:
            case 99:
                offscreen.setColor(colBack);
                offscreen.fillRect(0,0,width,height);
                stage.paint(offscreen,x0,y0);
                msgBox.paint(offscreen);
                break;
            default:
        }
    }

    //************************************************
    // ゲームループ
    //************************************************
    protected void runMaeshori(){
        // Loading runs once from the game loop, not in init. Each flag is set even if the step was
        // skipped or failed, so paint can move on.
        if(!loadedSound){
            if(!debug) this.loadSound();
            loadedSound=true;
            repaint();
        }
        if(!loadedImage){
            this.loadImages();

            try{
                // Blocks until every image under ID 0 has loaded or failed. An interrupt is only
                // logged, and loading is still marked done.
                mt.waitForID(0); //All Image
            }
            catch(java.lang.InterruptedException e){
            	System.out.println("Game: Load Image Error ");
            }
            loadedImage = true;
            repaint();

            // Characters are built only after the images are in and height is final.
            this.setCharas(); //CharactorObject
        }
        //画像ロードの失敗確認
        flgLoadError = mt.isErrorID(0);
    }
    protected void runGame(){

        if(debug && key[1]) endStage();

        if(debug) this.updateDebug();

        pauseBox.update();
        // While paused, movement and give-up are skipped. Box choice 0 resumes play, and choice 1
        // resumes and then returns to the title.
        if(pause){
            // Mouse y is shifted by the panel height because the box is drawn in field
            // coordinates.
            switch(pauseBox.updateEvent(
                    getMouseX(),
                    getMouseY() - scoreHeight,
                    getMouseDown(),
                    getKeyUp(),
                    getKeyRight(),
                    getKeyDown(),
                    getKeyLeft(),
                    getKeyTrigger()
                    )){
                case 0:
                    pauseOff();
                    break;
                case 1:
                    pauseOff();
                    startTitle();
                    break;
                default:
            }
        }
        else{
            giveupBox.update();
            if(giveupShori()) return;

            // Vertical input wins: horizontal keys count only when dy is 0, so moves never go
            // diagonal. Up plus down cancels out and lets left or right through.
            int dx = 0;
            int dy = 0;
            if(getKeyUp()) dy--;
            if(getKeyDown()) dy++;
            if(dy == 0){
                if(getKeyRight()) dx++;
                if(getKeyLeft()) dx--;
            }

        	player.setMove(dx,dy);
            player.update();
        }

    }

    /**
     * Returns true while the give-up box is open, and runGame then skips movement that frame.
     * Nothing happens while player.getRakka() is true.
     */
    private boolean giveupShori(){
        if(player.getRakka()) return false;
        // Once open, the box can be closed by key[20], which gives up, by key[21], which cancels,
        // or by choosing in the box, where choice 0 gives up and choice 1 cancels.
        if(giveup){
            if(key[20]){
                giveup = false;
                player.giveup();
                giveupBox.stop();

            }
            else if(key[21]){
                giveup = false;
                giveupBox.stop();
            }

            switch(giveupBox.updateEvent(
                    getMouseX(),
                    getMouseY() - scoreHeight,
                    getMouseDown(),
                    getKeyUp(),
                    getKeyRight(),
                    getKeyDown(),
                    getKeyLeft(),
                    getKeyTrigger()
                    )){
                case 0:
                    giveup = false;
                    player.giveup();
                    giveupBox.stop();
                    break;
                case 1:
                    giveup = false;
                    giveupBox.stop();
                    break;
                    default:
            }
        }
        else if(key[19]){
            giveup = true;
            giveupBox.start();
        }
        else{
            return false;
        }

        // After a choice has closed the box this is false, so movement resumes in the same frame.
        return giveup;
    }

    protected void runTitle(){
        continueBox.update();
        // While the continue box is open, choice 0 resumes at the reached stage through
        // continueGame, and choice 1 restarts from stage 1 through startGame.
        if(continueCheck){
            switch(continueBox.updateEvent(
                    getMouseX(),
                    getMouseY() - scoreHeight,
                    getMouseDown(),
                    getKeyUp(),
                    getKeyRight(),
                    getKeyDown(),
                    getKeyLeft(),
                    getKeyTrigger()
                    )){
                case 0:
                    continueCheck = false;
                    continueBox.stop();
                    continueGame();
                    break;
                case 1:
                    continueCheck = false;
                    continueBox.stop();
                    startGame();
                    break;
                default:
            }

        }
        else{
            if (flgClick || getKeyTrigger()) {
                // A continue is offered only when play ended past the first stage; stageNo 0, or
                // -1 after the ending, starts a new game straight away.
                if(stageNo>0){
                    continueCheck = true;
                    continueBox.start();
                    initMouse();
                }
                else{
                    startGame();
                }
            }
        }

    }

    protected void runEnding(){
        msgBox.update();

        // The countdown started by endGame runs down one step per frame; a click or key press
        // skips the wait.
        ctrStage--;
        if (ctrStage<0 || flgClick || getKeyTrigger()) {
            msgBox.stop();
            
            //Score is OK!
            boolean entryOK = score >= LIMIT_ENTRY_SCORE;
        	// Qualifying scores go to score entry, and others go straight back to the title.
        	if(entryOK){
        		startEntry();
        	} else {
        		startTitle();
        	}
        }

    }
    protected void runStageStart(){
    	// One step of the band per frame. After the band reaches the field height it shrinks by
    	// the same step.
    	stageDemoH = stageDemoH + zoubunStageDemoH;

    	if(stageDemoH >= height) zoubunStageDemoH = -zoubunStageDemoH;

    	ctrStage--;
        // The intro runs 16 frames for ctrStage 15, since it ends only below zero. Then play mode
        // 5 begins and the player is started.
        if(ctrStage<0){
            mode = 5;

            player.start();

        }
    }
    protected void runStageEnd(){
        // The player keeps getting updated during the stage-end wait, while movement input is no
        // longer read.
        player.runStageOnly();
        msgBox.update();
        ctrStage--;
        if (ctrStage<0 || flgClick || getKeyTrigger()) {
            msgBox.stop();
            // Advancing stageNo before startStage means a stage number the stage rejects leads
            // into endGame.
            stageNo++;
            startStage();
        }
    }
    protected void runGameOver(){
        msgBox.update();
        ctrStage--;
        if (ctrStage<0 || flgClick || getKeyTrigger()) {
            msgBox.stop();

            //Score is OK!
            boolean entryOK = score >= LIMIT_ENTRY_SCORE;
        	if(entryOK){
        		startEntry();
        	} else {
        		startTitle();
        	}
        }

    }
    /**
     * Language suffix sent with the entry, indexed by lang: "" for 0 and "e" for 1.
     */
    private static final String[] LANG = {"","e"};

    public void startEntry(){
        super.startEntry();

    	// Looks up the entry component with the name, CGI path, name length, score count, colors,
    	// font, language and debug flag. entryApp can be null afterwards, and both this method and
    	// runEntry check for that.
    	serchEntryApp(NAME_ENTRY_APP,CGI_URL,NAME_LEN,SUU_SCORE,colScBack,smallFont,lang,debug);

        msgBox.init(STR_ENTRY[lang],true);
        msgBox.addLine(STR_ENTRY1[lang],mediumFont,mediumFm);
        msgBox.addLine(STR_ENTRY2[lang],mediumFont,mediumFm);
        msgBox.setPos((width)>>1,(height)>>1);

        msgBox.start();

        // Parameters are sent in this order: a fixed key, score, stage reached, continue count,
        // language suffix and stage kind.
        if(entryApp != null){
            entryApp.readyMakeParam();
            entryApp.addMakeParam("ENTRY_KEY_PLACEHOLDER");
            entryApp.addMakeParam(String.valueOf(score));
            // after an all-clear stageNo is -1, so the last stage is sent
            entryApp.addMakeParam(String.valueOf(stageNo<0 ? stage.getSuuStage() : stageNo+1));
            entryApp.addMakeParam(String.valueOf(cntContinue));
            entryApp.addMakeParam(LANG[lang]);
            entryApp.addMakeParam(KIND_STAGE);
            entryApp.startEntry();
        }
    }

    protected void runEntry(){
        msgBox.update();
        //タイトル処理へ移る
        if(entryApp == null || entryApp.endOk()){
            // Without an entry component the title returns on the next frame. Focus is requested
            // again so key input goes back to the game.
            msgBox.stop();
            startTitle();
            requestFocus();
        }
    }

    //************************************************************************************
    //効果音
    public void soundPlay(int kind){
        // Kind 0 plays the attack clip, 1 the miss clip and 2 the goal clip. Other kinds, sound
        // off, or a clip that did not load play nothing.
        if(soundOn){
	        switch(kind){
	            case 0: if(seAtack!=null) seAtack.play();
	                    break;
	            case 1: if(seMiss!=null) seMiss.play();
	                    break;
	            case 2: if(seGoal!=null) seGoal.play();
	                    break;
	            default: ;
	        }
        }

    }
    /**
     * Stops all three clips and skips any that were never loaded.
     */
    public void soundStop(){
        if(seGoal!=null) seGoal.stop();
        if(seAtack!=null) seAtack.stop();
        if(seMiss!=null) seMiss.stop();
    }
    //************************************************************************************
    //デバッグ
    public static void debugOut(String s,int a,int b,int c,int d){System.out.println(s+":"+a+" "+b+" "+c+" "+d);}
    public static void debugOut(String s,int a,int b,int c,int d,int e,int f){
        System.out.println(s+":"+a+" "+b+" "+c+" "+d+" "+e+" "+f);}
    public static void debugOut(String s,int a,int b,int c,int d,int e,int f,int g,int h){
        System.out.println(s+":"+a+" "+b+" "+c+" "+d+" "+e+" "+f+" "+g+" "+h);
    }
    //************************************************************************************
    //文字処理
    //====== FUCHIDORI処理 =========================
    //縁取りの「文字」作成
    public static void paintFuchidori(Graphics g,String text,Color moji,Color fuchi,boolean fuchiGraduation,
            double ratio,int x2,int y2,int pixel,int pixelH,int ops,int opsV,FontMetrics fm){
        // Draws the text one character at a time, outline then face, moving right by each
        // character's width in fm. Each glyph gets its own full outline.
        int len = 0;
        for(int i=0;i<text.length();i++){
            String text2 = text.substring(i,i+1);
            paintFuchi(g,text2,fuchi,fuchiGraduation,ratio,x2+len,y2,pixel,pixelH,ops,opsV);
            paintFutoji(g,text2,moji,x2+len,y2,ops,opsV);
            // Uses the font metrics passed in, which must match the font set on g, or the
            // characters will overlap or spread apart.
            len += fm.stringWidth(text2);
        }
    }
    public static void paintFuchidori(Graphics g,String text,Color moji,Color fuchi,boolean fuchiGraduation,
            double ratio,int x2,int y2,int pixel,int pixelH,int ops,int opsV){
        // Same as the overload above but for the whole string at once, so the outline is built
        // around the joined text.
        paintFuchi(g,text,fuchi,fuchiGraduation,ratio,x2,y2,pixel,pixelH,ops,opsV);
        paintFutoji(g,text,moji,x2,y2,ops,opsV);
    }
    // 文字
    private static void paintFutoji(Graphics g,String text,Color moji,int x2,int y2,int ops,int opsV){
        g.setColor(moji);
        // Draws the text (ops+1)*(opsV+1) times at offsets, making it bolder. paintKoumoku's
        // ops=1, opsV=0 draws it twice, one pixel apart.
        for(int j=0;j<=opsV;j++){
            for(int i=0;i<=ops;i++){
                g.drawString(text,x2+i,y2+j);
            }
        }
    }
    //フチあり
    private static void paintFuchi(Graphics g,String text,Color fuchi,boolean fuchiGraduation,
            double ratio,int x2,int y2,int pixel,int pixelH,int ops,int opsV){
        // The corners get a brightened outline color: each channel is scaled by (1+ratio) and
        // limited to 0–255. colMojiFuchi (96,32,32) with ratio 0.3 becomes (124,41,41).
        if(fuchiGraduation){
            int colr = fuchi.getRed();
            int colg = fuchi.getGreen();
            int colb = fuchi.getBlue();

            int colr2 = (int)(colr + colr*ratio);
            if(colr2 < 0) colr2 = 0;
            if(colr2 > 255) colr2 = 255;
            int colg2 = (int)(colg + colg*ratio);
            if(colg2 < 0) colg2 = 0;
            if(colg2 > 255) colg2 = 255;
            int colb2 = (int)(colb + colb*ratio);
            if(colb2 < 0) colb2 = 0;
            if(colb2 > 255) colb2 = 255;

            g.setColor(new Color(colr2,colg2,colb2));
        }
        else{
            g.setColor(fuchi);
        }

        // 四隅
        g.drawString(text,x2+pixel+ops,y2-pixelH);
        g.drawString(text,x2+pixel+ops,y2+pixelH);
        g.drawString(text,x2-pixel,y2+pixelH+opsV);
        g.drawString(text,x2-pixel,y2-pixelH);
        // Edges go back to the plain outline color, so only the four corner draws are brightened.
        if(fuchiGraduation){
            g.setColor(fuchi);
        }
        // Top and bottom edges span the bold width ops, and left and right edges span opsV. This
        // keeps the outline wrapped around the widened face.
        for(int i=0;i<=ops;i++){
            g.drawString(text,x2+i,y2-pixelH);
            g.drawString(text,x2+i,y2+pixelH+opsV);
        }
        for(int j=0;j<=opsV;j++){
            g.drawString(text,x2+pixel+ops,y2+j);
            g.drawString(text,x2-pixel,y2+j);
        }
    }

}
