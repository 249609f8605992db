/*
 * Cancelable dialog from popup_register with a TextView wired to a captcha listener and OK and
 * cancel buttons wired to their own listeners. An ImageView, a ProgressBar and an EditText from
 * the layout are kept in fields so the caller can reach them. All three listeners come from
 * setClickListener and are attached only when the dialog is created, so they must be set before
 * the first show.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

public class PopupRegister extends Dialog {

    private View.OnClickListener okLis;
    private View.OnClickListener noLis;
    private View.OnClickListener getCaptchaLis;
    private EditText edtCaptcha;
    private ImageView imvCaptcha;
    private ProgressBar pgbCaptcha;

    /**
     * The argument order differs from the other dialogs: the captcha listener comes first, then
     * OK, then cancel.
     */
    public void setClickListener(View.OnClickListener getCaptchaLis, View.OnClickListener okLis, View.OnClickListener noLis) {
        this.getCaptchaLis = getCaptchaLis;
        this.okLis = okLis;
        this.noLis = noLis;
    }

    public PopupRegister(Context context) {
        super(context);
    }

    public PopupRegister(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setContentView(R.layout.popup_register);
        edtCaptcha = (EditText) findViewById(R.id.popup_register_edt_captcha);
        imvCaptcha = (ImageView) findViewById(R.id.popup_register_imv_captcha);
        pgbCaptcha = (ProgressBar) findViewById(R.id.popup_register_pgb_captcha);
        TextView tvGetCaptcha = (TextView) findViewById(R.id.popup_register_tv_get_captcha);
        tvGetCaptcha.setOnClickListener(getCaptchaLis);
        Button btn1 = (Button) findViewById(R.id.popup_register_btn_ok);
        Button btn2 = (Button) findViewById(R.id.popup_register_btn_cancel);
        btn1.setOnClickListener(okLis);
        btn2.setOnClickListener(noLis);
    }

    /**
     * The view getters return null until onCreate has run. The setters only replace the stored
     * reference and do not change the inflated layout.
     */
    public ImageView getImvCaptcha() {
        return imvCaptcha;
    }

    public void setImvCaptcha(ImageView imvCaptcha) {
        this.imvCaptcha = imvCaptcha;
    }

    public EditText getEdtCaptcha() {
        return edtCaptcha;
    }

    public void setEdtCaptcha(EditText edtCaptcha) {
        this.edtCaptcha = edtCaptcha;
    }

    public ProgressBar getPgbCaptcha() {
        return pgbCaptcha;
    }

    public void setPgbCaptcha(ProgressBar pgbCaptcha) {
        this.pgbCaptcha = pgbCaptcha;
    }

}
