package Game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one GET on its own thread. The query and the Device application property are appended to
 * BaseUrl, and the body goes to lock_gprs.proccessMsg.
 */
class connect implements Runnable {
 // address of the server script
 private String BaseUrl = "http://server.example/u2.aspx?KEY=U&ID=";

 // HttpConnection
 private HttpConnection connection;

 // inputstream
 private InputStream iStream;

 // to read message from server
 private String responseMsg;

 // whether the connection thread keeps running
 private static boolean isThreadContinue;

 // object of lock_gprs
 private lock_gprs MIDLET;

 // message send to server
 private String msg;

 public connect(lock_gprs pnLock_gprs, String query) {
  responseMsg = "";
  // assign pnLock_gprs to MIDLET
  MIDLET = pnLock_gprs;

  // assign query to msg
  msg = query;
  // call the start method of thread
  start();

 }

 private void openConnection() throws Exception {
  try {
   // create a connection by opening an connection to url
   connection = (HttpConnection) Connector
     .open(BaseUrl + msg + "&DEVICE=" + MIDLET.getAppProperty("Device"));

   // set request method to GET
   connection.setRequestMethod(HttpConnection.GET);

   // to read data from server
   iStream = connection.openInputStream();

   // to store data sent by server
   ByteArrayOutputStream out = new ByteArrayOutputStream();

   // for storing a character/value from iStream
   int ch;

   // while loop to store message from server into out
   while ((ch = iStream.read()) != -1) {
    out.write(ch);
   }

   // convert the output stream into responseMsg
   responseMsg = new String(out.toByteArray());

   // close the outputstream
   out.close();

   // call the method of lock_gprs to process the message
   proccessMsg();
   System.out.println("msg: " + responseMsg);
  } catch (IOException e) {
   System.out.println(e.toString());
   throw new Exception(e.toString());
  } finally {
   // closing of connection
   try {
    // close the inputstream
    if (iStream != null)
     iStream.close();
    // close the HttpConnection
    if (connection != null) {
     connection.close();
    }
   } catch (IOException e) {
    // A failure while closing also reaches run's catch, so errorScreen can follow a response that
    // was already processed.
    throw new Exception(e.toString());
   }
  }
 }

 private void proccessMsg() {
  // call the method of lock_gprs to process the message
  MIDLET.proccessMsg(responseMsg);
  // Clearing the flag lets run's loop end after this single request.
  stop();
 }

 public void start() {
  // The flag is static, so while any request is running a new connect starts no thread and its
  // query is not sent.
  if (isThreadContinue == false) {
   isThreadContinue = true;
   new Thread(this).start();
  }

 }

 public static void stop() {
  if (isThreadContinue == true) {
   isThreadContinue = false;
  }
 }

 /**
  * Repeats the request only while the flag stays set, and both success and failure clear it.
  */
 public void run() {
  while (isThreadContinue) {
   try {

    // call the method for opening of connection and sending and
    // reading data
    openConnection();

   } catch (Exception e) {
    // to show the error screen
    MIDLET.errorScreen();

    // stop the thread
    stop();
   }

  }
 }
}
