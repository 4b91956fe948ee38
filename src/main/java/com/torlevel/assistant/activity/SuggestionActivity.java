/*
 * Collects feedback text and a contact field, keeps a live character count for the text, and sends
 * both with the selected user's username. onCreate inflates the layout, binds views in initView,
 * then attaches the text watcher in initData. The watcher stores the latest text in currentText,
 * and doClick reads it when the commit button is pressed. The request is built and sent on a new
 * background thread; on success the screen shows a confirmation toast and finishes.
 */
package com.torlevel.assistant.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevel.assistant.App;
import com.torlevel.assistant.R;
import com.torlevel.assistant.network.AppRequest;
import com.torlevel.assistant.util.ViewUtil;

/**意见反馈***/
public class SuggestionActivity extends BaseActivity{
	
	private EditText et_content,et_QQorEmail;
	private TextView tv_number;
	/**
	 * Written by onTextChanged and read both by the watcher's trim step and by the commit handler.
	 */
	private CharSequence currentText;//当前输入的文本    
    private int maxLength = 600;//字数限制
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initView();
		initData();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:{
			// currentText stays null until the user types, so an untouched field submits an empty
			// string.
			final String value = currentText == null ? "" : currentText.toString();
			final String userEmail = et_QQorEmail.getText().toString().trim();
			// These values are read on the UI thread before the worker thread starts, so the
			// thread only uses these final copies.
			final String username = App.daoManager.getUserDao().findSelected().getUsername();
			new Thread(new Runnable() {			
				@Override
				public void run() {
					AppRequest mAppRequest = new AppRequest(SuggestionActivity.this, new AppRequest.AppRequestListener() {
						@Override
						public void appRequestSuccess(Object obj) {
							Toast.makeText(SuggestionActivity.this, "意见反馈成功", Toast.LENGTH_SHORT).show();
							SuggestionActivity.this.finish();
						}						
						@Override
						public void appRequestFailed(String errorMsg) {
							
						}
					});
					// Sends the action name "suggestion" followed by the username, the feedback
					// text and the contact field, in that order.
					mAppRequest.suggestionRequest("suggestion", username, value, userEmail);
				}
			}).start();
			break;
		}
		default:
				break;
		}
	}	
	private void initView(){
		
		ViewUtil.titleSizeInit(this, getWindow().getDecorView(), 0,"意见反馈", true, false);	
		et_content = (EditText) findViewById(R.id.et_content);
		et_QQorEmail = (EditText) findViewById(R.id.et_QQorEmail);
		tv_number = (TextView) findViewById(R.id.tv_number);		
	}
	private void initData(){		
		    et_content.addTextChangedListener(new TextWatcher() {       

				private int selectionStart;        
		        private int selectionEnd;        
		        @Override        
		        public void beforeTextChanged(CharSequence s, int start, int count,int after) {               
		     	   
		        }        
		        @Override        
		        public void onTextChanged(CharSequence s, int start, int before, int count) {        
		            currentText = s; 
		        }        
		        @Override        
		        public void afterTextChanged(Editable s) {        
		           // Uses the same 600 limit as maxLength; above it the counter shows an over-limit
		           // notice instead of a count.
		           if(s.length()>600){
		        	   tv_number.setText("已超字数");
		        	   
		           }else{
		        	   tv_number.setText(s.length()+"/600字");
		        	   
		        	   // Selection bounds are captured before any deletion so the caret can be
		        	   // restored afterwards.
		        	   selectionStart = et_content.getSelectionStart();        
		               selectionEnd = et_content.getSelectionEnd();        
		              
		               if (currentText.length() > maxLength) {        
		                   // Removes the character just before the caret plus any selected range;
		                   // with the caret at 601 and no selection, delete(600, 601) drops the
		                   // last typed character.
		                   s.delete(selectionStart - 1, selectionEnd);        
		                   int tempSelection = selectionEnd;        
		                   // Setting the edited text again resets the caret, so the saved end
		                   // position is applied afterwards.
		                   et_content.setText(s);        
		                   et_content.setSelection(tempSelection);    
		                   
		               } 		        	  
		           }                    
		        }        
		    });  	
	}	
}
