/*
 * Builds a fixed table of suu colours in which the chosen RGB channels rise evenly from start
 * toward 255 without reaching it, while the other channels stay 0.
 */
import java.awt.Color;

//**********************************************
// グラデーション色　suu色　trueの色成分がstartから255へ
//**********************************************
public class GradColor {
    private Color[] col;

    public GradColor(boolean r,boolean g,boolean b,int suu,int start){
        col = new Color[suu];
        for(int i=0;i<suu;i++){
            // With start 0 and suu 4 the values are 0, 63, 127 and 191.
            int c = start + (255 - start)*i/suu;
            col[i] = new Color(r?c:0,g?c:0,b?c:0);
        }
    }
    public Color getColor(int i){
        return col[i];
    }
}
