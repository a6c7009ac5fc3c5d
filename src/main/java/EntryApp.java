/*
 * Posts a player name plus a list of preset values to a server script and shows the reply in a
 * text area. The host game configures it through setEntry, fills the value list with
 * readyMakeParam and addMakeParam, and calls startEntry to enable the name field and button, which
 * init leaves disabled. Pressing the button runs actionPerformed, which builds a form-encoded
 * body, sends it, and writes the rank line and up to suuScore ranking lines. endOk is false from
 * startEntry until a send finishes, so the game can poll it to learn that the entry is done.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

//**********************************************
// スコアランキング登録アプレット
//**********************************************
public class EntryApp extends Applet implements ActionListener {
    private static final String[] STR_BUTTON = { "登録" , "Entry" };
    private static final String[] STR_NONAME = { "名前を入れてね。" , "Please enter your name." };
    private static final String[] STR_RANK = { "順位: " , "Rank: " };

    TextField nameField = new TextField(20);
    Button entryButton = new Button();
    TextArea textArea = new TextArea(7,50);

    private String cgiUrl;
    private int nameLen,suuScore,lang;
    private boolean debug;
    private ArrayList<String> param = new ArrayList<String>();
    /**
     * Volatile because actionPerformed writes it on the AWT event thread while the game loop
     * thread reads it through endOk().
     */
    private volatile boolean endOk;

    public void init(){
        add(nameField);
        add(entryButton);
        add(textArea);
        textArea.setEditable(false);
        entryButton.addActionListener(this);
        setEnable(false);
    }

    //Game(serchEntryApp)からの設定
    public void setEntry(String cgiUrl,int nameLen,int suuScore,Color back,Font font,int lang,boolean debug){
        this.cgiUrl = cgiUrl;
        this.nameLen = nameLen;
        this.suuScore = suuScore;
        this.lang = lang;
        this.debug = debug;
        setBackground(back);
        //アプレットから受け継ぐと TextArea の validate が止まらない
        nameField.setFont(font);
        entryButton.setFont(font);
        textArea.setFont(font);
        // lang indexes the two-element string arrays, so it must be 0 or 1.
        entryButton.setLabel(STR_BUTTON[lang]);
        validate();
    }

    public void readyMakeParam(){
        param.clear();
    }
    public void addMakeParam(String v){
        param.add(v);
    }
    public void startEntry(){
        endOk = false;
        setEnable(true);
    }
    public boolean endOk(){
        return endOk;
    }
    private void setEnable(boolean ok){
        nameField.setEnabled(ok);
        entryButton.setEnabled(ok);
    }

    public void actionPerformed(ActionEvent e){
        String name = nameField.getText().trim();
        // A blank name only shows the prompt: the fields stay enabled and endOk stays false, so
        // the user can try again.
        if(name.isEmpty()){
            textArea.setText(STR_NONAME[lang]);
            return;
        }
        // Cuts the name to nameLen characters; with nameLen 12, "tester-with-a-long-name" becomes
        // "tester-with-".
        if(name.length() > nameLen) name = name.substring(0,nameLen);
        StringBuilder data = new StringBuilder();
        // The values become d0, d1, ... in the order they were added, each URL-encoded and
        // followed by "&", so name is always the last field.
        for(int i=0;i<param.size();i++) data.append("d" + i + "=" + URLEncoder.encode(param.get(i),StandardCharsets.UTF_8) + "&");
        data.append("name=" + URLEncoder.encode(name,StandardCharsets.UTF_8));
        if(debug) System.out.println("EntryApp send: " + data);

        StringBuilder answer = new StringBuilder();
        try{
            // cgiUrl is resolved relative to the page's document base, so a relative path points
            // next to the page.
            URLConnection con = new URL(getDocumentBase(),cgiUrl).openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            try(OutputStream out = con.getOutputStream()){
                out.write(data.toString().getBytes(StandardCharsets.UTF_8));
            }
            try(BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),StandardCharsets.UTF_8))){
                //1行目は順位　あとはランキング
                answer.append(STR_RANK[lang] + in.readLine() + "\n");
                String line;
                // Reads at most suuScore more lines and stops early at the end of the stream.
                for(int i=0;i<suuScore && (line = in.readLine()) != null;i++) answer.append(line + "\n");
            }
        }
        catch(IOException ex){
            // On an I/O failure the exception text is shown instead of the ranking, and the entry
            // still counts as finished below.
            answer.append(ex.toString());
        }
        if(debug) System.out.println("EntryApp answer: " + answer);
        textArea.setText(answer.toString());
        // The fields are disabled after one send, whether it worked or failed, so each startEntry
        // allows a single entry.
        setEnable(false);
        endOk = true;
    }
}
