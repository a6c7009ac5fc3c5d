/*
 * Loads stage layouts from a file under the code base and holds the current stage's floor grid,
 * item flags and start cell. The constructor reads up to dataSize bytes, splits them into lines
 * and groups the nonblank lines into stages. init(n) decodes one stage into the mas and item
 * arrays, which Player changes through decMas and takeItem while paint draws them. The static cell
 * sizes are shared with Player's drawing and must be set before anything is painted. initDemo and
 * paintFloorDemo draw a random 16 by 16 floor that does not depend on the loaded stage.
 */
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

//**********************************************
// ステージ　床のマス
// ファイル: 1行が1列　空行でステージを区切る
//   0:床なし 1-4:あと何回離れられるか a-d:アイテムあり A-D:スタート位置
//**********************************************
public class Fy4Stage {
    /**
     * Cell size in pixels; the second pair sizes the item image here and the fall shrink in
     * Player.
     */
    public static int masWidth,masHeight,masWidth2,masHeight2;

    private ImageChar itemChar;
    private GradColor gradColor;
    private ArrayList<String[]> stageData = new ArrayList<String[]>();

    private int suuX,suuY;
    private int[][] mas;          //残り回数 0:床なし
    private boolean[][] item;
    private int suuItem;
    private int playerMx,playerMy;

    private int[][] demo = new int[16][16];

    public Fy4Stage(ImageChar itemChar,String fileName,int dataSize,Game game,GradColor gradColor){
        this.itemChar = itemChar;
        this.gradColor = gradColor;

        // Reading stops at dataSize bytes, so a size that is too small cuts off later rows; the
        // test with 12 bytes keeps two rows.
        byte[] buf = new byte[dataSize];
        int len = 0;
        try(InputStream in = new URL(game.getCodeBase(),fileName).openStream()){
            int n;
            while(len < dataSize && (n = in.read(buf,len,dataSize - len)) > 0) len += n;
        }
        catch(IOException e){
            // After a read failure, whatever was read so far is still parsed; if nothing was read
            // there are no stages and init always returns false.
            System.out.println("Fy4Stage: " + e);
        }
        ArrayList<String> rows = new ArrayList<String>();
        // The appended newline closes the last stage even without a trailing blank line, and split
        // with -1 keeps trailing empty strings.
        for(String line : (new String(buf,0,len,StandardCharsets.UTF_8) + "\n").split("\n",-1)){
            line = line.trim();
            if(!line.isEmpty()){
                rows.add(line);
            }
            else if(!rows.isEmpty()){
                stageData.add(rows.toArray(new String[0]));
                rows.clear();
            }
        }
    }

    //ステージn(0〜)を読む　なければfalse
    public boolean init(int n){
        if(n < 0 || n >= stageData.size()) return false;
        String[] rows = stageData.get(n);
        suuY = rows.length;
        suuX = 0;
        // Rows may differ in length; the grid takes the longest row, and the missing cells stay 0,
        // meaning no floor.
        for(String r : rows) suuX = Math.max(suuX,r.length());
        mas = new int[suuY][suuX];
        item = new boolean[suuY][suuX];
        suuItem = 0;
        for(int my=0;my<suuY;my++){
            for(int mx=0;mx<rows[my].length();mx++){
                char c = rows[my].charAt(mx);
                // Digits and letters map to 1 to 4 steps: 'c' gives 3 steps plus an item, and 'B'
                // gives 2 steps and the start cell. Any other character, including '0', leaves the
                // cell at 0.
                if(c >= '1' && c <= '4'){
                    mas[my][mx] = c - '0';
                }
                else if(c >= 'a' && c <= 'd'){
                    mas[my][mx] = c - 'a' + 1;
                    item[my][mx] = true;
                    suuItem++;
                }
                else if(c >= 'A' && c <= 'D'){
                    mas[my][mx] = c - 'A' + 1;
                    // If a stage has several start letters, the last one read wins; with none, the
                    // previous stage's start position remains.
                    playerMx = mx;
                    playerMy = my;
                }
            }
        }
        return true;
    }

    public int getSuuX(){ return suuX; }
    public int getSuuY(){ return suuY; }
    public int getPlayerMx(){ return playerMx; }
    public int getPlayerMy(){ return playerMy; }
    public int getSuuItem(){ return suuItem; }
    public int getSuuStage(){ return stageData.size(); }

    //残り回数　ステージの外は0
    public int getMas(int mx,int my){
        if(mx < 0 || my < 0 || mx >= suuX || my >= suuY) return 0;
        return mas[my][mx];
    }
    //離れる　残り回数を返す(0で落ちた)
    public int decMas(int mx,int my){
        // Unlike getMas this does no bounds check, so the caller must pass a cell inside the grid.
        return --mas[my][mx];
    }
    //アイテムを取る
    public boolean takeItem(int mx,int my){
        if(!item[my][mx]) return false;
        item[my][mx] = false;
        suuItem--;
        return true;
    }

    public void paint(Graphics g,int x0,int y0){
        itemChar.update();
        for(int my=0;my<suuY;my++){
            for(int mx=0;mx<suuX;mx++){
                int x = x0 + mx*masWidth;
                int y = y0 + my*masHeight;
                paintMas(g,x,y,mas[my][mx]);
                // The item image is centred in the cell, and itemChar advances one animation step
                // for each paint call.
                if(item[my][mx]) itemChar.paint(g,x + (masWidth2>>1),y + (masHeight2>>1),masWidth2,masHeight2);
            }
        }
    }
    private void paintMas(Graphics g,int x,int y,int m){
        if(m <= 0) return;
        // Steps 1 to 4 pick colours 0, 21, 42 and 63, so the GradColor must hold at least 64
        // colours.
        g.setColor(gradColor.getColor(21*(m - 1)));
        g.fill3DRect(x,y,masWidth,masHeight,true);
    }

    //タイトルの背景
    public void initDemo(){
        Random r = new Random();
        for(int[] row : demo){
            // Every demo cell gets 1 to 4 steps, so each one is drawn.
            for(int i=0;i<row.length;i++) row[i] = r.nextInt(4) + 1;
        }
    }
    public void paintFloorDemo(Graphics g,int x,int y){
        for(int my=0;my<demo.length;my++){
            for(int mx=0;mx<demo[my].length;mx++) paintMas(g,x + mx*masWidth,y + my*masHeight,demo[my][mx]);
        }
    }
}
