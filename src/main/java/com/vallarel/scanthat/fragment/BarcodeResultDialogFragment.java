package com.vallarel.scanthat.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vallarel.scanthat.LocationActivity;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

/**
 * Expects the arguments "BarcodeResult" (String), "lat" and "lon" (read as ints). A missing lat or
 * lon becomes 0.
 */
public class BarcodeResultDialogFragment extends DialogFragment {

    /**
     *
     * @param args Bundle of all the arguments
     * @return a new instance with given arguments
     */
    public static BarcodeResultDialogFragment newInstance(Bundle args) {
        BarcodeResultDialogFragment fragment = new BarcodeResultDialogFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("BarcodeResult"));
        // Not cancelable, so the user must pick one of the two buttons. The fragment's own flag is
        // set too, since DialogFragment applies it to the dialog over the builder's.
        builder.setCancelable(false);
        setCancelable(false);

        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getFragmentManager().popBackStack();
            }
        });

        builder.setPositiveButton("Show on Map", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The back stack is popped before the map starts, so returning from the map does
                // not show this dialog again.
                getFragmentManager().popBackStack();
                Intent intent = new Intent(getActivity(), LocationActivity.class);
                intent.putExtra("lat", getArguments().getInt("lat"));
                intent.putExtra("lon", getArguments().getInt("lon"));
                startActivity(intent);
            }
        });

        return builder.create();
    }
}
