/*
 * Shows a forgot-password form with one email field and a commit button. A tap on commit checks
 * the email, shows the progress bar, disables the button and posts {"email": ...} through the
 * processor for REQUEST_FORGOT_PASSWORD. Either success callback restores the form and shows an
 * alert chosen by status code. A failure only restores the form. Tapping the up arrow in the
 * action bar finishes the host activity.
 */
package com.mellelia.android.components.ntlogin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.mellelia.android.components.ntlogin.R;
import com.mellelia.android.components.ntlogin.activity.AgreementActivity;
import com.mellelia.android.components.ntlogin.processor.ProcessorCallback;
import com.mellelia.android.components.ntlogin.processor.ProcessorFactory;
import com.mellelia.android.components.ntlogin.util.GlobalConstant;
import com.mellelia.android.components.ntlogin.util.RegexUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot password ui
 */
public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private ProgressBar mProgress;
    private Button mBtCommit;
    private EditText mEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It is inflated without a parent, so layout attributes on the layout's root are not
        // applied against the container.
        return inflater.inflate(R.layout.forgot_password, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mEmail = (EditText) view.findViewById(R.id.et_email);
        mBtCommit = (Button) view.findViewById(R.id.bt_commit);

        mBtCommit.setOnClickListener(this);

        // The progress bar stays hidden until a request starts.
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the up arrow, whose tap is handled in onOptionsItemSelected.
        getSherlockActivity().getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Returns true for every item, so each selection counts as handled, not only home.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Only 422 means the address is unknown; any other status passed to a success callback is
     * reported as a successful submit.
     */
    private void checkStatusCode(int statusCode) {
        if (statusCode == GlobalConstant.HTTP_STATUS_CODE_422) {
            Crouton.makeText(getActivity(), R.string.no_such_email, Style.ALERT).show();
        } else {
            Crouton.makeText(getActivity(), R.string.commit_suceed, Style.ALERT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_commit) {
            if (checkEmailBox()) {
                // begin process
                mProgress.setVisibility(View.VISIBLE);
                // This blocks a second submit while one is running; sucess and fail enable the
                // button again.
                mBtCommit.setEnabled(false);
                // Trimmed the same way as in checkEmailBox, so the sent value is the one that
                // was validated.
                String email = mEmail.getText().toString().trim();

                // callback
                ProcessorCallback<Object> processorCallback = new ProcessorCallback<Object>() {
                    // Handles a single-object reply; it restores the form first, then shows the
                    // alert.
                    @Override
                    public void onSucess(int statusCode, Object jsonBody) {
                        sucess();
                        checkStatusCode(statusCode);
                    }

                    @Override
                    public void onSucess(int statusCode, List<Object> jsons) {
                        sucess();
                        checkStatusCode(statusCode);
                    }

                    @Override
                    public void onFail(String message) {
                        // The failure message is dropped, and no alert is shown.
                        fail();
                    }
                };

                // format body
                JSONObject o = new JSONObject();
                try {
                    // The key is a literal and the value is a String, so put has nothing to reject
                    // here.
                    o.put("email", email);
                } catch (JSONException e) {
                }
                HttpEntity entity = new ByteArrayEntity(o.toString().getBytes());
                // process() starts the request, and its result comes back through
                // processorCallback.
                ProcessorFactory.getAbsProcessor(getActivity(), entity, GlobalConstant.CONTENT_TYPE_JSON,
                        GlobalConstant.ResourceUniqueNumber.REQUEST_FORGOT_PASSWORD, processorCallback, Object.class).process();
            }
        } else if (id == R.id.tv_agreement) {
            // Opens the agreement screen in a new activity.
            Intent intent = new Intent(getActivity(), AgreementActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Check the entered email
     */
    private boolean checkEmailBox() {
        // Whitespace-only input is not empty here. It is trimmed to "" and then fails the format
        // check, so it gets the format error rather than the empty error.
        if (TextUtils.isEmpty(mEmail.getText())) {
            mEmail.setError(getString(R.string.email_empty));
            mEmail.requestFocus();
        } else if (!RegexUtils.validEmail(mEmail.getText().toString().trim())) {
            mEmail.setError(getString(R.string.email_format_illegal));
            mEmail.requestFocus();
        } else {
            // Only this path allows a submit: the text is non-empty and, once trimmed, a valid
            // email.
            return true;
        }
        return false;
    }

    private void sucess() {
        // This does the same as fail(): it hides the progress bar and lets the user submit again.
        mProgress.setVisibility(View.GONE);
        mBtCommit.setEnabled(true);
    }

    private void fail() {
        mProgress.setVisibility(View.GONE);
        mBtCommit.setEnabled(true);
    }
}
