/*
 * Fetches corrections for a text, applies the automatic ones and shows the result as HTML in a
 * CorrectionsWebView, with each correction as a link "correction_index_N_end". A link click
 * arrives in handleUrl, which turns the correction's suggestions into labels and "option_N_M"
 * values and shows them either in a Tooltip menu or in a Dialog. Choosing one calls applyOption,
 * which edits the text, shifts the later offsets, drops the correction and renders again.
 * fetchCorrections must run first, since the other methods read the response, the text and the web
 * view it sets.
 */
package com.evvofen.android.internal.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvofen.android.internal.Animations;
import com.evvofen.android.internal.IdRes;
import com.evvofen.android.internal.Layouts;
import com.evvofen.android.internal.Strings;
import com.evvofen.android.internal.app.Pref;
import com.evvofen.android.internal.settings.LanguageSettings;
import com.evvofen.android.internal.popup.Tooltip;
import com.evvofen.android.internal.popup.TooltipItem;
import com.evvofen.android.internal.popup.TooltipListener;
import com.evvofen.android.internal.d.DpConverter;
import com.evvofen.android.internal.lib.EventLogger;
import com.evvofen.android.internal.lib.ws.ServiceClient;
import com.evvofen.android.internal.lib.ws.response.RestCorrectionResult;
import com.evvofen.android.internal.lib.ws.response.model.Correction;
import com.evvofen.android.internal.lib.ws.response.model.Suggestion;
import com.evvofen.android.internal.view.CorrectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class SuggestionsPopup implements TooltipListener {

    private static final String TAG = SuggestionsPopup.class.getName();
    private LanguageSettings host;
    private Context context;
    // event stats logger
	private EventLogger logger;
	/**
	 * Latest service result. applyAutoCorrections and applyOption rewrite its corrections array in
	 * place, and the indices in link URLs and option values point into that array.
	 */
	RestCorrectionResult response;
    // text being corrected
    String text;
	/**
	 * Assigned on the main thread, and only when the fetched result had corrections; applyOption
	 * reloads it.
	 */
	CorrectionsWebView webView;
    /**
     * At most one dialog and one menu are kept. Each show replaces the previous one, and dismiss
     * clears both.
     */
    Dialog dialog;
    Tooltip menu;

    /**
     * Public and mutable; showMenu and SuggestionAdapter read it for the highlighted first entry.
     */
    public static int highlightColor = -0x444445; // light gray

    public SuggestionsPopup(Context context, LanguageSettings host) {
        this.host = host;
        this.context = context;
    }

    public static int textColor = -16777216; // black

    /**
     * fetches corrections for the text, applies auto-corrections within the response and displays the corrections,
     * formatted with [SUGGESTION_TEMPLATE] or [ERROR_TEMPLATE], in the given view<br/>
     * the resulting text can be later fetched with [getText]
     */
    public final int fetchCorrections(final CorrectionsWebView view, String text) throws Exception {
        // The service call runs on the calling thread, and only the view work is posted to the
        // main looper. The returned count is taken after applyAutoCorrections has dropped
        // corrections without suggestions.
        this.text = text;

        ServiceClient srv = new ServiceClient(context, host);
        // The same flag later chooses between the dialog and the tooltip menu in handleUrl.
        if (CorrectionDialog.fromSecondButton) {
            response = srv.rephraseText(text);
        } else {
            response = srv.correctText
            (
                this.text,
                false,
				"android_" + Pref.getInstance().getVersionName(),
				Pref.getInstance().getUserId(),
				Pref.getInstance().getBuildTag()
            );
        }

        // The text is replaced with the auto-corrected text before rendering, so the offsets in
        // response refer to the new text.
        this.text = applyAutoCorrections(response, this.text);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                view.setup(SuggestionsPopup.this);
                // With no corrections nothing is loaded, and webView keeps its previous value.
                if (response.corrections.length > 0) {
                    String html = buildHtml(response, SuggestionsPopup.this.text);
                    // With a null base URL, the relative links are handed to the client that setup
                    // installs, and that client routes them to handleUrl.
                    view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    view.setFocusable(false);

                    SuggestionsPopup.this.webView = view;
                }
            }
        });
        return response.corrections.length;
    }

    private static String HTML_HEAD = "<HTML><BODY BGCOLOR=\"#FFFFFF\" TEXT=\"#000000\" LINK=\"#2C6EA8\" ALINK=\"#2C6EA8\" VLINK=\"#2C6EA8\" topmargin=\"1\" leftmargin=\"2\"><FONT SIZE=\"4\" FACE=\"Helvetica\" COLOR=\"#00000\">";
    private static String HTML_FOOT = "</FONT></BODY></HTML>";
    private static String SUGGESTION_TEMPLATE = "<FONT SIZE=\"4\" FACE=\"Helvetica-Bold\"><A HREF=\"correction_index_%d_end\">%s</A></FONT>";
    private static String ERROR_TEMPLATE = "<A HREF=\"correction_index_%d_end\"><FONT SIZE=\"4\" FACE=\"Helvetica-Bold\" COLOR=\"#AA2222\">%s</FONT></A>";

    /**
     * Creates formatted HTML from the corrections, using [SUGGESTION_TEMPLATE] or [ERROR_TEMPLATE]
     */
    private static String buildHtml(RestCorrectionResult result, String text) {
        StringBuffer sb = new StringBuffer("");

        // A null result or an empty text returns an empty string, not a page.
        if (result != null && (text == null || text.length() == 0) == false) {
            int currPos = 0;

            for (int i = 0; i < result.corrections.length; i++) {
                Correction correction = result.corrections[i];

                String precedingText = text.substring(currPos, correction.from - currPos + currPos);
                sb.append(TextUtils.htmlEncode(precedingText));

                if (correction.suggestions.length > 0) {
                    sb.append(String.format(SUGGESTION_TEMPLATE, i, TextUtils.htmlEncode(correction.text)));
                } else {
                    sb.append(String.format(ERROR_TEMPLATE, i, TextUtils.htmlEncode(correction.text)));
                }
                currPos = correction.to + 1;
            }

            String remainingText = text.substring(currPos);
            sb.append(TextUtils.htmlEncode(remainingText));
            sb.insert(0, HTML_HEAD);
            sb.append(HTML_FOOT);

            // replace newline and carret return with <br> (to view them)
            String str = sb.toString();
            // "\r\n" is replaced before "\n", so a CRLF pair becomes a single <br>.
            str = str.replaceAll("\r\n", "<br>");
            str = str.replaceAll("\n", "<br>");
            return str;
        }

        return sb.toString();
    }

    /**
     * handles suggestion popup when user clicks a correction
     */
    public final boolean handleUrl(WebView view, String url, Point p) {
        int idx;

        String prefix = "correction_index_";
        String suffix = "_end";
        int i1 = url.indexOf(prefix);

        if (i1 != -1) {
            // Example: "correction_index_3_end" yields "3", so idx is 3. A non-numeric middle part
            // makes parseInt throw.
            int i2 = url.indexOf(suffix, i1);
            if (i2 > i1) {
                String positionAsString = url.substring(i1 + prefix.length(), i2);
                idx = Integer.parseInt(positionAsString);
            } else {
                idx = -1;
            }

            if (idx >= 0 && idx < response.corrections.length) {
                Vector<String> labels = new Vector<String>();
                Vector<String> values = new Vector<String>();

                Correction correction = response.corrections[idx];
                // A correction without suggestions gets a single "no suggestions" entry whose
                // value "option_-1_-1" applyOption ignores.
                if (correction.suggestions.length == 0) {
                    labels.add(context.getString(Strings.noSuggestions));
                    values.add("option_-1_-1");
                } else {
                    for (int i = 0; i < correction.suggestions.length; i++) {
                        Suggestion suggestion = correction.suggestions[i];
                        String value = String.format("option_%d_%d", idx, i);
                        labels.add(suggestion.text);
                        values.add(value);
                    }
                }

                String[] labelsArray = new String[labels.size()];
                labels.toArray(labelsArray);
                String[] valuesArray = new String[values.size()];
                values.toArray(valuesArray);

                if (CorrectionDialog.fromSecondButton) {
                    showDialog(correction, view, p, labelsArray, valuesArray);
                }
                else {
                    showMenu(correction, view, p, labelsArray, valuesArray);
                }
            }
        }

        return true;
    }

    /**
     * shows tooltip whn user clicks word
     */
    private void showMenu(Correction correction, WebView owner, Point p, String[] labels, String[] values) {
        // Only one menu is kept open; a new click closes the previous one.
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }

        TooltipItem[] items = new TooltipItem[labels.length];
        for (int i=0 ; i<items.length ; i++) {
            items[i] = new TooltipItem();
            items[i].setTitle(labels[i]);
            // The subtitle carries the option value that onItemClick later passes to applyOption.
            items[i].setSubtitle(values[i]);
        }

        if (host.getView() != null)
            menu = new Tooltip(host.getView().getContext(), Layouts.tooltip);
        else
            menu = new Tooltip(context, Layouts.tooltip);
        menu.prepare();
        menu.itemLayoutRes = Layouts.tooltipItem;
        menu.separatorLayoutRes = Layouts.tooltipSeparator;
        menu.applyLayouts();
        menu.setListener(this);

        if (host.getView() != null)
            Log.d(TAG, "openSuggestionsMenu - iParentView.WindowToken - token="+host.getView().getWindowToken());

        for (int i=0 ; i<items.length ; i++) {
            // After an auto-correction the first suggestion holds the original word, and without
            // suggestions the only entry is the placeholder, so either way the first entry gets
            // the highlight color.
            if (i==0 && (correction.shouldReplace || correction.suggestions.length==0))
                items[i].setTextColor(highlightColor);
            else
                items[i].setTextColor(textColor);

            menu.addItem(items[i]);
        }

        menu.clear();
        // Moves the anchor 45 dp above the touch point. This point is a copy, so the web view's
        // stored touch point is unchanged.
        p.y -= DpConverter.dpToPx(context, 45.0F);
        int offsetY = 0;
        if (host.getView() != null && context instanceof InputMethodService) {
            ((CorrectionsWebView)owner).setWindowToken(host.getView().getWindowToken());
            View view = host.getView().getRootView().findViewById(android.R.id.content);
            if (view != null) {
                int[] location0 = new int[2];
                view.getLocationOnScreen(location0);
                int y0 = location0[1];

                ViewParent parent = owner.getParent();
                int[] location1 = new int[2];
                ((View)parent).getLocationOnScreen(location1);
                // offsetY is the parent's screen y minus the content view's screen y; for example,
                // content at 800 and parent at 950 give 150.
                offsetY = - (y0 - location1[1]);
            }
        }
        final int fOffsetY = offsetY;

        final WebView fOwner = owner;
        final Point fP = p;
        // Showing is posted to the web view's queue rather than run inside the current link
        // callback.
        fOwner.post(new Runnable() {
            public final void run() {
                menu.showAt(fOwner, fP, fOffsetY, 0);
            }
        });

    }

    @Override
    public final void onItemClick(Tooltip source, int pos) {
        applyOption(source.getItem(pos).getSubtitle());
    }

    /**
     * applies the suggestion the user clicked:<br/>
     * 1) replaces word with suggestion<br/>
     * 2) re-aligns the offsets (from, to) of all subsequent corrections
     */
    void applyOption(final String buttonValue) {
        // Expects "option_<correction>_<suggestion>". "option_2_0" selects suggestion 0 of
        // correction 2, while "option_-1_-1" splits into three parts and returns at the -1 check.
        String[] options = buttonValue.split("_");
        if (options == null || options.length != 3) return;

        int index1 = Integer.parseInt(options[1]);
        int index2 = Integer.parseInt(options[2]);
        if (index1 == -1 || index2 == -1) return;

        Correction correction = response.corrections[index1];
        Suggestion suggestion = correction.suggestions[index2];

        // replace the corrected word with the suggestion
        StringBuffer sb = new StringBuffer(this.text);
        // to is inclusive. Replacing "has" at 2..4 with "have" gives replaceLength 3 and delta +1,
        // so every later correction moves one place right.
        int replaceLength = correction.to - correction.from + 1;
        sb.replace(correction.from, correction.from + replaceLength, suggestion.text);

        int newTextLengthDelta = suggestion.text.length() - replaceLength;

        // fixes pointers of any correction that appear after current one
        for (int i=index1 + 1 ; i<response.corrections.length ; i++) {
            Correction postCorrection = response.corrections[i];
            postCorrection.from += newTextLengthDelta;
            postCorrection.to += newTextLengthDelta;
        }

        // remove current correction from response corrections (user just applied it)
        Vector<Correction> v = new Vector<Correction>(Arrays.asList(response.corrections));
        v.remove(correction);
        // The array shrinks by one, and rebuilding the HTML renumbers the links to the new array
        // positions.
        response.corrections = new Correction[response.corrections.length - 1];
        v.toArray(response.corrections);

        this.text = sb.toString();

        String html = buildHtml(response, this.text);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        // After an auto-correction, suggestion 0 holds the original word, so choosing it undoes
        // the automatic change; that choice is what gets logged.
        if (correction.shouldReplace && index2 == 0 && logger != null) {
            logger.logEvent("ButtonCorrectionRevertWord", null, null);
        }
    }

    public final String getText() { return this.text; }

    private void showDialog(Correction correction, WebView owner, Point p, String[] labels, String[] values) {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }

        // The dialog is anchored at the top-left, at the touch point converted to screen
        // coordinates. With a host view it attaches to that view's window token; otherwise it is
        // made non-focusable and laid out in screen coordinates.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(Layouts.suggestionsDialog);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        if (host.getView() != null) {
            lp.token = host.getView().getWindowToken();

            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        } else
        {
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        int[] location = new int[2];
        owner.getLocationOnScreen(location);
        lp.x = location[0] + p.x;
        lp.y = location[1] + p.y;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.0f;
        dialog.getWindow().getAttributes().windowAnimations = Animations.popupAnimation;

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        ListView listView = (ListView)dialog.findViewById(IdRes.suggestionsList);
        SuggestionAdapter adapter = new SuggestionAdapter(this, context, Layouts.suggestionItem, IdRes.suggestionText, labels, values);
        adapter.highlightFirst = correction.shouldReplace;
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(-6184543));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                applyOption(values[position]);
                dialog.dismiss();
            }
        });


        // Each row is measured with an unspecified size (spec 0), and the widest row sets the list
        // width.
        int maxWidth = 0;
        for (int i=0; i<adapter.getCount() ; i++) {
            View list_item = adapter.getView(i, null, null);
            list_item.measure(0,0);
            int textWidth = list_item.getMeasuredWidth();
            if (textWidth > maxWidth) maxWidth = textWidth;
        }

        ViewGroup.LayoutParams lp2 = listView.getLayoutParams();
        lp2.width = maxWidth;
        listView.setLayoutParams(lp2);

        // Shifting left by half the width centers the list on the touch point; for example, screen
        // x 300 and width 200 give 200. It is also raised 50 dp.
        lp.x -= lp2.width / 2;
        lp.y -= DpConverter.dpToPx(context, 50.0F);

        dialog.show();
    }

    /**
     * Returns true when a menu or a dialog was open and has now been closed.
     */
    public final boolean dismiss() {
        boolean result = false;

        if (menu != null) {
            menu.dismiss();
            menu = null;
            result = true;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            result = true;
        }

        return result;
    }

    public final void setLogger(EventLogger el)
    {
        logger = el;
    }

    /**
     * Drops corrections without suggestions and applies the corrections marked for replacement:
     * the first suggestion replaces the word in the text, the original word takes the suggestion's place<br/>
     * and the offsets of the following corrections are shifted.
     */
    private static String applyAutoCorrections(RestCorrectionResult response, String text) {
        // below we remove corrections that do not have any suggestions
        ArrayList<Correction> correctionsWithSuggestions = new ArrayList<Correction>();
        // Corrections without suggestions are dropped, so later indices refer only to corrections
        // that have suggestions.
        for (int i = 0; i < response.corrections.length; i++) {
            Correction orig = response.corrections[i];
            if (orig.suggestions.length > 0) {
                correctionsWithSuggestions.add(orig);
            }
        }

        response.corrections = new Correction[correctionsWithSuggestions.size()];
        correctionsWithSuggestions.toArray(response.corrections);

        StringBuffer sb = new StringBuffer(text);
        for (int i = 0; i < response.corrections.length; i++) {
            Correction correction = response.corrections[i];

            // Example: "alot" at 5..8 replaced by "a lot" gives oldLength 4 and delta +1. to
            // becomes 9, and later corrections move one place right. from stays the same.
            if (correction.shouldReplace && correction.suggestions.length > 0) { // auto-correct
                Suggestion firstSuggestion = correction.suggestions[0];
                int oldLength = correction.to - correction.from + 1;
                sb.replace(correction.from, correction.from + oldLength, firstSuggestion.text);

                String newText = firstSuggestion.text;
                int newTextLength = newText.length();
                int newTextLengthDelta = newTextLength - oldLength;

                // The texts are swapped, so the link shows the new word and the first suggestion
                // offers the original word back.
                firstSuggestion.text = correction.text;
                correction.text = newText;
                correction.to = correction.to + newTextLengthDelta;

                for (int j = i + 1; j < response.corrections.length; j++) {
                    Correction postCorrection = response.corrections[j];
                    postCorrection.from += newTextLengthDelta;
                    postCorrection.to += newTextLengthDelta;
                }
            }
        }

        return sb.toString();
    }

    public final RestCorrectionResult getResponse() {
        return response;
    }
}
