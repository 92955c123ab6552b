/*
 * Lets a signed-in user post a reply to either a question or a consultation, chosen by the type
 * extra. onCreate reads askId and type from the launching intent and opens the login screen if no
 * user is stored. submit checks the reply text and builds a Msg whose URL carries the parameters
 * for the chosen endpoint. It then runs a Connection on a new thread with an AnswerHandler and
 * shows the progress overlay. callBack receives the AnswerResult: on failure it hides the overlay,
 * and on success it closes the screen.
 */
package com.raltaro.fx.activities.askActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.AnswerResult;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.askHandlers.AnswerHandler;
import com.raltaro.fx.utils.Utils;

/**
 * 回复咨询界面
 *
 */
public class AnswerActivity extends FxActivity{
	private Button backBtn;
	private TextView pageTitle;
	private Button refreshBtn;
	private Button submitBtn;
	private EditText introEt;
	private LinearLayout progressLayout;
	private String askId;
	/**
	 * Only 2 selects the consultation endpoint in submit; any other value, including the default
	 * 1, posts to the question-answer endpoint.
	 */
	private int type;//1:问答；2：咨询
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
          setContentView(R.layout.answer_page);
          findViews();
          bindEvents();
          Intent intent = getIntent();
          askId = intent.getStringExtra("askId");
          type = intent.getIntExtra("type", 1);
          Member member = FxApp.getInstance().getCurrentUser();
          // The login screen is started on top without finishing this one, so backing out of login
          // returns here.
          if(member == null){//登陆
        	  startActivity(new Intent(this,LoginActivity.class));
          }
	  }
	  
	  private void findViews(){
		  backBtn = (Button)findViewById(R.id.backBtn);
		  refreshBtn = (Button)findViewById(R.id.refreshBtn);
		  refreshBtn.setVisibility(View.GONE);
		  pageTitle = (TextView)findViewById(R.id.title);
		  pageTitle.setText("回复咨询");
		  introEt = (EditText)findViewById(R.id.intro);
		  submitBtn = (Button)findViewById(R.id.submit_btn);
		  progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
	  }
	  
	  private void bindEvents(){
		  backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		  
		  submitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					submit();
				}
			});
			
			progressLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every touch that reaches the overlay, so taps while
					// a request is running do not pass to the views behind it.
					return true;
				}
			});
	  }
	  
	  private void submit(){
		String intro = introEt.getText().toString();
		// toString never yields null here; a reply of only spaces passes this check.
		if(intro == null || "".equals(intro)){
			Toast.makeText(this, "请填写回复内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Msg msg = new Msg();
		// The consultation branch sends no memberId and does not require a signed-in user.
		if(type==2){
			InterfaceUrl url = InterfaceUtil.ADD_CONSULT_ANSWER;
			msg.setMethod(url.getMethod());
			msg.setUrl(url.getUrl()+"&consultId="+askId+
					"&intro="+Utils.encode(intro));
		}else{
			InterfaceUrl url = InterfaceUtil.ADD_ASK_ANSWER;
			Member member = FxApp.getInstance().getCurrentUser();
			if(member == null){
				Utils.gotoLoginPage(this);
				return;
			}
			msg.setMethod(url.getMethod());
			msg.setUrl(url.getUrl()+"&askId="+askId+
					"&intro="+Utils.encode(intro)+
					"&memberId="+member.getMemberID());
		}
		AnswerHandler handler = new AnswerHandler(AnswerActivity.this, 1);
		// The request runs off the UI thread, and the overlay is shown right after the thread
		// starts.
		new Thread(new Connection(msg, handler)).start();
		progressLayout.setVisibility(View.VISIBLE);
	}
	  public void callBack(AnswerResult result){
		  // Only a result code of 1 counts as success; null and any other code are failures. The
		  // overlay is hidden only on failure, because success closes the activity.
		  if(result == null || result.getResult()!=1){
			  progressLayout.setVisibility(View.GONE);
			  Toast.makeText(this, "回复失败，请稍后再试", Toast.LENGTH_LONG).show();
			  
		  }else{
			  Toast.makeText(this, "回复成功", Toast.LENGTH_LONG).show();
			  finish();
		  }
	  }
}
