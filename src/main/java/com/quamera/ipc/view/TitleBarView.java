package com.quamera.ipc.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamera.ttcam.R;

/**
 * The title bar of every screen: left button (image and/or text), title with a progress spinner,
 * a refresh button, an unused third button and the right button (image and/or text).
 */
public class TitleBarView extends RelativeLayout {
	private View btnLeft, btnRight, btnThird, freshBtn;
	private ImageView leftImg, rightImg;
	private TextView leftText, rightText, titleText;
	private ProgressBar progress;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
		setBackgroundColor(Color.WHITE);
		btnLeft = findViewById(R.id.title_left);
		btnRight = findViewById(R.id.title_right);
		btnThird = findViewById(R.id.title_third);
		freshBtn = findViewById(R.id.title_fresh);
		leftImg = (ImageView) findViewById(R.id.title_left_img);
		rightImg = (ImageView) findViewById(R.id.title_right_img);
		leftText = (TextView) findViewById(R.id.title_left_text);
		rightText = (TextView) findViewById(R.id.title_right_text);
		titleText = (TextView) findViewById(R.id.title_text);
		progress = (ProgressBar) findViewById(R.id.title_progress);
	}

	/** Visibility (View.VISIBLE, GONE...) of the left button, the title, the third and the right button. */
	public void setCommonTitle(int left, int title, int third, int right) {
		btnLeft.setVisibility(left);
		titleText.setVisibility(title);
		btnThird.setVisibility(third);
		btnRight.setVisibility(right);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleTextStr(String text) {
		titleText.setText(text);
	}

	public void setBtnLeftImage(int resId) {
		leftImg.setImageResource(resId);
		leftImg.setVisibility(View.VISIBLE);
	}

	public void setBtnLeftImageGone() {
		leftImg.setVisibility(View.GONE);
	}

	public void setBtnLeft(int resId) {
		leftText.setText(resId);
	}

	public void setBtnRightImage(int resId) {
		rightImg.setImageResource(resId);
		rightImg.setVisibility(View.VISIBLE);
	}

	public void setBtnRight(int resId) {
		rightText.setText(resId);
	}

	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setProgressVisisble(int visibility) {
		progress.setVisibility(visibility);
	}

	public void setFreshBtnVisible() {
		freshBtn.setVisibility(View.VISIBLE);
	}

	public View getFreshBtn() {
		return freshBtn;
	}

	/** Pushes the bar's content down by px (the status bar's height); the white background fills it. */
	public void setTitleTopMaging(int px) {
		setPadding(0, px, 0, 0);
	}
}
