/*
 * A menu screen with three buttons: back closes it, and the other two start
 * OperationSecretActivity or InstallSecretActivity. All three are dispatched by view id through
 * one shared listener.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelvitra.app.R;

/**
 * 涉密：进入涉密运维记录（OperationSecretActivity）和新的涉密标签记录（InstallSecretActivity）
 */
public class SecretActivity extends Activity {
	private Button back_bt, opera_bt, install_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrclasses_secret_activity);
		back_bt = (Button) findViewById(R.id.secret_back_bt);
		opera_bt = (Button) findViewById(R.id.secret_opera_bt);
		install_bt = (Button) findViewById(R.id.secret_install_bt);
		back_bt.setOnClickListener(listener);
		opera_bt.setOnClickListener(listener);
		install_bt.setOnClickListener(listener);
	}

	/**
	 * Declared as a field initializer, so it already exists when onCreate attaches it to the
	 * buttons.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.secret_back_bt:
				finish();
				break;
			case R.id.secret_opera_bt:
				startActivity(new Intent(SecretActivity.this, OperationSecretActivity.class));
				break;
			case R.id.secret_install_bt:
				startActivity(new Intent(SecretActivity.this, InstallSecretActivity.class));
				break;
			default:
				break;
			}
		}
	};
}
