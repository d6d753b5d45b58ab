/*
 * Shows a full-screen translucent, untitled dialog with a title, a search field, a list and cancel
 * and OK buttons, all driven by objects the caller supplies. The constructor only stores the
 * title, adapter, text watcher and the two click listeners. onCreate inflates the layout and hands
 * each of them to its view, so listView stays null until the dialog has been created.
 * setDialogAdapter replaces the list's adapter after that.
 */
package com.melberex.hh2017_App.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melberex.hh2017_App.R;

public class CustomDialog extends Dialog {

    private Button cancelBt, okBt;
    private Activity activity;
    private String title;
    private ListAdapter listAdapter;
    private TextView dialogTitle;
    private EditText edSearch;
    private TextWatcher textWatcherInput;

    public ListView listView;

    private View.OnClickListener cancelBtListener;
    private View.OnClickListener okBtListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_person_dialog);


        // Views can only be found after setContentView; before it, these lookups would find
        // nothing.
        edSearch = findViewById(R.id.edSearch);
        cancelBt = findViewById(R.id.dialog_cancel);
        okBt = findViewById(R.id.dialog_ok);
        dialogTitle = findViewById(R.id.list_title);
        listView = findViewById(R.id.listview);
        //세팅 코드
        edSearch.addTextChangedListener(textWatcherInput);
        dialogTitle.setText(title);
        listView.setAdapter(listAdapter);
        cancelBt.setOnClickListener(cancelBtListener);
        okBt.setOnClickListener(okBtListener);
    }
    public CustomDialog(Activity activity, String title, ListAdapter listAdapter, TextWatcher watcherInput, android.view.View.OnClickListener cancelBtListener, android.view.View.OnClickListener okBtListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.title = title;
        this.listAdapter = listAdapter;
        this.textWatcherInput = watcherInput;
        this.cancelBtListener = cancelBtListener;
        this.okBtListener = okBtListener;
    }
    public void setDialogAdapter(ListAdapter listAdapter)
    {
        // This works only after onCreate has run, since listView is assigned there; the stored
        // listAdapter field is left unchanged.
        this.listView.setAdapter(listAdapter);
    }
}
