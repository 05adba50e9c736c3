/*
 * Sends a contact message to the web service. The send button checks the fields and hands them to
 * a new WSManager with this fragment as its listener. The three listener methods enable the button
 * again and report the outcome, and only a successful reply closes the screen.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.utils.AnalyticsUtils;

/**
 * Contact form of the info screen: name, e-mail and message, sent with the web service's sendMail.
 */
public class ContactUsFragment extends Fragment implements WSManager.WSManagerListener {

    private EditText nameField;
    private EditText emailField;
    private EditText messageField;
    private View sendButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "contattaci");

        setHasOptionsMenu(false);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.contact_us_title));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        nameField = rootView.findViewById(R.id.contact_us_name);
        emailField = rootView.findViewById(R.id.contact_us_email);
        messageField = rootView.findViewById(R.id.contact_us_message);
        sendButton = rootView.findViewById(R.id.contact_us_send);

        // The fields are trimmed, so text of only spaces counts as empty.
        sendButton.setOnClickListener(v -> {
            String name = nameField.getText().toString().trim();
            String email = emailField.getText().toString().trim();
            String message = messageField.getText().toString().trim();

            // The service needs a sender and a text.
            if (email.isEmpty() || message.isEmpty()) {
                Toast.makeText(getActivity(), getResources().getText(R.string.send_nofields), Toast.LENGTH_LONG).show();
                return;
            }

            // Disabled while the request runs, so one tap sends one message; each listener method
            // enables it again.
            sendButton.setEnabled(false);
            new WSManager(getActivity(), this).sendMail(name, email, message);
        });

        return rootView;
    }

    @Override
    public void onWSResponse(Object data) {
        // The reply may arrive after the screen was left, and then no view is touched.
        if (getActivity() == null || getView() == null) {
            return;
        }
        sendButton.setEnabled(true);
        // sendMail answers "Error" when the reply could not be read.
        if ("Error".equals(data)) {
            // Any reply other than "Error" counts as sent.
            Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.contact_us_sent), Toast.LENGTH_LONG).show();
        // Leaves the form by going back once the message is sent.
        FragmentsManager.getInstance().goBack();
    }

    @Override
    public void onWSError(Exception ex) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        sendButton.setEnabled(true);
        // Any failure other than a connection failure gets the same generic error toast.
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWSConnectionError() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // A connection failure uses the main activity's own message instead of a toast, so the
        // button is enabled first.
        sendButton.setEnabled(true);
        ((MainActivity) getActivity()).showConnectionError();
    }
}
