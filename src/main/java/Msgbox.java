/*
 * A box of text lines, some of them numbered buttons, drawn centred on a point with a short
 * opening animation. init begins new content with a title line, addLine and addButton append
 * lines, setPos sets the centre, and start shows the box. paint grows the box over MAX_CNT update
 * calls, and updateEvent reports a choice only after the box is fully open. Fresh arrow key
 * presses cycle the highlight, a click on a button's text returns that button, and the trigger
 * returns the highlighted one.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;

//**********************************************
// メッセージ・選択ボックス
//**********************************************
public class Msgbox {
    private static final int MAX_CNT = 5;   //開く演出のフレーム数
    private static final int YOHAKU = 10;   //余白

    private Color back,textCol,frameCol;
    private Font font;
    private FontMetrics fm;
    private boolean round;
    private int frameWidth;
    /**
     * Zigzag teeth drawn along the top and bottom edges.
     */
    private int toge;                       //トゲの大きさ 0:なし

    //行　buttonはボタン番号　-1:ただの行
    private static class Gyou {
        String text;
        Font font;
        FontMetrics fm;
        /**
         * Buttons are numbered 0, 1, ... in the order they are added.
         */
        int button;
        Gyou(String text,Font font,FontMetrics fm,int button){
            this.text = text;
            this.font = font;
            this.fm = fm;
            this.button = button;
        }
    }
    private ArrayList<Gyou> gyou = new ArrayList<Gyou>();
    private boolean center;
    private boolean visible;
    private int cx,cy;
    private int cnt;
    /**
     * sel is the highlighted button; firstSel is where the highlight starts on each start call.
     */
    private int suuButton,sel,firstSel;
    private boolean prevKey;

    public Msgbox(Color back,Font font,FontMetrics fm,Color textCol,boolean round,Color frameCol,int frameWidth){
        this.back = back;
        this.font = font;
        this.fm = fm;
        this.textCol = textCol;
        this.round = round;
        this.frameCol = frameCol;
        this.frameWidth = frameWidth;
    }
    public void sizeToge(int toge){
        this.toge = toge;
    }

    //新しい内容
    public void init(String title,boolean center){
        gyou.clear();
        suuButton = 0;
        firstSel = 0;
        this.center = center;
        addLine(title);
    }
    public void addLine(String text){
        addLine(text,font,fm);
    }
    public void addLine(String text,Font font,FontMetrics fm){
        gyou.add(new Gyou(text,font,fm,-1));
    }
    public void addButton(String text,boolean selected){
        // If several buttons are marked selected, the last one wins; if none is, the first button
        // starts highlighted.
        if(selected) firstSel = suuButton;
        gyou.add(new Gyou(text,font,fm,suuButton++));
    }
    public void setPos(int cx,int cy){
        this.cx = cx;
        this.cy = cy;
    }

    public void start(){
        start(true);
    }
    public void start(boolean anime){
        visible = true;
        // cnt counts the opening frames: 1 starts small, while MAX_CNT shows the box fully open at
        // once.
        cnt = anime ? 1 : MAX_CNT;
        sel = firstSel;
        // Treating the keys as already held keeps a key that is still down when the box opens from
        // moving the highlight.
        prevKey = true;
    }
    public void stop(){
        visible = false;
    }
    public void setVisible(boolean visible){
        this.visible = visible;
    }
    public void update(){
        if(visible && cnt < MAX_CNT) cnt++;
    }

    private int getWidth(){
        int w = 0;
        for(Gyou l : gyou) w = Math.max(w,l.fm.stringWidth(l.text));
        // The widest line plus the margin on both sides, measured with each line's own font
        // metrics.
        return w + YOHAKU*2;
    }
    private int getHeight(){
        int h = 0;
        for(Gyou l : gyou) h += l.fm.getHeight();
        return h + YOHAKU*2;
    }
    private int getTextX(Gyou l){
        if(center) return cx - (l.fm.stringWidth(l.text)>>1);
        // Left-aligned lines all start one margin inside the box's left edge.
        return cx - (getWidth()>>1) + YOHAKU;
    }

    //選ばれたボタン番号　なければ-1
    public int updateEvent(int mx,int my,boolean mouseDown,boolean up,boolean right,boolean down,boolean left,boolean trigger){
        if(!visible || cnt < MAX_CNT || suuButton == 0) return -1;
        boolean nowKey = up || right || down || left;
        if(nowKey && !prevKey){
            // Up or left adds suuButton - 1, which moves back one with wrap-around; with 2 buttons
            // and sel 1, both up and down give 0.
            sel = (sel + (up || left ? suuButton - 1 : 1)) % suuButton;
        }
        prevKey = nowKey;
        if(mouseDown){
            // Walks the lines from the top margin with the same layout that paint uses, so the hit
            // area matches the drawn text.
            int ty = cy - (getHeight()>>1) + YOHAKU;
            for(Gyou l : gyou){
                int tx = getTextX(l);
                // The title and plain lines have button -1, so a click on them never returns.
                if(l.button >= 0 && my >= ty && my < ty + l.fm.getHeight()
                        && mx >= tx && mx < tx + l.fm.stringWidth(l.text)) return l.button;
                ty += l.fm.getHeight();
            }
        }
        // A click on a button wins over the trigger in the same frame; a click that misses falls
        // through to the trigger.
        if(trigger) return sel;
        return -1;
    }

    public void paint(Graphics g){
        if(!visible) return;
        // A box 200 wide is 40 wide at cnt 1 and full width at cnt 5.
        int w = getWidth()*cnt/MAX_CNT;
        int h = getHeight()*cnt/MAX_CNT;
        int x = cx - (w>>1);
        int y = cy - (h>>1);
        g.setColor(frameCol);
        // Teeth stop where another whole tooth would not fit in the current width.
        for(int i=0;toge > 0 && i + toge*2 <= w;i+=toge*2){
            g.fillPolygon(new int[]{x+i,x+i+toge,x+i+toge*2},new int[]{y,y-toge,y},3);
            g.fillPolygon(new int[]{x+i,x+i+toge,x+i+toge*2},new int[]{y+h,y+h+toge,y+h},3);
        }
        paintWaku(g,frameCol,x,y,w,h);
        // The inner fill is inset by frameWidth, which leaves a border in frameCol.
        paintWaku(g,back,x+frameWidth,y+frameWidth,w-frameWidth*2,h-frameWidth*2);
        if(cnt < MAX_CNT) return;

        int ty = y + YOHAKU;
        for(Gyou l : gyou){
            int tx = getTextX(l);
            g.setColor(textCol);
            // sel is never negative, so plain lines are never highlighted.
            if(l.button == sel){
                //選択中は反転
                g.fillRect(tx,ty,l.fm.stringWidth(l.text),l.fm.getHeight());
                g.setColor(back);
            }
            g.setFont(l.font);
            g.drawString(l.text,tx,ty + l.fm.getAscent());
            ty += l.fm.getHeight();
        }
    }
    private void paintWaku(Graphics g,Color col,int x,int y,int w,int h){
        g.setColor(col);
        if(round) g.fillRoundRect(x,y,w,h,20,20);
        else g.fillRect(x,y,w,h);
    }
}
