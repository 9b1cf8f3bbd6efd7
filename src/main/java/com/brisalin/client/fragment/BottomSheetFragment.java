/*
 * Bottom sheet with three contact rows. Each row first dismisses the sheet and then starts an
 * external intent: a chat through a chooser, the dialer with a number filled in, or an email
 * composer.
 */
package com.brisalin.client.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brisalin.client.R;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);

        view.findViewById(R.id.row_whatsapp).setOnClickListener(v -> {
            dismiss();
            this.openWhatsappContact("0555010100");

        });

        view.findViewById(R.id.row_call).setOnClickListener(v -> {
            dismiss();
            // ACTION_DIAL only fills in the dialer and does not place the call, so no call
            // permission is required.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0555010100")));
        });


        view.findViewById(R.id.row_email).setOnClickListener(v -> {
            dismiss();
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // The bare mailto: URI limits ACTION_SENDTO to email apps; the recipient is supplied
            // through EXTRA_EMAIL instead.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });
            startActivity(emailIntent);
        });


        return view;
    }

    void openWhatsappContact(String number) {

        // The smsto: URI together with setPackage confines the SENDTO intent to that single app;
        // the chooser is given an empty title.
        Uri smsUri = Uri.parse("smsto:" +  number);
        Intent i = new Intent(Intent.ACTION_SENDTO, smsUri);
        i.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(i, ""));
    }

}
