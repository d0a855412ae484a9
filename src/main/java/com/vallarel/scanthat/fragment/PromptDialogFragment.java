/*
 * Shows a dialog with one text field and returns the typed text to the hosting activity.
 * newInstance stores the title, hint and button label ids plus an optional caller bundle as
 * arguments. onCreateDialog inflates R.layout.prompt_dialog as the field, and the OK handler finds
 * it again by R.id.prompt_field, so that layout's root must be an EditText with that id. A press
 * writes the DialogAction name, and on OK the trimmed text under RESPONSE_TEXT, into the bundle
 * and passes it with the fragment's tag to the activity, which must implement
 * OnDialogResponseListener.
 */
package com.vallarel.scanthat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.vallarel.scanthat.R;
import com.vallarel.scanthat.interfaces.OnDialogResponseListener;
import com.vallarel.scanthat.util.DialogAction;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.EditText;

public class PromptDialogFragment extends DialogFragment {

    /**
     * Argument keys, written only by newInstance and read in onCreateDialog.
     */
    private static final String TITLE_STRING_ID = "titleStringId";
    private static final String HINT_STRING_ID = "hintStringId";
    private static final String POSITIVE_BUTTON_STRING_ID = "positiveButtonStringId";
    private static final String NEGATIVE_BUTTON_STRING_ID = "negativeButtonStringId";

    /**
     * Arguments for dialog created from this instance method
     */
    private static final String TRANSITION_PACK = "transitionPack";

    /**
     * Arguments for dialog return value
     */
    public static final String RESPONSE_TEXT = "responseText";

    /**
     * Use this method to create a new dialog fragment instance
     *
     * @return instance of PromptDialogFragment, newly created
     */
    public static PromptDialogFragment newInstance(int titleStringId,
                                                   int hintStringId, int positiveButtonStringId,
                                                   int negativeButtonStringId, Bundle transitionPack) {

        PromptDialogFragment promptDialogFragment = new PromptDialogFragment();

        Bundle args = new Bundle();
        args.putInt(TITLE_STRING_ID, titleStringId);
        args.putInt(HINT_STRING_ID, hintStringId);
        args.putInt(POSITIVE_BUTTON_STRING_ID, positiveButtonStringId);
        args.putInt(NEGATIVE_BUTTON_STRING_ID, negativeButtonStringId);
        args.putBundle(TRANSITION_PACK, transitionPack);

        // Stored as arguments so they survive the framework recreating the fragment.
        promptDialogFragment.setArguments(args);

        return promptDialogFragment;
    }

    /**
     * Creates a dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getArguments().getInt(TITLE_STRING_ID));

        // The cast throws ClassCastException unless the layout's root view is an EditText.
        EditText promptField = (EditText) getLayoutInflater().inflate(
                R.layout.prompt_dialog);
        promptField.setHint(getArguments().getInt(HINT_STRING_ID));
        builder.setView(promptField);

        // Use transition pack if it exists, otherwise create a new one
        final Bundle transitionPack;
        // A null caller bundle is replaced below so the listener never gets null.
        if (getArguments().getBundle(TRANSITION_PACK) != null) {
            transitionPack = getArguments().getBundle(TRANSITION_PACK);
        } else {
            transitionPack = new Bundle();
        }

        // Add positive button. Only add if exists
        if (getArguments().getInt(POSITIVE_BUTTON_STRING_ID) != 0) {
            // Added only when its label id is non-zero; 0 omits the button.
            builder.setPositiveButton(
                    getArguments().getInt(POSITIVE_BUTTON_STRING_ID),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Looks the field up through the dialog passed to the click.
                            EditText promptField = (EditText) ((AlertDialog) dialog)
                                    .findViewById(R.id.prompt_field);

                            // Pass along the transition pack to the dialog
                            // listener. It will decide how to handle the
                            // several concurrent actions.
                            transitionPack.putString("DialogAction",
                                    DialogAction.OK.name());
                            // Trimming strips outer whitespace, so "  milk " comes back as "milk"
                            // and blank input as "".
                            transitionPack.putString(RESPONSE_TEXT,
                                    promptField.getText().toString().trim());
                            ((OnDialogResponseListener) getActivity())
                                    .onDialogResponse(dialog, getTag(),
                                            transitionPack);
                        }
                    });
        }

        // Same rule as the positive button: a label id of 0 omits it.
        if (getArguments().getInt(NEGATIVE_BUTTON_STRING_ID) != 0) {
            builder.setNegativeButton(
                    getArguments().getInt(NEGATIVE_BUTTON_STRING_ID),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Writes no RESPONSE_TEXT, so the listener should check DialogAction
                            // before reading the text.
                            transitionPack.putString("DialogAction",
                                    DialogAction.CANCEL.name());
                            ((OnDialogResponseListener) getActivity())
                                    .onDialogResponse(dialog, getTag(),
                                            transitionPack);
                        }
                    });
        }

        // The field was set as the builder's view, so the created dialog contains it and the OK
        // handler's lookup finds it.
        return builder.create();
    }
}
