/*
 * Shows an authorization page in a full-screen WebView dialog and reports the outcome to an
 * AldanexConnectorAuthListener. onCreate builds a loading spinner, a close image and the WebView,
 * and then installs cancel and key handling. The inner WebViewClient shows the spinner while a
 * page loads and reveals the page and the close image once one finishes. A navigation to a URL
 * starting with AldanexConnector.CALLBACK_URL is parsed into a Bundle and sent to onComplete. A
 * load error goes to onError, and the spinner, the close image or a dialog cancel go to onCancel;
 * every outcome ends the dialog.
 */
package com.aldanex.connect;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class AldanexConnectorDialog extends Dialog {
    /**
     * One shared static instance, used as the WebView's layout params so it fills its container.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};

	private Activity context;
    private String mUrl;
    private AldanexConnectorAuthListener mListener;
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private WebView mWebView;
    private FrameLayout mContent;
    /**
     * Becomes true once a navigation to the agreement page is seen, and is sent with the
     * completion values under the key isAgreeAldanexAgreement.
     */
    private boolean isAgreeAldanexAgreement = false; 
    
    public AldanexConnectorDialog(Activity context, String url, AldanexConnectorAuthListener listener) {
        // Uses a translucent theme with no title bar, so only the content added in onCreate covers
        // the activity.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mUrl = url;
        mListener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mSpinner.setMessage(getContext().getString(ResourceUtil.get_string("pp_loading")));
        // Cancelling the spinner counts as abandoning the flow: the listener gets onCancel and the
        // whole dialog closes, not just the spinner.
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	mListener.onCancel();
                AldanexConnectorDialog.this.dismiss();
            }
        });

        // Window features must be requested before content is added, so this runs ahead of
        // addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Window window = getWindow();

	    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
        mContent = new FrameLayout(getContext());
        
        // The close image must exist first, because the WebView padding is half its intrinsic
        // width; a 40 px wide icon pads the page by 20 px on each side.
        createCrossImage();
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();        
        setUpWebView(crossWidth / 2);

        // Added after the WebView container, so the FrameLayout draws the close image on top of
        // the page.
        mContent.addView(mCrossImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

       // Runs on any cancel of the dialog: it stops the page load, hides the spinner if it is
       // showing and tells the listener. Any Throwable raised here is caught, so the cancel still
       // completes.
       setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                try
			    {
                	mWebView.stopLoading();
                	if(mSpinner != null && mSpinner.isShowing())
                		mSpinner.dismiss();                	
                    mListener.onCancel();	                	
			    }catch(Throwable t){
			    	
			    }
            }
       });
       // On API 15 and below, back and delete fall through to default handling and every other key
       // is consumed. On later versions only the search key is consumed.
       if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
	       setOnKeyListener(new OnKeyListener() {				
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_DEL == keyCode)
					return false;
				return true;
			}
		});
        } else {
        	setOnKeyListener(new OnKeyListener() {				
    			@Override
    			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
    				if (KeyEvent.KEYCODE_SEARCH == keyCode)
    					return true;
    				return false;
    			}
    		});
        }
    }
    
    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mListener.onCancel();
                AldanexConnectorDialog.this.dismiss();
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(ResourceUtil.get_drawable("close"));
        mCrossImage.setImageDrawable(crossDrawable);
        // Stays hidden until the first page finishes loading.
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new AldanexConnectorWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        // In landscape the WebView gets the CLOSE default zoom.
        if ( UIHelper.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ) {
        	mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }
        
		// Loading starts while the WebView is still invisible and not yet attached.
		mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private class AldanexConnectorWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	boolean rv = false ;
        	        	
            // Catches the callback redirect. Its parameters, plus the agreement flag, go to
            // onComplete, and returning true stops the WebView from loading it.
            if (url.startsWith(AldanexConnector.CALLBACK_URL)) {
                Bundle values = parseUrl(url);
                values.putBoolean("isAgreeAldanexAgreement", isAgreeAldanexAgreement);
                mListener.onComplete(values);
                AldanexConnectorDialog.this.dismiss();
                rv = true ;
            }
            else if ( url.startsWith("https://secure.m.portal.example/Oauth2/agree") ) {
                isAgreeAldanexAgreement = true;
            }

            return rv;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mListener.onError();
            AldanexConnectorDialog.this.dismiss();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at every page start and dismissed again in onPageFinished.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            // A finished page reveals the WebView and the close image, which were both created
            // invisible.
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
        }

        public Bundle parseUrl(String url) {
            url = url.replace("#", "?");
            Bundle bundle = null;
			try {
				URL u = new URL(url);
				bundle = decodeUrl(u.getQuery());
				Bundle b = decodeUrl(u.getRef());
				if (b != null) {
					bundle.putAll(b);
				}
			} catch (MalformedURLException e) {
				bundle = new Bundle();
			}
			return bundle;
        }

        /**
         * Splits on '&' and then '=', and URL-decodes the second piece as UTF-8. A parameter with
         * no value, such as "flag" or "flag=", is skipped, and a repeated key keeps its last
         * value. Null input gives an empty Bundle.
         */
        public Bundle decodeUrl(String s) {
            Bundle params = new Bundle();
            if (s != null) {
                String array[] = s.split("&");
                for (String parameter : array) {
                    String v[] = parameter.split("=");
                    if( v.length > 1 ) {
						try {
							params.putString(v[0], URLDecoder.decode(v[1],"UTF-8"));
						} catch (UnsupportedEncodingException e) {
						}
                    }
                }
            }
            return params;
        }
    }
}
