/*
 * Cancelable one-button dialog from popup_send_mail whose title, description and button text come
 * from string resources chosen by isSMS. True selects item_Popup_CSKH, item_chat_CSKH and
 * tittle_send_sms; false selects item_mail_CSKH and titile_send_mail.
 */
package com.jalrolix.roamingapp.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;

public class PopupSendMail  extends Dialog {
    /**
     * Every constructor stores this, because onCreate reads string resources through it.
     */
    private  Context context ;
	private View.OnClickListener okLis;
    private  boolean isSMS;
	public void setClickListener(View.OnClickListener okLis) {
		this.okLis = okLis;
	}
	public PopupSendMail(Context context) {
		super(context);
        this.context = context ;
    }
    /**
     * Only this constructor can set isSMS; the other two leave it false, so they always show the
     * mail texts.
     */
    public PopupSendMail(Context context ,  boolean isSMS){
        super(context);
        this.context = context ;
        this.isSMS = isSMS ;
    }
    public PopupSendMail(Context context, int theme) {
		super(context, theme);
        this.context = context ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(true);
		setContentView(R.layout.popup_send_mail);
		Button btn1 = (Button) findViewById(R.id.popup_confirm_button1);
		btn1.setOnClickListener(okLis);
		TextView titleSendMail = (TextView) findViewById(R.id.title_popup);
        TextView txtDesContext = (TextView) findViewById(R.id.textDesPopup);
        if (isSMS){
            // In this branch each view gets its own string. In the else branch, the button and the
            // title both use item_mail_CSKH.
            btn1.setText(context.getResources().getText(R.string.item_Popup_CSKH));
            titleSendMail.setText(context.getResources().getText(R.string.item_chat_CSKH));
            txtDesContext.setText(context.getResources().getText(R.string.tittle_send_sms));
        }
        else{
            btn1.setText(context.getResources().getText(R.string.item_mail_CSKH));
            titleSendMail.setText(context.getResources().getText(R.string.item_mail_CSKH));
            txtDesContext.setText(context.getResources().getText(R.string.titile_send_mail));
        }



	}
}
