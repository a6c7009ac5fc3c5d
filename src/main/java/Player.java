/*
 * The player on the stage grid. It walks one cell over ARUKI_CNT frames, uses up a step of the
 * cell it leaves, picks up items when it arrives, and falls when it lands on an empty cell or
 * gives up. update handles a fall first, then a walk in progress, then a new move in the direction
 * set by setMove, and it reports to the game through caution, score, sound and mode calls. init
 * must be called with the stage's start cell after the stage has been loaded.
 */
import java.awt.Graphics;

//**********************************************
// プレイヤー
//**********************************************
public class Player {
    private static final int ARUKI_CNT = 4;     //1マス歩くフレーム数
    private static final int RAKKA_CNT = 10;    //落下のフレーム数

    private ImageChar imageChar;
    private Fy4Stage stage;
    private Game game;

    private int mx,my;          //マス位置
    private int x0,y0;          //ステージ左上
    private int dx,dy;          //押されている方向
    private int adx,ady;        //歩いている方向
    private int cnt;
    private boolean aruki;
    private boolean rakka;

    public Player(ImageChar imageChar,Fy4Stage stage,Game game){
        this.imageChar = imageChar;
        this.stage = stage;
        this.game = game;
    }

    public void init(int mx,int my,int x0,int y0){
        this.mx = mx;
        this.my = my;
        this.x0 = x0;
        this.y0 = y0;
        aruki = false;
        rakka = false;
        dx = 0;
        dy = 0;
        imageChar.setStart(10);
    }
    public void start(){
        game.setCaution(stage.getMas(mx,my) - 1);
    }
    public void setMove(int dx,int dy){
        this.dx = dx;
        this.dy = dy;
    }
    public boolean getRakka(){
        return rakka;
    }
    public void giveup(){
        startRakka();
    }

    public void update(){
        if(rakka){
            // When the fall ends, the game takes a life and restarts the stage.
            if(++cnt >= RAKKA_CNT){
                game.decLeft();
                game.startStage();
            }
            return;
        }
        if(aruki){
            imageChar.update();
            // The cell position changes only on arrival; in between, paint interpolates.
            if(++cnt >= ARUKI_CNT){
                aruki = false;
                mx += adx;
                my += ady;
                tsuku();
            }
            return;
        }
        if(dx != 0 || dy != 0){
            // 向き 0:上 1:右 2:下 3:左
            imageChar.setStart((dy < 0 ? 0 : dx > 0 ? 1 : dy > 0 ? 2 : 3)*5);
            //離れた床が0になると落ちる
            if(stage.decMas(mx,my) == 0) game.soundPlay(0);
            adx = dx;
            ady = dy;
            cnt = 0;
            aruki = true;
        }
    }
    //マスに着いた
    private void tsuku(){
        int m = stage.getMas(mx,my);
        if(m <= 0){
            startRakka();
            return;
        }
        game.setCaution(m - 1);
        // Each item scores 10 times the current rate, then the rate rises, so rates 1 and 2 give
        // 10 and then 20.
        if(stage.takeItem(mx,my)){
            game.addScore(10*game.getRate());
            game.incRate();
            // Taking the last item clears the stage.
            if(stage.getSuuItem() == 0){
                game.soundPlay(2);
                game.endStage();
            }
        }
    }
    private void startRakka(){
        rakka = true;
        aruki = false;
        cnt = 0;
        game.soundPlay(1);
        game.setCaution(-1);
    }

    //ステージクリア中　アニメだけ
    public void runStageOnly(){
        imageChar.update();
    }

    public void paint(Graphics g){
        int x = x0 + mx*Fy4Stage.masWidth;
        int y = y0 + my*Fy4Stage.masHeight;
        if(aruki){
            // With cells 32 wide and cnt 2, the player is drawn 16 pixels along the walk.
            x += adx*Fy4Stage.masWidth*cnt/ARUKI_CNT;
            y += ady*Fy4Stage.masHeight*cnt/ARUKI_CNT;
        }
        //落下は小さくなる
        int s = rakka ? Fy4Stage.masWidth2*cnt/RAKKA_CNT : 0;
        imageChar.paint(g,x + s,y + s,Fy4Stage.masWidth - s*2,Fy4Stage.masHeight - s*2);
    }
}
