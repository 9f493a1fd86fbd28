/*
 * Shows the incoming-call panel: the caller's number, taken from the SIP address on
 * LinphoneMiniActivity, plus answer and decline buttons. The buttons only write state strings to
 * shared static fields for other code to act on.
 */
package com.example.thcsys_web.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PanelCallFragment extends Fragment {
    private static TextView call_info, txt, txts;
    private static Button btnAnswer;
    private static Button btnDecline;
    private static String ids;
    private static LinearLayout linearLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment,container, false);
        // Strips the scheme and the host part. Example: "sip:1001@host" becomes "1001@host" and
        // then "1001". The address must contain an "@" for substring to work.
        ids = LinphoneMiniActivity.address.asStringUriOnly().replace("sip:" , "");
        int pos = ids.indexOf("@");
        ids = ids.substring(0, pos);
        call_info = view.findViewById(R.id.callInfo);
        txt = view.findViewById(R.id.nameTxt);
        txts = view.findViewById(R.id.txts);
        txt.setText("來電號碼: " + ids);
        txts.setText("Calling...");
        call_info.setText("SIP / Freephone: " + ids);
        btnAnswer = view.findViewById(R.id.btnAnswer);
        btnDecline = view.findViewById(R.id.btnDecline);
        btnAnswer.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Log.i("CALL**", "ACCEPTS");
                // cs_state "2" makes the next ManageActivity.getCall post message 2, which swaps
                // this panel for the video panel.
                LinphoneMiniActivity.answer_state = "1";
                LinphoneMiniActivity.cs_state = "2";
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Decline only sets answer_state and end_state; the panel stays until a call-end
                // message removes it.
                LinphoneMiniActivity.answer_state = "0";
                LinphoneMiniActivity.end_state = "1";
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
