/*
 * Shows a transparent, title-less dialog listing sun and moon times and the moon phase, taken from
 * the Meteo passed in the arguments under "meteo_info". A tap on the content or outside the dialog
 * closes it, and every dismissal also closes the main activity's menu.
 */
package com.calterel.android.calterel.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;

public class EffemeridiFragment extends DialogFragment {

    public EffemeridiFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments holding "meteo_info" are required; without them this line or the lookups below
        // throw NullPointerException.
        Meteo meteo = (Meteo) getArguments().getSerializable("meteo_info");

        LayoutInflater li = (LayoutInflater) getActivity().getLayoutInflater();
        View v = li.inflate(R.layout.fragment_effemeridi, null);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        TextView effemeridi = v.findViewById(R.id.effe_value);

        // Builds five lines in a fixed order: the sole_sorge and sole_tramonta values, a blank
        // line, then luna_leva, luna_cala and fase_lunare. A missing key shows as the text "null".
        String leva = (String) meteo.getEffemeridi().get("sole_sorge")
                + "\n" + (String) meteo.getEffemeridi().get("sole_tramonta")
                + "\n\n" + (String) meteo.getEffemeridi().get("luna_leva")
                + "\n" + (String) meteo.getEffemeridi().get("luna_cala")
                + "\n" + (String) meteo.getEffemeridi().get("fase_lunare");

        effemeridi.setText(leva);

        android.app.Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentsManager.getInstance().getMainActivity().closeMenu();
    }
}
