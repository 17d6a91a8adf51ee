/*
 * Shows one intro page. The caller sets imageID and textString before the fragment is displayed,
 * and onCreateView copies them into the intro_fragment views. An imageID of -1 marks the final
 * page: it hides both images, shows "Good luck!" and a continue button that opens
 * DownloadInfoActivity and finishes the host activity. Every other page shows the drawable and
 * hides the button.
 */
package com.prisaria.hwassassin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class IntroFragment extends Fragment {

    /**
     * A drawable resource id passed straight to getDrawable, or -1 to mark the final page.
     */
    public int imageID;
    public String textString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.intro_fragment, container, false);
        TextView text = (TextView)rootView.findViewById(R.id.introText);
        ImageView img = (ImageView)rootView.findViewById(R.id.introImage);
        ImageView phone = (ImageView)rootView.findViewById(R.id.phoneImage);
        Button continueButton = (Button)rootView.findViewById(R.id.introContinueButton);

        text.setText(textString);
        if (imageID == -1)
        {
            phone.setVisibility(View.INVISIBLE);
            // On the final page this replaces textString, so any text set together with imageID -1
            // is never shown.
            text.setText("Good luck!");
            img.setVisibility(View.INVISIBLE);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), DownloadInfoActivity.class);
                    getActivity().startActivity(i);
                    getActivity().finish();
                }
            });

        } else {
            continueButton.setVisibility(View.INVISIBLE);
            img.setImageDrawable(getResources().getDrawable(imageID));
        }

        return rootView;
    }
}
