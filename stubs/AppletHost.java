// Stand-in for the browser page that held the two applets (the Java plug-in is gone): a Frame
// with Game above EntryApp, an AppletStub each and one AppletContext. Not part of the game.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AppletHost implements AppletContext {
    Frame frame = new Frame("Game");
    Game game = new Game();
    EntryApp entryApp = new EntryApp();

    private Properties param = new Properties();
    Map<String,Applet> applets = new LinkedHashMap<String,Applet>();
    private URL docBase;
    private URL codeBase = Game.class.getProtectionDomain().getCodeSource().getLocation();

    // args: name=value applet parameters; docbase= sets the page's address
    AppletHost(String[] args) throws MalformedURLException {
        for(String a : args){
            int i = a.indexOf('=');
            if(i > 0) param.setProperty(a.substring(0,i),a.substring(i + 1));
        }
        docBase = new URL(param.getProperty("docbase","http://localhost:8080/"));
        add(game,"game",560,BorderLayout.NORTH);
        add(entryApp,"entryApp",200,BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                game.stop();
                entryApp.stop();
                System.exit(0);
            }
        });
        frame.pack();
        // createImage needs a displayable component, so the frame is shown before init
        frame.setVisible(true);
        game.init();
        entryApp.init();
        frame.validate();
    }

    private void add(Applet applet,String name,int h,String where){
        applets.put(name,applet);
        applet.setPreferredSize(new Dimension(480,h));
        applet.setStub(new AppletStub(){
            // isActive is fixed at true here, even before start and after stop, unlike Applet,
            // where it is true only between those calls.
            public boolean isActive(){ return true; }
            public URL getDocumentBase(){ return docBase; }
            public URL getCodeBase(){ return codeBase; }
            public String getParameter(String n){ return param.getProperty(n); }
            public AppletContext getAppletContext(){ return AppletHost.this; }
            public void appletResize(int w,int hh){}
        });
        frame.add(applet,where);
    }

    public static void main(String[] args) throws MalformedURLException {
        AppletHost host = new AppletHost(args);
        host.game.start();
        host.entryApp.start();
    }

    public AudioClip getAudioClip(URL url){ return Applet.newAudioClip(url); }
    public Image getImage(URL url){ return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name){ return applets.get(name); }
    public Enumeration<Applet> getApplets(){ return Collections.enumeration(applets.values()); }
    /**
     * Both showDocument forms do nothing here, where a browser would open the page.
     */
    public void showDocument(URL url){}
    public void showDocument(URL url,String target){}
    /**
     * Status text goes to standard output, not a status bar.
     */
    public void showStatus(String status){ System.out.println(status); }
    public void setStream(String key,InputStream stream){}
    public InputStream getStream(String key){ return null; }
    /**
     * setStream stores nothing, so getStream gives null for every key, and getStreamKeys gives
     * null instead of an iterator.
     */
    public Iterator<String> getStreamKeys(){ return null; }
}
