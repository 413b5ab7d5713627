/*
 * onCreate binds the form views and sends both clicks to onClick. login builds a JSON body of
 * e-mail and password, shows the progress bar and disables the button, then hands the request to a
 * processor from ProcessorFactory. The callback either stores the token and finishes, or undoes
 * that lock and shows an alert. The disabled button keeps a second login from being sent while one
 * is pending.
 */
package com.mellelia.android.components.ntlogin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.mellelia.android.components.ntlogin.R;
import com.mellelia.android.components.ntlogin.fragment.ForgotPasswordFragment;
import com.mellelia.android.components.ntlogin.model.Token;
import com.mellelia.android.components.ntlogin.processor.ProcessorCallback;
import com.mellelia.android.components.ntlogin.processor.ProcessorFactory;
import com.mellelia.android.components.ntlogin.util.GlobalConstant;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with e-mail and password. The token the server answers is saved as JSON under
 * GlobalConstant.SHARE_PREFS / SHARE_PREFS_TOKEN, where the store's requests read it, and the
 * screen closes with RESULT_OK. The forgot-password link puts ForgotPasswordFragment in place of
 * the form.
 */
public class LoginActivity extends SherlockFragmentActivity implements View.OnClickListener {

    private EditText mEmail;
    private EditText mPassword;
    private Button mBtLogin;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mEmail = (EditText) findViewById(R.id.et_login_email);
        mPassword = (EditText) findViewById(R.id.et_login_password);
        mBtLogin = (Button) findViewById(R.id.bt_login);
        mProgress = (ProgressBar) findViewById(R.id.login_progress);

        // The activity listens to both the login button and the forgot-password link, and onClick
        // tells them apart by view id.
        mBtLogin.setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_login) {
            login();
        } else if (id == R.id.tv_forgot_password) {
            // The form is only hidden, and the fragment is added without addToBackStack, so
            // nothing on this screen brings the form back.
            findViewById(R.id.login_form).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_holder, new ForgotPasswordFragment()).commit();
        }
    }

    private void login() {
        mProgress.setVisibility(View.VISIBLE);
        mBtLogin.setEnabled(false);

        JSONObject o = new JSONObject();
        try {
            // The e-mail is trimmed, but the password is sent exactly as typed, spaces included.
            o.put("email", mEmail.getText().toString().trim());
            o.put("password", mPassword.getText().toString());
        } catch (JSONException e) {
        }
        // The body is the JSON text as bytes in the platform's default charset, sent with the JSON
        // content type.
        ProcessorFactory.getAbsProcessor(this, new ByteArrayEntity(o.toString().getBytes()),
                GlobalConstant.CONTENT_TYPE_JSON, GlobalConstant.ResourceUniqueNumber.REQUEST_TOKEN,
                new ProcessorCallback<Token>() {
                    @Override
                    public void onSucess(int statusCode, Token token) {
                        // Stored with commit, which writes synchronously, so the token is on disk
                        // before finish hands RESULT_OK back to the caller.
                        getSharedPreferences(GlobalConstant.SHARE_PREFS, MODE_PRIVATE).edit()
                                .putString(GlobalConstant.SHARE_PREFS_TOKEN, new Gson().toJson(token)).commit();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onSucess(int statusCode, List<Token> tokens) {
                        // A token request is never answered with a list.
                    }

                    @Override
                    public void onFail(String message) {
                        // The form is unlocked only on failure. On success the activity finishes
                        // with the button still disabled.
                        mProgress.setVisibility(View.GONE);
                        mBtLogin.setEnabled(true);
                        Crouton.makeText(LoginActivity.this, R.string.login_failed, Style.ALERT).show();
                    }
                }, Token.class).process();
    }
}
