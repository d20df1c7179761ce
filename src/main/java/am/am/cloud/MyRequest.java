/*
 * Sends one HTTP GET with OkHttp on a background thread as soon as an instance is built. It stores
 * the reply in the static s_result and posts the callback to the given Handler. Because s_result
 * is shared by all instances, the last request to finish sets what any callback reads.
 */
package am.am.cloud;

import android.os.Handler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyRequest {

    public static int  OPER_SEND_TO_TELEGRAM = 1;

    public static  String  S_NO_INTERNET = "NO_INTERNET";
    String  url;
    String  message;
    Handler mHandler;
    OkHttpClient client;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    String  json;
    public static String s_result  = null;
    Runnable  after_finish_runn;
    int  code_oper;
    public static MyRequest my_test_request = null;

    String my_bot_TOKEN1 = "YOUR_BOT_ID";
    String my_bot_TOKEN2 = ":YOUR_BOT_TOKEN";

    public MyRequest(String url, String mess, int code_oper, final Handler mHandler, Runnable after_finish_runn  ){
        this.url = url ;
        this.message = mess;
        this.mHandler = mHandler;
        this.after_finish_runn = after_finish_runn;
        this.code_oper = code_oper;

        client = new OkHttpClient();
        GetRequest();
    }

    private void GetRequest( ) {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                doGetRequest();
            }
        });
        thread.start();
    }

    /**
     * Any failure, including no network, yields S_NO_INTERNET, and a reply without a body yields
     * null. The callback is posted only when both it and the handler are given, after s_result is
     * set.
     */
    public String doGetRequest(){

        String  local_url=url;
        if (code_oper ==  OPER_SEND_TO_TELEGRAM){
            local_url = generate_full_url(url, message);
        }
        String  answer ;
        try {
            Request request = new Request.Builder()
                    .url(local_url)
                    .build();
            Response response = client.newCall(request).execute();
            if( response.body() != null ) {
                answer = response.body().string();
            } else {
                answer = null;
            }
        }
        catch (Exception e){
            answer = S_NO_INTERNET;
        }

        s_result = answer;
        if ( (after_finish_runn!=null) && (mHandler!=null) ){
            mHandler.post(after_finish_runn);
        }
        return answer;
    }


    /**
     * Runs on the caller's thread with the json field as the body; an IOException reaches the
     * caller.
     */
    public String doPostRequest() throws IOException{

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();

        return response.body().string();
    }

    /**
     * Replaces spaces with %20 and newlines with %0A; null passes through unchanged.
     */
    private String correct_for_web (String text){
        if (text!=null){
            text = text.replaceAll(" ","%20");
            text = text.replaceAll("  ","%20");
            text = text.replaceAll("   ","%20");
            text = text.replaceAll("    ","%20");
            text = text.replaceAll("\n","%0A");
        }
        return  text;
    }

    private String generate_full_url (String url, String text){
        String dest_url = "";
        return dest_url;
    }

}
