/*
 * Stands in for a real offers catalog in debug mode. The isCurrency extra decides which controls
 * are shown: the amount field with its earn button, or the unlock button alone. Either button ends
 * the activity with RESULT_OK and puts the reward, as a string, into the DEBUG_RESULT_CODE extra.
 * Leaving with back gives the platform's RESULT_CANCELED and no data.
 */
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telvinix.offers.R;

/**
 * The debug catalog: earns the typed amount of currency (isCurrency extra) or unlocks the item.
 */
public class TestOfferActivity extends Activity {
	/**
	 * The result extra's key; its value is always a string, not a number.
	 */
	public static final String DEBUG_RESULT_CODE = "com.telvinix.offers.manager.TestOfferActivity.DEBUG_RESULT_CODE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_offer);

		// Without the extra the screen opens in unlock mode.
		boolean isCurrency = getIntent().getBooleanExtra("isCurrency", false);
		final EditText amount = (EditText) findViewById(R.id.editText1);
		View earn = findViewById(R.id.earn_coins_button);
		View unlock = findViewById(R.id.unlock_chapter_button);
		findViewById(R.id.textView1).setVisibility(isCurrency ? View.VISIBLE : View.GONE);
		amount.setVisibility(isCurrency ? View.VISIBLE : View.GONE);
		earn.setVisibility(isCurrency ? View.VISIBLE : View.GONE);
		unlock.setVisibility(isCurrency ? View.GONE : View.VISIBLE);

		earn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is returned as typed, so an empty field or a non-numeric entry reaches
				// the caller unparsed.
				finishWith(amount.getText().toString());
			}
		});
		unlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unlock always reports the amount "1".
				finishWith("1");
			}
		});
	}

	private void finishWith(String value) {
		setResult(RESULT_OK, new Intent().putExtra(DEBUG_RESULT_CODE, value));
		finish();
	}
}
