/*
 * Feedback chat. The send button trims the text, shows it at once as the user's line and clears
 * the box. A background thread then sends it with the signed-in user's openid in a GET and, if the
 * trimmed reply is not empty, adds the reply as a support line on the UI thread. messages backs
 * the list adapter and is changed only through addMessage on the UI thread.
 */
package com.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tallezo.jk.R;
import com.tallezo.jk.data.User;
import com.tallezo.jk.data.UserPlugin;
import com.tallezo.jk.util.HttpRequestUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 意见反馈会话
 */
public class CustomActivity extends Activity {
	private final List<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		((ListView) findViewById(R.id.messageList)).setAdapter(adapter);
		messageText = (EditText) findViewById(R.id.messageText);
		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(messageText.getText().toString().trim());
			}
		});
	}

	private void send(final String content) {
		// Blank input, including spaces only since the caller trims, is refused with a toast and
		// nothing is sent.
		if (content.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		addMessage("我：" + content);
		messageText.setText("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					User user = new UserPlugin().getUser();
					JSONObject json = new JSONObject();
					// Without a signed-in user the userid is empty, and the feedback still goes
					// out.
					json.put("userid", user == null ? "" : user.getOpenid());
					json.put("content", content);
					final String answer = HttpRequestUtil.reqGet("http://app.service.example/user/feedback?data="
							+ URLEncoder.encode(json.toString(), "utf-8"), "utf-8").trim();
					if (answer.length() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addMessage("客服：" + answer);
							}
						});
					}
				} catch (Exception e) {
					// Failures are only logged; the user's line stays with no reply.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void addMessage(String message) {
		messages.add(message);
		adapter.notifyDataSetChanged();
	}
}
