/*
 * Shows the HTML terms text with accept and decline buttons and reports the user's choice once to
 * the host activity, which must implement OnTermsAcceptedListener or attaching fails. Touching
 * either button marks it selected and unselects the other. The first touch after the fragment is
 * created sends the callback, and later touches only change the selection.
 */
package com.briratro.reveal.driver.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briratro.reveal.driver.R;

public class TermsAndConditionsFragment extends Fragment implements View.OnTouchListener {

    public static final String TAG = TermsAndConditionsFragment.class.getName();

    private Button acceptButton;

    private Button declineButton;

    private boolean listenerNotified = false;

    private OnTermsAcceptedListener onTermsAcceptedListener;

    public static TermsAndConditionsFragment newInstance() {
        return new TermsAndConditionsFragment();
    }

    /**
     * Reuses a fragment already registered under TAG in the given manager, so a recreated host
     * does not get a second copy; otherwise builds a new one.
     */
    public static TermsAndConditionsFragment create(FragmentManager fragmentManager) {
        TermsAndConditionsFragment termsAndConditionsFragment = (TermsAndConditionsFragment) fragmentManager
                .findFragmentByTag(TAG);

        if (termsAndConditionsFragment == null) {
            termsAndConditionsFragment = newInstance();
        }
        return termsAndConditionsFragment;
    }

    /**
     * Notified with the accept status on selection.
     */
    // Container Activity must implement this interface
    public interface OnTermsAcceptedListener {
        void onTermsAccepted(boolean accepted);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is the only listener; an activity without the interface gets an
        // IllegalStateException here.
        if (activity instanceof OnTermsAcceptedListener) {
            onTermsAcceptedListener = (OnTermsAcceptedListener) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement "
                    + OnTermsAcceptedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the one-shot flag so a newly created fragment can report again.
        listenerNotified = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_terms, container, false);
        TextView terms = (TextView) v.findViewById(R.id.termsText);
        // The string resource holds HTML markup, which is rendered into styled text.
        terms.setText(Html.fromHtml(getString(R.string.terms_and_conditions_text)));
        acceptButton = (Button) v.findViewById(R.id.accept);
        declineButton = (Button) v.findViewById(R.id.decline);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        acceptButton.setOnTouchListener(this);
        acceptButton.setSelected(false);
        declineButton.setOnTouchListener(this);
        declineButton.setSelected(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Runs for every touch event, down and up alike, so the selection is set as soon as a
        // finger lands.
        view.setSelected(true);
        if (view.getId() == acceptButton.getId()) {
            declineButton.setSelected(false);
        } else if (view.getId() == declineButton.getId()) {
            acceptButton.setSelected(false);
        } else {
            acceptButton.setSelected(false);
            declineButton.setSelected(false);
        }
        // Only the first touch event reports. Accepted is true only when the touched view has the
        // accept button's id, so decline or any other view reports false.
        if (!listenerNotified) {
            onTermsAcceptedListener.onTermsAccepted(view.getId() == acceptButton.getId());
            listenerNotified = true;
        }
        // Returning false leaves the event to the button's own handling.
        return false;
    }

}
