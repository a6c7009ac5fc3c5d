/*
 * Draws the title screen: the game name centred across at mid-height and a start prompt 80 pixels
 * below it, both outlined with paintFuchidori in the current language.
 */
import java.awt.Color;
import java.awt.Graphics;

//**********************************************
// タイトル
//**********************************************
public class Title {
    private static final String[] STR_TITLE = { "ゆか" , "FLOOR" };
    private static final String[] STR_START = { "クリックかスペースキーでスタート" , "Click or press Space to start" };
    private static final Color colFuchi = new Color(96,32,32);

    private Game game;

    public Title(Game game){
        this.game = game;
    }
    public void paint(Graphics g){
        // lang picks the entry of each two-element array: 0 Japanese, 1 English.
        int lang = game.getLang();
        g.setFont(Game.titleFont);
        // x is (width - text width)/2, which centres each line horizontally; the two calls pass
        // different numbers of arguments.
        Game.paintFuchidori(g,STR_TITLE[lang],Color.yellow,colFuchi,true,0.3,
                (game.width - Game.titleFm.stringWidth(STR_TITLE[lang]))>>1,game.height>>1,2,2,1,0,Game.titleFm);
        g.setFont(Game.mediumFont);
        Game.paintFuchidori(g,STR_START[lang],Color.white,colFuchi,false,0,
                (game.width - Game.mediumFm.stringWidth(STR_START[lang]))>>1,(game.height>>1) + 80,1,1,0,0);
    }
}
