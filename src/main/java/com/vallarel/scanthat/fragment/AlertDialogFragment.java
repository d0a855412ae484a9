/*
 * Builds an alert dialog from string resource ids kept in the fragment's arguments and reports
 * button presses to the hosting activity. Either factory method packs the title, a message id or
 * plain message, the button label ids and an optional caller bundle into the arguments.
 * onCreateDialog reads them back and adds only the buttons whose label id is non-zero. A press
 * writes the DialogAction name under "DialogAction" into that bundle and passes it, with the
 * fragment's tag, to the activity, which must implement OnDialogResponseListener.
 */
package com.vallarel.scanthat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.vallarel.scanthat.interfaces.OnDialogResponseListener;
import com.vallarel.scanthat.util.DialogAction;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

    private static final String TITLE_STRING_ID = "TitleStringId";
    private static final String MESSAGE_STRING_ID = "MessageStringId";
    private static final String MESSAGE_STRING_PLAIN = "MessageStringPlain";
    private static final String POSITIVE_BUTTON_STRING_ID = "PositiveButtonStringId";
    private static final String NEGATIVE_BUTTON_STRING_ID = "NegativeButtonStringId";
    /**
     * Caller's own bundle, carried through the dialog and handed back in the callback so the
     * activity can tell what the answer was for.
     */
    private static final String TRANSITION_PACK = "TransitionPack";

    /**
     * Use this method to create a new dialog fragment instance
     */
    public static AlertDialogFragment newInstance(int titleStringId, int messageStringId,
                                                  int positiveButtonStringId, int negativeButtonStringId,
                                                  Bundle transitionPack) {

        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putInt(TITLE_STRING_ID, titleStringId);
        args.putInt(MESSAGE_STRING_ID, messageStringId);
        args.putInt(POSITIVE_BUTTON_STRING_ID, positiveButtonStringId);
        args.putInt(NEGATIVE_BUTTON_STRING_ID, negativeButtonStringId);
        args.putBundle(TRANSITION_PACK, transitionPack);

        // Values go in arguments rather than fields because the framework keeps arguments when it
        // recreates the fragment.
        alertDialogFragment.setArguments(args);

        return alertDialogFragment;
    }

    /**
     * Use this method to create a new dialog fragment instance with a custom message (plain string)
     */
    public static AlertDialogFragment newInstance(int titleStringId, String message,
                                                  int positiveButtonStringId, int negativeButtonStringId,
                                                  Bundle transitionPack) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putInt(TITLE_STRING_ID, titleStringId);
        // No message id is stored here, so onCreateDialog reads it as 0 and falls back to this
        // plain string.
        args.putString(MESSAGE_STRING_PLAIN, message);
        args.putInt(POSITIVE_BUTTON_STRING_ID, positiveButtonStringId);
        args.putInt(NEGATIVE_BUTTON_STRING_ID, negativeButtonStringId);
        args.putBundle(TRANSITION_PACK, transitionPack);

        alertDialogFragment.setArguments(args);

        return alertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        // Message choice follows: a non-zero MESSAGE_STRING_ID wins, otherwise the plain message
        // is shown.
        builder.setTitle( getArguments().getInt(TITLE_STRING_ID) );

        //Set either the custom string message or the message id
        if (getArguments().getInt( MESSAGE_STRING_ID ) != 0) {
            // either use the message string id
            builder.setMessage( getArguments().getInt(MESSAGE_STRING_ID) );
        } else {
            // or the custom plain string
            builder.setMessage(getArguments().getString( MESSAGE_STRING_PLAIN ));
        }

        // Use transition pack if it exists, otherwise create a new one
        final Bundle transitionPack;
        if (getArguments().getBundle( TRANSITION_PACK ) != null) {
            transitionPack = getArguments().getBundle( TRANSITION_PACK );
        } else {
            // A fresh bundle means the listener always gets a non-null bundle, even when the
            // caller passed null.
            transitionPack = new Bundle();
        }

        // A label id of 0 means no button; passing 0 for both leaves a dialog with no buttons at
        // all.
        if ( getArguments().getInt( POSITIVE_BUTTON_STRING_ID ) != 0 ) {
            builder.setPositiveButton( getArguments().getInt(POSITIVE_BUTTON_STRING_ID),
                    new DialogInterface.OnClickListener() {
                // Writes into the same bundle each time, so the DialogAction entry is overwritten
                // on each press; the cast throws ClassCastException if the activity does not
                // implement the listener.
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Pass along the transition pack to the dialog listener. It will decide how to handle the
                    // several concurrent actions.
                    transitionPack.putString("DialogAction", DialogAction.OK.name() );
                    ((OnDialogResponseListener) getActivity()).onDialogResponse( dialog, getTag(), transitionPack);
                }
            });
        }

        if ( getArguments().getInt(NEGATIVE_BUTTON_STRING_ID) != 0 ) {
            builder.setNegativeButton( getArguments().getInt(NEGATIVE_BUTTON_STRING_ID),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Same path as OK, but tags the bundle with CANCEL so the listener can branch
                    // on it.
                    transitionPack.putString("DialogAction", DialogAction.CANCEL.name());
                    ((OnDialogResponseListener) getActivity()).onDialogResponse( dialog, getTag(), transitionPack );
                }
            });
        }

        return builder.create();
    }
}
