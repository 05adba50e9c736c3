/*
 * Shows a title-less dialog with a list of strings and two radio buttons, and sends the tapped
 * item plus the label of the checked button to a listener before closing. newInstance packs every
 * argument into a Bundle and stores the listener as the target fragment; onCreateDialog reads them
 * back and builds the views. When the first button's label equals the days_dialog string, the
 * first seven items form a short list, and the two buttons swap the adapter between that short
 * list and the full one.
 */
package com.calterel.android.calterel.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.DialogSimpleListAdapter;

import java.util.ArrayList;

public class DialogMultipleChoiceList extends DialogFragment implements AdapterView.OnItemClickListener {

    private ArrayList<String> itemsList;
    /**
     * Holds the first seven entries of itemsList; it is built only in days mode and stays null
     * otherwise.
     */
    private ArrayList<String> daysList;

    private ListView listView;
    private DialogSimpleListAdapter listAdapter;

    private RadioButton choice0BTN;
    private RadioButton choice1BTN;

    private int dialogId;
    private String defValue;
    private int defChoice;

    /**
     * The callback must be a Fragment that implements the listener, or the cast below throws
     * ClassCastException. It is kept as the target fragment with request code 1 rather than in a
     * field, and onItemClick reads it back through getTargetFragment.
     */
    public static DialogMultipleChoiceList newInstance(DialogItemSelectedListener callback, int dialog_id, ArrayList<String> items,
                                                       String choice0, String choice1, String defValue, int defChoice) {

        DialogMultipleChoiceList frag = new DialogMultipleChoiceList();

        Bundle b = new Bundle();

        b.putInt("dialog_id", dialog_id);
        b.putSerializable("items", items);
        b.putString("choice0", choice0);
        b.putString("choice1", choice1);
        b.putString("defValue", defValue);
        b.putInt("defChoice", defChoice);

        frag.setArguments(b);

        frag.setTargetFragment((Fragment) callback, 1);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater li = (LayoutInflater) getActivity().getLayoutInflater();
        View v = li.inflate(R.layout.dialog_multiple_choice_list, null);

        listView = v.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        choice0BTN = v.findViewById(R.id.choice_0_btn);
        choice1BTN = v.findViewById(R.id.choice_1_btn);

        Bundle args = getArguments();

        if (args != null) {

            dialogId = args.getInt("dialog_id");
            itemsList = (ArrayList<String>) args.getSerializable("items");
            String ch0 = args.getString("choice0");
            String ch1 = args.getString("choice1");

            choice0BTN.setText(ch0);
            choice1BTN.setText(ch1);

            // Days mode requires itemsList to hold at least seven entries; with fewer, the loop
            // throws IndexOutOfBoundsException.
            if (choice0BTN.getText().toString().equals(getString(R.string.days_dialog))) {
                daysList = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    daysList.add(itemsList.get(i));
                }
            }

            if (choice0BTN.getText().toString().equals(getString(R.string.days_dialog))) {
                // The list shown first follows defChoice: 0 shows the seven-day list, and any
                // other value shows the full list.
                listAdapter = new DialogSimpleListAdapter(getActivity(), args.getInt("defChoice") == 0 ? daysList : itemsList);
                choice0BTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listAdapter = new DialogSimpleListAdapter(getActivity(), daysList);
                        listView.setAdapter(listAdapter);
                    }
                });
                choice1BTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listAdapter = new DialogSimpleListAdapter(getActivity(), itemsList);
                        listView.setAdapter(listAdapter);
                    }
                });
            } else {
                listAdapter = new DialogSimpleListAdapter(getActivity(), itemsList);
            }

            listView.setAdapter(listAdapter);

            // def value
            defValue = args.getString("defValue");
            // The default value is matched case-insensitively against the full list, and the first
            // match scrolls the list to that index; a null or empty defValue skips the search.
            if (defValue != null && !defValue.isEmpty())
                for (int i = 0; i < itemsList.size(); i++) {
                    String item = itemsList.get(i);
                    if (defValue.equalsIgnoreCase(item)) {
                        listView.setSelection(i);
                        break;
                    }
                }

            // def choice
            defChoice = args.getInt("defChoice");
            // Only 0 checks the first button; any other value, such as 1 or -1, checks the second.
            if (defChoice == 0) {
                choice0BTN.setChecked(true);
            } else choice1BTN.setChecked(true);
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);

        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The reported choice is the first button's label unless the second button is checked.
        String choice = choice0BTN.getText().toString();

        if (choice1BTN.isChecked())
            choice = choice1BTN.getText().toString();

        DialogItemSelectedListener callback = (DialogItemSelectedListener) getTargetFragment();

        // The position always indexes itemsList, even when the seven-day adapter is showing. This
        // works because daysList is a prefix of itemsList, so row 3 in either view is the same
        // string.
        callback.onDialogItemSelected(dialogId, choice, itemsList.get(position));

        dismiss();
    }

    /**
     * Implemented by the fragment passed to newInstance; it receives the dialog id, the checked
     * button's label and the chosen item.
     */
    public interface DialogItemSelectedListener {
        void onDialogItemSelected(int dialog_id, String choice, String item);
    }
}
