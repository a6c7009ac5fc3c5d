/*
 * Animates a set of images by stepping through a frame table: update moves to the next entry after
 * that entry's wait frames, and paint draws the current image scaled to the given size. A negative
 * table entry loops back.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

//**********************************************
// アニメーション　table:画像番号(負はその数だけ戻る)　wait:表示フレーム数
//**********************************************
public class ImageChar {
    private Image[] images;
    private int[] table;
    private int[] wait;
    private ImageObserver observer;
    private int ix,cnt;

    public ImageChar(Image[] images,int[] table,int[] wait,ImageObserver observer){
        this.images = images;
        this.table = table;
        this.wait = wait;
        this.observer = observer;
    }
    public void setStart(int ix){
        this.ix = ix;
        cnt = 0;
    }
    public void update(){
        // wait is indexed by table position, not by image number, so it needs as many entries as
        // table.
        if(++cnt < wait[ix]) return;
        cnt = 0;
        ix++;
        if(ix >= table.length) ix = 0;
        // A negative entry moves ix back by its size; with table {0,1,2,-2}, the step after 2
        // reaches index 3 and jumps to index 1. The target entry must not be negative itself.
        if(table[ix] < 0) ix += table[ix];
    }
    public void paint(Graphics g,int x,int y,int w,int h){
        g.drawImage(images[table[ix]],x,y,w,h,observer);
    }
}
