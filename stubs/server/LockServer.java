/*
 * Stand-in for the server that connect's BaseUrl names (u2.aspx). The emulator reaches it as its
 * HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the fixed address stays as it
 * is. It answers each GET of u2.aspx with the request's own parameters, one per line.
 * Run: java stubs/server/LockServer.java [port]   (default 8088)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LockServer implements HttpHandler {
  public static void main(String[] args) throws Exception
  {
    int port=args.length>0 ? Integer.parseInt(args[0]) : 8088;
    HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
    server.createContext("/u2.aspx",new LockServer());
    server.start();
    System.out.println("LockServer on 127.0.0.1:"+port);
  }

  public void handle(HttpExchange exchange) throws java.io.IOException
  {
    String query=exchange.getRequestURI().getRawQuery();
    String[] pairs=(query==null ? "" : query).split("&");
    StringBuffer body=new StringBuffer();
    for (int i=0;i<pairs.length;i++)
      body.append(java.net.URLDecoder.decode(pairs[i].replace('=',' '),"UTF-8")).append('\n');
    byte[] bytes=body.toString().getBytes("UTF-8");
    exchange.sendResponseHeaders(200,bytes.length);
    OutputStream out=exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }
}
