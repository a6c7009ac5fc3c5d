// Stand-in for the ranking CGI (cgi/addScoreFY.cgi): keeps the entries in memory, ranked by score,
// and answers the new entry's rank, then the ranking. Not part of the game.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreServer {
    // name, score, stage
    private ArrayList<String[]> ranking = new ArrayList<String[]>();

    public static HttpServer start(int port) throws IOException {
        ScoreServer s = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost",port),0);
        server.createContext("/cgi/addScoreFY.cgi",s::entry);
        server.start();
        return server;
    }
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private synchronized void entry(HttpExchange ex) throws IOException {
        Map<String,String> form = new HashMap<String,String>();
        for(String kv : new String(ex.getRequestBody().readAllBytes(),StandardCharsets.UTF_8).split("&")){
            int i = kv.indexOf('=');
            if(i > 0) form.put(kv.substring(0,i),URLDecoder.decode(kv.substring(i + 1),StandardCharsets.UTF_8));
        }
        StringBuilder answer = new StringBuilder();
        int code = 200;
        try{
            int score = Integer.parseInt(form.get("d1"));
            int rank = 0;
            while(rank < ranking.size() && Integer.parseInt(ranking.get(rank)[1]) >= score) rank++;
            ranking.add(rank,new String[]{form.get("name"),form.get("d1"),form.get("d2")});
            answer.append(rank + 1).append('\n');
            for(int i=0;i<ranking.size();i++){
                String[] e = ranking.get(i);
                answer.append(i + 1).append(' ').append(e[0]).append(' ').append(e[1]).append(' ').append(e[2]).append('\n');
            }
        }
        catch(NumberFormatException e){
            code = 400;
            answer.append("bad score\n");
        }
        byte[] b = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type","text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code,b.length);
        try(OutputStream out = ex.getResponseBody()){
            out.write(b);
        }
    }
}
