/*
 * Dialog fragment that shows a title-less password entry built on FillBlankView and reports the
 * typed text to a registered MatcherLister. The view is given a fixed original text and this
 * fragment as its match listener. When the three-argument matched callback fires, the current text
 * goes to finishInput. The two-argument variant does nothing.
 */
package com.selrozo.quanliren.custom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selrozo.quanliren.activity.R;

public class PwdDialogFragment extends DialogFragment implements FillBlankView.OnTextMatchedListener {

    public static PwdDialogFragment newInstance() {
        PwdDialogFragment fragment = new PwdDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removing the title must happen before the content view is created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_dialog_pwd,container);
        FillBlankView fill_blank_pwd = (FillBlankView) view.findViewById(R.id.fill_blank_pwd);
        // The error view starts hidden, and nothing in this class makes it visible again.
        view.findViewById(R.id.show_error).setVisibility(View.GONE);
        fill_blank_pwd.setOriginalText("abcd");
        fill_blank_pwd.setOnTextMatchedListener(this);
        return view;
    }

    @Override
    public void matched(boolean isMatched, String originalText) {
    }

    @Override
    public void matched(boolean isMatched, String currentText, String originalText) {
        // Without a listener the entered text is dropped, so setMatchLister has to be called
        // before input completes.
        if(matchListener!=null){
            matchListener.finishInput(currentText);
        }
    }

    private MatcherLister matchListener;
    public interface MatcherLister {
        void finishInput(String pwd);
    }

    public void setMatchLister(MatcherLister listener){
        matchListener = listener;
    }
}
