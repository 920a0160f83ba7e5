// Stand-in for the SurveyMonkey SDK (SMFeedbackFragment): a plain fragment for the survey of a collector hash.
// The survey lives on SurveyMonkey's servers, which cannot be reached here, so once shown the fragment tells
// its host activity that the survey could not be fetched.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

public class SMFeedbackFragment extends Fragment {
    public static final String TAG = "SMFeedbackFragment";
    private static final String KEY_COLLECTOR_HASH = "collectorHash";

    private boolean reported;

    public static SMFeedbackFragment newInstance(String collectorHash) {
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(KEY_COLLECTOR_HASH, collectorHash);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText("Survey " + requireArguments().getString(KEY_COLLECTOR_HASH));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!reported && getActivity() instanceof SMFeedbackFragmentListener) {
            reported = true;
            ((SMFeedbackFragmentListener) getActivity()).onFetchRespondentFailure(new SMError(
                    SMError.ERROR_CODE_NO_CONNECTION,
                    "survey " + requireArguments().getString(KEY_COLLECTOR_HASH) + " could not be fetched: no connection to SurveyMonkey"));
        }
    }
}
