/*
 * Draws one line of text inside a fixed box. init sets the text, setLeftX, setRightX or setCenterX
 * fixes its x from the current text width, and paint draws it centred vertically. The alignment
 * setters measure the text present when they are called, so call one again after init changes the
 * width.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

//**********************************************
// 決まった枠の中に書く文字
//**********************************************
public class Moji {
    private Color col;
    private Font font;
    private FontMetrics fm;
    private int x,y,w,h;
    private String text = "";
    private int textX;

    public Moji(Color col,Font font,FontMetrics fm,int x,int y,int w,int h){
        this.col = col;
        this.font = font;
        this.fm = fm;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        textX = x;
    }

    public void init(String text){
        this.text = text;
    }
    public void setLeftX(){
        textX = x;
    }
    public void setRightX(){
        // With box x 100, width 80 and text 30 wide, the text starts at 150.
        textX = x + w - fm.stringWidth(text);
    }
    public void setCenterX(){
        textX = x + ((w - fm.stringWidth(text))>>1);
    }
    public void setColor(Color col){
        this.col = col;
    }
    public int getY(){ return y; }
    public int getHeight(){ return h; }

    public void paint(Graphics g){
        g.setColor(col);
        g.setFont(font);
        // 枠の縦中央　小さい枠では下端近くがベースライン
        g.drawString(text,textX,y + ((h + fm.getAscent() - fm.getDescent())>>1));
    }
    //今の文字の所だけ消す　枠の中の見出しは残る
    public void paintBack(Graphics g,Color back){
        g.setColor(back);
        // Clears the width of the current text over the full box height, so call it before init
        // replaces the text.
        g.fillRect(textX,y,fm.stringWidth(text),h);
    }
}
