/*
 * A search box built from the custom_searchwidget layout that forwards its events to a
 * SearchView.OnQueryTextListener. Every text edit shows or hides the clear button and reports the
 * current text through onQueryTextChange. The keyboard search action submits the text, empties the
 * box and hides the keyboard. The clear button empties the box and reports an empty query. The
 * listener is called without a null check, so setOnQueryTextListener must be called before the
 * user can type, submit or clear.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.adapters.AlertsAdapter;

public class CustomSearchWidget extends RelativeLayout
{
    public enum IconStyle
    {
        styleDark,
        styleLight
    }

    // UI COMPONENTS - START____________________________________
    LayoutInflater 	inflater 	= null;
    /**
     * Public, so callers can reach the EditText directly; the getters and setters below all act on
     * it.
     */
    public EditText searchBox;
    Button         	clearQueryButton;
    // UI COMPONENTS - END______________________________________

    private AlertsAdapter adapter;

    /**
     * Receives submits and text changes; it must be set before any user input reaches the
     * callbacks below.
     */
    protected SearchView.OnQueryTextListener listener;

    // CONSTRUCTEUR - START___________________________
    public CustomSearchWidget(Context context) 	{
        super(context);
        initCustomSearchWidgetViews();
    }	// CONSTRUCTEUR
    public CustomSearchWidget(Context context, final AttributeSet attrs) {
        super(context, attrs);
        initCustomSearchWidgetViews();
    }	// CONSTRUCTEUR
    public CustomSearchWidget(Context context, final AttributeSet attrs, final int defStyle)  {
        super(context, attrs, defStyle);
        initCustomSearchWidgetViews();
    }	// CONSTRUCTEUR
    // CONSTRUCTEUR - END_____________________________



    // METHODS - START_____________________________________________________

    // Description                      :	Initialisation
    void initCustomSearchWidgetViews() {
        // Inflating with attachToRoot true adds the layout's views under this RelativeLayout, so
        // the findViewById calls below find them.
        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_searchwidget, this, true);

        searchBox = (EditText) findViewById(R.id.custom_searchwidget_text);
        FontHelper.applyFont(searchBox, FontHelper.ZeensTypeFont.REGULAR, 15.0f);

        clearQueryButton = (Button) findViewById(R.id.custom_searchwidget_button);
        // Starts hidden while the box is empty; the text watchers show the button once the text
        // has at least one character.
        clearQueryButton.setVisibility(View.INVISIBLE);

        clearSearchQuery();
        showHideClearButton();

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is handled; for any other action false is
                // returned, so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listener.onQueryTextSubmit(searchBox.getText().toString());
                    // The listener gets the query before the box is emptied. Emptying it runs
                    // afterTextChanged, so an onQueryTextChange("") follows the submit.
                    searchBox.setText("");
                    closeSoftKeyBoard();
                    handled = true;
                }
                return handled;
            }
        });

        // Search Box EditText
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearQueryButton.setVisibility(View.VISIBLE);
                } else {
                    clearQueryButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Focus is cleared first, then the keyboard is hidden using the search box's window token.
     */
    public void closeSoftKeyBoard(){
        searchBox.clearFocus();

        InputMethodManager inputMgr = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    void clearSearchQuery() {
        clearQueryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                searchBox.setText("");
                // setText("") already triggers afterTextChanged with an empty string, so the
                // listener receives onQueryTextChange("") twice.
                listener.onQueryTextChange("");
            }
        });
    }

    void showHideClearButton(){
        // Search Box EditText
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearQueryButton.setVisibility(View.VISIBLE);
                } else {
                    clearQueryButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including setText calls from this class and from callers,
                // so programmatic changes are reported too.
                listener.onQueryTextChange(searchBox.getText().toString());
            }
        });
    }

    public Editable getText(){
        return searchBox.getText();
    }

    public void setText(String query){
        searchBox.setText(query);
    }

    public void setHintText(String hintText){
        searchBox.setHint(hintText);
    }

    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener){
        this.listener = listener;
    }

    public void setQuery(String query, Boolean bool){
        searchBox.setText(query);
    }

    public String getQuery(){
        return searchBox.getText().toString();
    }

    public void setHintTextColor(int ggLM_colorBlue){
        searchBox.setHintTextColor(ggLM_colorBlue);
    }

    public void setTextColor(int textColor){
        searchBox.setTextColor(textColor);
    }

    /**
     * Colours only the text field, not the whole widget.
     */
    public void setBackgroundColor(int textColor){
        searchBox.setBackgroundColor(textColor);
    }




    // METHODS - END_______________________________________________________
}
