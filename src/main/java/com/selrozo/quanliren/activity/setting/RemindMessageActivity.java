/*
 * Shows three check boxes for the new-message notice, sound and vibration, and writes each toggle
 * straight back to the shared settings object ac.cs.
 */
package com.selrozo.quanliren.activity.setting;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Reminder switches for new messages, kept in the app settings.
 */
@EActivity(R.layout.activity_remind_message)
public class RemindMessageActivity extends BaseActivity {
	@ViewById
	CheckBox cb_msg_notify, cb_msg_sound, cb_msg_vibrate;

	@Override
	public void init() {
		super.init();
		title.setText("消息提醒");
		// The boxes show the stored flags each time the screen opens.
		cb_msg_notify.setChecked(ac.cs.isMsgNotify());
		cb_msg_sound.setChecked(ac.cs.isMsgSound());
		cb_msg_vibrate.setChecked(ac.cs.isMsgVibrate());
	}

	@CheckedChange(R.id.cb_msg_notify)
	void notifyChanged(CompoundButton v, boolean isChecked) {
		// Saved on every toggle; the screen has no separate save step.
		ac.cs.setMsgNotify(isChecked);
	}

	@CheckedChange(R.id.cb_msg_sound)
	void soundChanged(CompoundButton v, boolean isChecked) {
		ac.cs.setMsgSound(isChecked);
	}

	@CheckedChange(R.id.cb_msg_vibrate)
	void vibrateChanged(CompoundButton v, boolean isChecked) {
		ac.cs.setMsgVibrate(isChecked);
	}
}
