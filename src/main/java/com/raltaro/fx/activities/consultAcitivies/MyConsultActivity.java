/*
 * Lists the logged-in user's one-to-one consults. Lawyers see either answered or unanswered
 * consults, chosen by the consult_type extra, and other members see their own. Each onResume,
 * refresh tap or retry tap reloads the list from the start, while a footer tap asks for older
 * entries using a time taken from the list view. Each request runs on a new thread with a
 * ConsultHandler tagged by an action type. addToListView uses that type to decide whether to clear
 * or deduplicate, where to insert, and what to report when nothing comes back.
 */
package com.raltaro.fx.activities.consultAcitivies;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Consult;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.ConsultHandler;
import com.raltaro.fx.utils.Utils;
import com.raltaro.fx.views.listViews.ConsultListView;
import com.raltaro.fx.views.listViews.FxListView;

import java.util.List;

public class MyConsultActivity extends FxActivity {
	
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;
	private ConsultListView consultListView;
	
	
	/**
	 * Read only for lawyers in onCreate. A value of 1 selects answered lists and any other value
	 * selects unanswered ones; members keep 0, which their requests never consult.
	 */
	private int consultType;//我回答或未回答的咨询：0 未解答，1 解答过
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_consult_page);
		findViews();
		bindEvents();
		
		Member member = FxApp.getInstance().getCurrentUser();
		// Without a user the page sends the user to login, and both loaders below do nothing while
		// no user is set.
		if(member == null){
			Log.e("MyConsultActivity", "用户未登录");
			Utils.gotoLoginPage(this);
		}else if(member.isLawyer()){
			// A missing extra defaults to 0, the unanswered list.
			consultType = this.getIntent().getIntExtra("consult_type",0);
			if(consultType == 0){
				pageTitleTv.setText("我未解答的一对一咨询");
			}else {
				pageTitleTv.setText("我解答过的一对一咨询");
			}
		}
		
	}
	
	@Override
	public void onResume(){
		// Reloads on every resume, including the first one after onCreate, which is why onCreate
		// does not load the list itself.
		loadMyConsultList();
		super.onResume();
	}
	
	private void findViews(){
		backBtn = (Button)findViewById(R.id.backBtn);
		refreshBtn = (Button)findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView)findViewById(R.id.title);
		pageTitleTv.setText("我的一对一咨询");
		consultListView = (ConsultListView)findViewById(R.id.ask_list_view);
	}
	
	private void bindEvents(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyConsultActivity.this.finish();
			}
		});
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMyConsultList();
				Toast.makeText(MyConsultActivity.this, "正在刷新", Toast.LENGTH_LONG).show();
			}
		});
		consultListView.retryTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMyConsultList();
				Toast.makeText(MyConsultActivity.this, "正在刷新", Toast.LENGTH_LONG).show();
			}
		});
		consultListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMyOlderConsultList();
				// The footer shows loading while the older-page request runs on its thread.
				consultListView.showLoadingLayoutInFooter();
			}
		});
		
	}

	// 处理类型：1/4 重新加载，2/5 加载更早的，3/6 加载新的
	private void loadMyConsultList(){
		Member user = FxApp.getInstance().getCurrentUser();
		if(user != null){
			if(user.isLawyer()){
				InterfaceUrl url;
				// Lawyers and members use different URLs, id parameters and handler types, and
				// each type later steers addToListView.
				if(consultType == 1){
					url = InterfaceUtil.GET_LAWYER_CONSULT_LIST;
				}else{
					url = InterfaceUtil.GET_LAWYER_NO_ANSWER_CONSULT_LIST;
				}
				Msg msg = new Msg();
				msg.setUrl(url.getUrl()+"&lawyerId="+user.getLawyerId());
				msg.setMethod(url.getMethod());
				ConsultHandler handler = new ConsultHandler(this, ConsultHandler.LAWYER_CONSULT);
				new Thread(new Connection(msg, handler)).start();
			}else {
				InterfaceUrl url = InterfaceUtil.GET_MEMBER_CONSULT_LIST;
				Msg msg = new Msg();
				msg.setUrl(url.getUrl()+"&memberId="+user.getMemberID());
				msg.setMethod(url.getMethod());
				ConsultHandler handler = new ConsultHandler(this, ConsultHandler.MEMBER_CONSULT);
				new Thread(new Connection(msg, handler)).start();
			}
		}
	}
	
	private void loadMyOlderConsultList(){
		Member user = FxApp.getInstance().getCurrentUser();
		if(user != null){
			if(user.isLawyer()){
				InterfaceUrl url;
				if(consultType == 1){
					url = InterfaceUtil.GET_LAWYER_OLDER_CONSULT_LIST;
				}else{
					// Unanswered lawyer lists use the same no-answer URL as the first load, with a
					// dateTime parameter appended.
					url = InterfaceUtil.GET_LAWYER_NO_ANSWER_CONSULT_LIST;
				}
				Msg msg = new Msg();
				msg.setUrl(url.getUrl()+"&lawyerId="+user.getLawyerId()
							+"&dateTime="+consultListView.getLasttTime());
				msg.setMethod(url.getMethod());
				ConsultHandler handler = new ConsultHandler(this, ConsultHandler.LAWYER_OLDER_CONSULT);
				new Thread(new Connection(msg, handler)).start();
			}else {
				InterfaceUrl url = InterfaceUtil.GET_MEMBER_OLDER_CONSULT_LIST;
				Msg msg = new Msg();
				msg.setUrl(url.getUrl()+"&memberId="+user.getMemberID()+
						"&dateTime="+consultListView.getEarliestTime());
				msg.setMethod(url.getMethod());
				ConsultHandler handler = new ConsultHandler(this, ConsultHandler.MEMBER_OLDER_CONSULT);
				new Thread(new Connection(msg, handler)).start();
			}
		}
	}
	
	public void addToListView(List<Consult> consults,int actionType){
		// Reload types start from an empty list. Older and newer results are first stripped of
		// consults already shown, so an overlapping page adds nothing twice.
		if(actionType != ConsultHandler.MEMBER_CONSULT && actionType != ConsultHandler.LAWYER_CONSULT){
			consults = consultListView.removeDuplicate(consults);
		}else{
			//清空列表数据
			consultListView.clearListView();
		}
		if(consults.size() > 0){
	    	int position = FxListView.BOTTOM; // 2: 加到底部，1: 加到顶部
	    	// Only newer results go on top; reloads and older pages are appended at the bottom.
	    	if(actionType == ConsultHandler.MEMBER_NEWER_CONSULT || actionType == ConsultHandler.LAWYER_NEWER_CONSULT){
	    		position = FxListView.TOP;
	    	}
	    	consultListView.addToListView(consults, position);
			consultListView.showMsgInFooter();
		}else{
			String msg;
			// An empty reload shows the retry layout, whose tap calls loadMyConsultList again. An
			// empty older page, for example LAWYER_OLDER_CONSULT with nothing new, reaches the
			// last branch and hides the footer.
			if(actionType == ConsultHandler.MEMBER_CONSULT || actionType == ConsultHandler.LAWYER_CONSULT){
                msg = "没有一对一咨询问题";
                consultListView.showRetryLayout();
            } else if (actionType == ConsultHandler.MEMBER_NEWER_CONSULT || actionType == ConsultHandler.LAWYER_NEWER_CONSULT){
                msg = "没有新的一对一咨询问题";
            } else {
                consultListView.hideFooter();
                msg = "没有更多的一对一咨询问题";
            }
			Toast.makeText(MyConsultActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
}
