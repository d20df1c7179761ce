/*
 * Shows one image at a time in a full-screen WebView and steps through the file list that
 * MyFilesApp holds. The position lives in the static MyFilesApp.selected_list_index, which this
 * activity and MyFilesApp both read and change. play_image loads the path that
 * AppPlay.get_full_path gives for that position. set_controls then hides the up and down arrows at
 * either end of the list. A delete is handed to MyFilesApp.me, whose callback is posted back
 * through mHandler to correct the index and reload.
 */
package am.am.archive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import net.peltanex.usby4.R;

import za.za.core.MU;

public final class App_Image_Viewer extends Activity {
	private WebView webView;
  
  final Handler mHandler = new Handler();
  String url = "";
  boolean can_visible_NEXT, can_visible_PREV;
  ImageView im_down, im_up;
	@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
    // requestWindowFeature only works before setContentView, so this block comes first; any
    // failure is swallowed and the window just keeps its defaults.
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    Window window = getWindow();
    if ( window != null ) {
      window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }
    } catch (Exception e) {
      
    }
    setContentView(R.layout.activity_webview);

    // The share, basket and arrow buttons below are looked up by id only after this call, so the
    // overlay must be added first.
    MyFilesApp.add_overlay(this, R.layout.ovr_image); 
    webView = (WebView) this.findViewById(R.id.webView);
    
    // Share:
    ImageView im_share = (ImageView) findViewById(R.id.im_share);
    // Each overlay button is optional: when the layout lacks it, its listener is skipped and that
    // action is simply unavailable.
    if (im_share != null) im_share.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	String s = MU.s(App_Image_Viewer.this, R.string.Share);
		    	Show(s);
		    	
		    	AppPlay.share_file(App_Image_Viewer.this, null, null, "image/*");
		    }
	    });
    
    // Basket:
    ImageView im_basket = (ImageView) findViewById(R.id.im_basket);
    if (im_basket != null) im_basket.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	show_delete_file();
		    }
	    });
    // Down:
    im_down = (ImageView) findViewById(R.id.im_down);
    if (im_down != null) im_down.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	go_next(1);
		    }
	    });
    // Up:
    im_up = (ImageView) findViewById(R.id.im_up);
    if (im_up != null) im_up.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	go_next(-1);
		    }
	    });
    
    WebViewClient client = new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            // Only this older error callback closes the viewer; the newer overload above has an
            // empty body and leaves the page as it is.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                finish();
            }

            // Any navigation the loaded page starts goes to an external ACTION_VIEW activity.
            // Returning true keeps the WebView on the current image.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String _url) {
                // open links in an external viewer
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                startActivity(i);
                return true;
            }
        };
    
    url = null;
    Intent intent = this.getIntent();
    if ( intent != null ) {
      url = intent.getDataString();
    }
    
    webView.setWebViewClient(client);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setUseWideViewPort(true);
    // An initial scale of 1 with a wide viewport opens the image fully zoomed out; built-in zoom
    // controls let the user enlarge it.
    webView.setInitialScale(1);
      
      play_image();
      set_controls();

    }
  
    /**
     * This runs after onCreate, so a saved WebView state replaces whatever page onCreate loaded.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if ( savedInstanceState != null ) {
          webView.restoreState(savedInstanceState);
        }
      }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }    
    
    
    private void notifyAuthNotSuccessfulAndFinish() {
      finish();
  }
    
    /**
     * The step is applied only if it lands inside the list. For example, with index 3 and 4 files,
     * +1 gives 4, which is not below 4, so nothing loads. set_controls still runs in that case, to
     * resync the arrows if the list size changed.
     */
    private void go_next(int inc_file) {
       // inc_file = +-1
       int new_list_index = MyFilesApp.selected_list_index + inc_file;
       int cn = MyFilesApp.get_cn_file_list();
       boolean yes_go=new_list_index >= 0 && new_list_index < cn;
       if ( yes_go ) {
         // move:
         MyFilesApp.selected_list_index = new_list_index;
         play_image();
       }
       set_controls();
    }
    
    /**
     * For example, with 4 files and index 0, only the down arrow shows; at index 3, only the up
     * arrow shows. With one file, both are hidden.
     */
    private void set_controls() {
       int cn = MyFilesApp.get_cn_file_list();
       can_visible_NEXT=(MyFilesApp.selected_list_index + 1) < cn;
       MU.set_visi(im_down, can_visible_NEXT);
       can_visible_PREV=(MyFilesApp.selected_list_index - 1) >= 0;
       MU.set_visi(im_up, can_visible_PREV);
    }
    
    private void Show(String mes) {
        MU.Show_toast(this, mes, 5, "S");  
    }
   
    private void show_delete_file() {
      Runnable after_delete_file0 = new Runnable() {
        @Override
  	    public void run() {
  	    	after_deleted_file();
  	    }
	    };
      
      // When MyFilesApp.me is null, the tap does nothing and no callback ever arrives.
      if ( MyFilesApp.me != null ) MyFilesApp.me.show_delete_files(this, mHandler, MyFilesApp.selected_list_index, after_delete_file0);  
    }
    
    private void after_deleted_file() {
    	
      Runnable my_handler = new Runnable() {
        @Override
        public void run() {
        	do_after_deleted_file();
        }
      };

        // The delete callback is posted to mHandler, which was created with the activity on the
        // main thread, so the index fix and the WebView reload run there.
        mHandler.post(my_handler);
      
    }
      
      /**
       * The list is rescanned already, so the entry that followed the deleted one stands at its
       * index; when the deleted entry was the last, the index moves to the one before it. With no
       * entry left the viewer finishes.
       */
      private void do_after_deleted_file() {
        // correct list index
        if ( MyFilesApp.selected_list_index >= MyFilesApp.get_cn_file_list() ) {
          MyFilesApp.selected_list_index=MyFilesApp.selected_list_index-1;
        }
        set_controls();
        
        // The index is -1 only when the list became empty.
        if ( MyFilesApp.selected_list_index < 0 ) {
        	finish(); 
        }
          
        // refresh image
        play_image();
    }

   
  
    private void play_image() {
     url=Externalstorage.get_real_path(AppPlay.get_full_path(), false);
     webView.loadUrl(url);
    }
    
	    
}
