/*
 * Drives the correction dialog. It binds the dialog's buttons, web view and progress bar, and on
 * startCorrection it fetches corrections for the text on a background thread, then shows the
 * corrections, a no-mistakes message or an error page. Button behaviour is delegated to the
 * current DialogButtonAction, which postState swaps in on the main thread and uses to set which
 * buttons are enabled and visible. bindDialogView must run before startCorrection, because it
 * creates the SuggestionsPopup loader and looks up the views that the fetch and postState use.
 * After a fetch, the loader's RestResponseStats are reported as events to an optional EventLogger.
 */
package com.evvofen.android.internal.view;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.evvofen.android.internal.DrawableRes;
import com.evvofen.android.internal.IdRes;
import com.evvofen.android.internal.Strings;
import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.d.SentenceSplitter;
import com.evvofen.android.internal.lib.EventLogger;
import com.evvofen.android.internal.lib.ui.CorrectionsWebView;
import com.evvofen.android.internal.lib.ui.SuggestionsPopup;
import com.evvofen.android.internal.lib.ws.response.RestResponseStats;
import com.evvofen.android.internal.lib.ws.response.model.WsErrorException;

import org.apache.http.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class CorrectionDialogPresenter {

    private static final String TAG = CorrectionDialogPresenter.class.getName();
    Button negativeButton;
    Button positiveButton;    
    /**
     * Null until the first state passed to postState is applied on the main thread; the button
     * click listeners read it.
     */
    DialogButtonAction correctionsState;
    
	CorrectionListener callback;
	CorrectionsWebView webView;
    Context context;
    String text;
    /**
     * Created in bindDialogView; it runs the fetch and holds the response statistics that
     * startCorrection logs afterwards.
     */
    SuggestionsPopup webCorrectionsLoader;
	DialogInterface dialog;
	private ProgressBar progressBar;
	/**
	 * Optional; every use of it in this class checks it for null first.
	 */
	EventLogger statsListener;
    private LanguageSettings dictionary;

    /**
     * Only a null text is rejected; an empty string passes. The dialog, dictionary and callback
     * may be null.
     */
    public CorrectionDialogPresenter(Context aContext, DialogInterface aDialog, String aTextToCorrect, LanguageSettings aDictionary, CorrectionListener aCallback) {

        if (aContext == null)
            throw new IllegalArgumentException("aContext can not be null!");
        if (aTextToCorrect == null)
            throw new IllegalArgumentException("aTextToCorrect can not be null or empty string!");

        context = aContext;
        dialog = aDialog;
        callback = aCallback;
        text = aTextToCorrect;
        dictionary = aDictionary;
    }

    /**
     * Looks up the views by id and wires both buttons to the current correctionsState, so the
     * negative button reports false and the positive button reports true. It also creates the
     * loader, so it must be called before startCorrection, reload or setStatsListener.
     */
    protected final void bindDialogView(View aDialogView) {

        if (aDialogView == null)
            throw new IllegalArgumentException("aDialogView can not be null!");

        this.negativeButton = (Button) aDialogView.findViewById(IdRes.negativeButton);
        this.negativeButton.setSoundEffectsEnabled(false);
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                correctionsState.onResult(false);
            }
        });
        this.positiveButton = (Button) aDialogView.findViewById(IdRes.positiveButton);
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                correctionsState.onResult(true);
            }
        });
        this.webView = (CorrectionsWebView) aDialogView.findViewById(IdRes.correctionsWebView);
        // Opaque white, matching the white pages loaded into the view later.
        this.webView.setBackgroundColor(0xffffffff);
        progressBar = (ProgressBar) aDialogView.findViewById(IdRes.progressBar);
        // The progress bar starts hidden, and nothing in this class makes it visible again.
        progressBar.setVisibility(View.INVISIBLE);
        Log.d(TAG, "prepare - aDialogView token=" + aDialogView.getWindowToken());

        webCorrectionsLoader = new SuggestionsPopup(context, dictionary);
    }
	
	protected final void reload() {
		startCorrection();
	}

	/**
	 * Static helper that takes the presenter explicitly; it does nothing when no dialog was given.
	 */
	static void dismissDialog(CorrectionDialogPresenter presenter) {
		if (presenter.dialog != null) {
			presenter.dialog.dismiss();
		}
	}

	static void logButtonEvent(CorrectionDialogPresenter presenter, String name, String action, Long value) {
		if (presenter.statsListener != null)
			presenter.statsListener.logEvent(name, action, value);
	}
	
	/**
	 * Applies the state on the main looper because it touches buttons, and the fetch thread calls
	 * it. The negative button is always re-enabled, and the positive button is enabled only for
	 * editable states. Approvable states hide the positive button and restyle the negative one;
	 * otherwise the positive button is shown only when the state is cancelable.
	 */
	private void postState (final DialogButtonAction newState) {
		
		final CorrectionDialogPresenter self = this;
		
		Handler mainThread = new Handler(Looper.getMainLooper());
	        	        
		Runnable nextStateSetter = new Runnable() {
			public void run() {
				self.correctionsState = newState;
				DialogButtonAction state = self.correctionsState;
				self.negativeButton.setEnabled(true);
				if (state.isEditable()) {
					self.positiveButton.setEnabled(true);
				} else {
					self.positiveButton.setEnabled(false);
				}
				// a single-button state hides the positive button and restyles the negative one
				if (state.isApprovable()) {
					self.positiveButton.setVisibility(View.GONE);
					self.negativeButton.setBackgroundResource(DrawableRes.singleButtonBackground);
				} else {
					self.positiveButton.setVisibility(state.isCancelable() ? View.VISIBLE : View.GONE);
				}
			}
		};
		
		mainThread.post(nextStateSetter);
	}
	/**
	 * Shows a loading page and a cancel-only state, then starts a new worker thread that runs the
	 * blocking fetch; each call starts its own thread. Every outcome posts a new state, and the
	 * no-mistakes and failure outcomes also replace the page with a centered message.
	 */
	final void startCorrection() {
		final CorrectionsWebView view = this.webView;
		final CorrectionDialogPresenter self = this;

		
		// Posted before the thread starts, so this state is queued on the main looper ahead of any
		// state the fetch posts later.
		postState(new CancelOnlyAction (this));		
        // This web view call is made directly, so startCorrection itself must run on the main
        // thread.
        view.loadDataWithBaseURL(null, "<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">"
                + "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
                + "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\">Loading...</P></td></tr>" 
                + "</table></BODY></HTML>", "text/html", "utf-8", null);
			
		Thread thread = new Thread(new Runnable() { 
			public void run() {
					
					try {
                        // Blocking call on the worker thread that returns the number of
                        // corrections found. A positive count switches to the review state; zero
                        // shows the no-mistakes message.
                        int correctionsCount = webCorrectionsLoader.fetchCorrections(webView, text);
                        if (correctionsCount > 0) {						
							postState(new CorrectionDialogAction(self)); // Allow corrections review
						} else {					
							postState(new OkayDialogAction(self));
							
							// The message depends on the static CorrectionDialog.fromSecondButton
							// flag.
							int msg = CorrectionDialog.fromSecondButton?Strings.noMistakesFromSecondButton:Strings.noMistakes;
							// The placeholder tag is replaced with the localized string, giving
							// one centered paragraph.
							final String html = ("<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">" 
	                				+ "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
	                				+ "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\"><message-placeholder></P></td></tr>" 
	                				+ "</table></BODY></HTML>").replace("<message-placeholder>", context.getString(msg));
							
							// The page load is posted to the main looper because this code runs on
							// the worker thread.
							Handler tvHandl = new Handler(Looper.getMainLooper());
			        	        
			        			Runnable setTextRun = new Runnable() { 
			        				public void run() { 
			        					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null); 
			        				} 
			        			};
			        		
			        			tvHandl.post(setTextRun);
			        			
							if (statsListener != null) {
								String name = "NoMistakesDetected";
								statsListener.logEvent(name, null, null);
							}							
						}
                        // Statistics are read after both the corrections branch and the
                        // no-mistakes branch, so they are logged either way; an exception thrown
                        // above skips all of them.
                        RestResponseStats responseStats = webCorrectionsLoader.getResponse();
                        String[] sentences = SentenceSplitter.splitSentences(text);
						// A null split result counts as zero sentences, which gives the label
						// "SentenceCount_0".
						int sentenceCount = sentences != null?sentences.length:0;
						if (statsListener != null) {
							String name = "ServerConnection";
							String label = "SentenceCount_" + sentenceCount;
							// Connection time is the first argument in this event and the next
							// one, while the later events pass name and label first, so different
							// logEvent overloads are used.
							statsListener.logEvent(responseStats.getConnectionTime(), name, label);
						}
						
						if (statsListener != null) {
							String name = "ServerConnectionByMedium";
							String label = responseStats.getNetworkType();
							statsListener.logEvent(responseStats.getConnectionTime(), name, label);
						}
						
						{
							// The network label is computed once and shared by the request-size
							// and response-size events.
							String label = responseStats.getNetworkType();
							if (statsListener != null) {
								String name = "ServerRequestSize";
								statsListener.logEvent(name, label, responseStats.getRequestSize());
							}
							
							if (statsListener != null) {
								String name = "ServerResponseSize";
								statsListener.logEvent(name, label, responseStats.getResponseSize());
							}							
						}	// scope
						
						if (statsListener != null) {
							String name = "ServerConnectionAvg";
							String label = responseStats.getNetworkType();
							statsListener.logEvent(name, label, responseStats.getConnectionTime());
						}
						
						if (statsListener != null) {
							String name = "ReplyFromServerMistakes";
							statsListener.logEvent(name, null, (long) correctionsCount);
						}
				} catch(final NetworkErrorException nee) {
					nee.printStackTrace();
					postState(new ReviewDialogAction(self));
					
					final String html = ("<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">" 
							+ "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
							+ "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\"><message-placeholder></P></td></tr>" 
							+ "</table></BODY></HTML>").replace("<message-placeholder>", context.getString(Strings.noInternetConnection));
					
					webView.post(new Runnable() {public void run() { webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);}});
					
					if (statsListener != null) {
						String name = "ErrorNoConnection";
						String label = "NoInternet";
						statsListener.logEvent(name, label, null);
					}
				} catch(final ConnectTimeoutException nee) {
					nee.printStackTrace();
					postState(new ReviewDialogAction(self));
					
					final String html = ("<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">" 
							+ "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
							+ "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\"><message-placeholder></P></td></tr>" 
							+ "</table></BODY></HTML>").replace("<message-placeholder>", context.getString(Strings.noServerConnection));
					
					webView.post(new Runnable() {public void run() { webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);}});
					
					if (statsListener != null) {
						String name = "ErrorNoConnection";
						String label = "NoServerConnection";
						statsListener.logEvent(name, label, null);
					}
				} catch (final SocketTimeoutException e) {
					e.printStackTrace();
					postState(new ReviewDialogAction(self));
					
					final String html = ("<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">" 
							+ "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
							+ "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\"><message-placeholder></P></td></tr>" 
							+ "</table></BODY></HTML>").replace("<message-placeholder>", context.getString(Strings.noServerConnection));
					
					webView.post(new Runnable() {public void run() { webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);}});
					
					if (statsListener != null) {
						String name = "ErrorNoConnection";
						String label = "NoServerConnection";
						statsListener.logEvent(name, label, null);
					}
				} catch (final UnknownHostException e) {
					e.printStackTrace();
					postState(new ReviewDialogAction(self));
					
					final String html = ("<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">" 
							+ "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
							+ "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\"><message-placeholder></P></td></tr>" 
							+ "</table></BODY></HTML>").replace("<message-placeholder>", context.getString(Strings.noServerConnection));
					
					webView.post(new Runnable() {public void run() { webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);}});
				} catch (final WsErrorException e) {
					e.printStackTrace();
					postState(new ReviewDialogAction(self));
					
					final String html = ("<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">" 
							+ "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
							+ "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\"><message-placeholder></P></td></tr>" 
							+ "</table></BODY></HTML>").replace("<message-placeholder>", context.getString(Strings.serverError));
				
					webView.post(new Runnable() {public void run() { webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);}});
				} catch (final Throwable e) {
					e.printStackTrace();
					postState(new ReviewDialogAction(self));
					
					final String html = ("<HTML><BODY BGCOLOR=\"#FFFFFF\"\" TEXT=\"#000000\">" 
							+ "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td>" 
							+ "<P align=\"center\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#000000\"><message-placeholder></P></td></tr>" 
							+ "</table></BODY></HTML>").replace("<message-placeholder>", context.getString(Strings.generalErrorPrefix) + e.getMessage());
					
					webView.post(new Runnable() {public void run() { webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);}});
				}
			} });
		thread.start();
	}
	
	/**
	 * The result comes from the loader's dismiss call, so checking readiness also runs that
	 * dismiss.
	 */
	public final boolean isCorrectionsReady() {
		return webCorrectionsLoader.dismiss();
	}
	
	/**
	 * Same call as isCorrectionsReady with the result discarded; DialogFrame calls this on
	 * configuration changes.
	 */
	public final void refreshCorrections() {
		webCorrectionsLoader.dismiss();
	}
	
	/**
	 * Also hands the logger to the loader, so bindDialogView must already have created the loader.
	 */
	public final void setStatsListener(EventLogger logger) {
		statsListener = logger;
		this.webCorrectionsLoader.setLogger(logger);
	}
}
