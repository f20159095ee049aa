/*
 * Shows thirteen buttons, an "unlimited" choice and twelve constellations, and returns the one
 * that is tapped to the caller. init finds every button and makes this activity their single click
 * listener. onClick maps the tapped button's id to a label from resources and a one-letter code.
 * It then packs both into a result intent with RESULT_CODE_CONSTELLATION and finishes. The back
 * label in the title bar closes the screen without setting a result.
 */
package com.caldatec.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldatec.android.R;
import com.caldatec.android.view.TitleLayout;

public class ChoseConstellationActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleLayout titleLayout;
	private Button btuConstellation0;// 不限
	private Button btuConstellation1;
	private Button btuConstellation2;
	private Button btuConstellation3;
	private Button btuConstellation4;
	private Button btuConstellation5;
	private Button btuConstellation6;
	private Button btuConstellation7;
	private Button btuConstellation8;
	private Button btuConstellation9;
	private Button btuConstellation10;
	private Button btuConstellation11;
	private Button btuConstellation12;
	/**
	 * Result code sent with every choice. Leaving through the title's back label sets no result,
	 * so the caller then gets the default result code instead.
	 */
	public static final int RESULT_CODE_CONSTELLATION = 2;
	private String resultConstellation;// 作为返回值传给调用该activity的交互界面以显示用户选择的星座信息
	/**
	 * Null when the "unlimited" button is chosen, otherwise one letter from "A" to "L".
	 */
	private String constellationCode;// 星座对应的code

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_constellation_layout);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
		titleLayout.setTvLeft("返回");
		titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoseConstellationActivity.this.finish();
			}
		});
		titleLayout.setTvCenter(getString(R.string.choose_constellation));
		btuConstellation0 = (Button) findViewById(R.id.btn_choose_constellation0);
		btuConstellation1 = (Button) findViewById(R.id.btn_choose_constellation1);
		btuConstellation2 = (Button) findViewById(R.id.btn_choose_constellation2);
		btuConstellation3 = (Button) findViewById(R.id.btn_choose_constellation3);
		btuConstellation4 = (Button) findViewById(R.id.btn_choose_constellation4);
		btuConstellation5 = (Button) findViewById(R.id.btn_choose_constellation5);
		btuConstellation6 = (Button) findViewById(R.id.btn_choose_constellation6);
		btuConstellation7 = (Button) findViewById(R.id.btn_choose_constellation7);
		btuConstellation8 = (Button) findViewById(R.id.btn_choose_constellation8);
		btuConstellation9 = (Button) findViewById(R.id.btn_choose_constellation9);
		btuConstellation10 = (Button) findViewById(R.id.btn_choose_constellation10);
		btuConstellation11 = (Button) findViewById(R.id.btn_choose_constellation11);
		btuConstellation12 = (Button) findViewById(R.id.btn_choose_constellation12);
		btuConstellation0.setOnClickListener(this);
		btuConstellation1.setOnClickListener(this);
		btuConstellation2.setOnClickListener(this);
		btuConstellation3.setOnClickListener(this);
		btuConstellation4.setOnClickListener(this);
		btuConstellation5.setOnClickListener(this);
		btuConstellation6.setOnClickListener(this);
		btuConstellation7.setOnClickListener(this);
		btuConstellation8.setOnClickListener(this);
		btuConstellation9.setOnClickListener(this);
		btuConstellation10.setOnClickListener(this);
		btuConstellation11.setOnClickListener(this);
		btuConstellation12.setOnClickListener(this);
	}

	/**
	 * A tap ends the screen at once. There is no confirm step, so the result is set and finish()
	 * runs for the first button pressed. The two fields are written only here and are read just
	 * below.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Button 0 sends the R.string.unlimited label with a null code, so the "constellationCode"
		// extra is present but null.
		case R.id.btn_choose_constellation0:
			resultConstellation = getResources().getString(
					R.string.unlimited);
			constellationCode = null;
			break;
		// Buttons 1 to 9 take codes "D" to "L" in order, and buttons 10 to 12 take "A" to "C". For
		// example, tapping btn_choose_constellation10 returns the R.string.constellation10 label
		// with code "A".
		case R.id.btn_choose_constellation1:
			resultConstellation = getResources().getString(
					R.string.constellation1);
			constellationCode = "D";
			break;
		case R.id.btn_choose_constellation2:
			resultConstellation = getResources().getString(
					R.string.constellation2);
			constellationCode = "E";
			break;

		case R.id.btn_choose_constellation3:
			resultConstellation = getResources().getString(
					R.string.constellation3);
			constellationCode = "F";
			break;
		case R.id.btn_choose_constellation4:
			resultConstellation = getResources().getString(
					R.string.constellation4);
			constellationCode = "G";
			break;
		case R.id.btn_choose_constellation5:
			resultConstellation = getResources().getString(
					R.string.constellation5);
			constellationCode = "H";
			break;
		case R.id.btn_choose_constellation6:
			resultConstellation = getResources().getString(
					R.string.constellation6);
			constellationCode = "I";
			break;
		case R.id.btn_choose_constellation7:
			resultConstellation = getResources().getString(
					R.string.constellation7);
			constellationCode = "J";
			break;
		case R.id.btn_choose_constellation8:
			resultConstellation = getResources().getString(
					R.string.constellation8);
			constellationCode = "K";
			break;
		case R.id.btn_choose_constellation9:
			resultConstellation = getResources().getString(
					R.string.constellation9);
			constellationCode = "L";
			break;
		case R.id.btn_choose_constellation10:
			resultConstellation = getResources().getString(
					R.string.constellation10);
			constellationCode = "A";
			break;
		case R.id.btn_choose_constellation11:
			resultConstellation = getResources().getString(
					R.string.constellation11);
			constellationCode = "B";
			break;
		case R.id.btn_choose_constellation12:
			resultConstellation = getResources().getString(
					R.string.constellation12);
			constellationCode = "C";
			break;

		}
		// Both extras are put on every tap, so a receiver reading "constellationCode" with
		// getStringExtra gets null for the unlimited choice.
		Intent intent = new Intent();
		intent.putExtra("resultConstellation", resultConstellation);
		intent.putExtra("constellationCode", constellationCode);
		this.setResult(RESULT_CODE_CONSTELLATION, intent);
		this.finish();

	}
}
